/*
 * Drives Main2Activity under Robolectric, started from the package's launcher intent, and checks
 * the home tab strip, bottom bar, pager, personal and search pages, a full search, the end of its
 * worker threads on destroy, and its exit paths. start() and launch() give a fully set-up
 * activity, and tapBottomTab() switches pages the way a finger would. TestViews.waitFor runs the
 * main looper until a condition holds, because the app's workers deliver their results through it.
 * exitStatus() installs a SecurityManager so that a System.exit call is recorded rather than
 * ending the JVM.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.findAll;
import static com.cn19.p8kuai8.TestViews.texts;
import static com.cn19.p8kuai8.TestViews.waitFor;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn19.p8kuai8.Lib19.Resource19;

import java.security.Permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /** Starts the app as its launcher does. */
    static ActivityController<Main2Activity> start() {
        // The intent is resolved through the package manager, so the class-name check below fails
        // if the manifest's launcher entry stops pointing at Main2Activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cn19.p8kuai8");
        assertEquals(Main2Activity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume to a visible state, so its
        // fragments have views to inspect.
        return Robolectric.buildActivity(Main2Activity.class, launcher).setup();
    }

    static Main2Activity launch() {
        return start().get();
    }

    static void tapBottomTab(Main2Activity activity, String label) {
        // The label's own TextView is often not the clickable part, so the loop climbs its parents
        // to the first clickable view; the label must sit inside a clickable view.
        View view = withText(activity.findViewById(R.id.bottom_navigation_bar), label);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void startShowsHomeScreen() throws Exception {
        final Main2Activity activity = launch();
        MagicIndicator strip = (MagicIndicator) activity.findViewById(R.id.magic_indicator);
        // texts() returns only shown TextViews, in view-tree order, so the list order below is the
        // on-screen order.
        List<String> tabs = texts(strip);
        System.out.println("tab strip: " + tabs);
        assertEquals(Arrays.asList("推荐商品", "优惠券商品", "女装", "男装", "女鞋", "母婴", "数码家电", "男鞋", "儿童", "内衣", "其它"), tabs);
        assertEquals(11, findAll(strip, SimplePagerTitleView.class).size());

        List<String> bottom = texts(activity.findViewById(R.id.bottom_navigation_bar));
        System.out.println("bottom bar: " + bottom);
        assertEquals(Arrays.asList("首页", "搜索", "我的"), bottom);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        System.out.println("pager pages: " + pager.getAdapter().getCount());
        // Thirteen pages in all: the later asserts put search at index 11, 我的 at 12 and search
        // results at 10.
        assertEquals(13, pager.getAdapter().getCount());

        final View home = activity.indexfragment.getView();
        // The home fragment fills in its goods from a worker, so a single label means nothing has
        // arrived yet; this polls for up to 15 seconds.
        waitFor("the recommended goods", new Callable<Boolean>() {
            public Boolean call() {
                return texts(home).size() > 1;
            }
        });
        System.out.println("推荐商品: " + texts(home));

        tapBottomTab(activity, "我的");
        assertEquals(12, pager.getCurrentItem());
        View personal = activity.settingFragment.getView();
        System.out.println("我的: " + texts(personal));
        assertEquals("个人中心", ((TextView) activity.findViewById(R.id.toptitle)).getText().toString());
        assertEquals(Arrays.asList("淘宝登录", "我的购物车", "我的订单", "我的优惠券", "发送给朋友", "转发给朋友",
                "提交优惠券商品", "应用管理", "平台管理", "退出"), texts(personal));

        tapBottomTab(activity, "搜索");
        assertEquals(11, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.keyword).isShown());
    }

    @Test
    public void searchShowsTheResultPageForTheKeyword() throws Exception {
        final Main2Activity activity = launch();
        tapBottomTab(activity, "搜索");
        ((EditText) activity.findViewById(R.id.keyword)).setText(" 男鞋 ");
        withText(activity.searchfragment.getView(), "搜索").performClick();

        assertEquals("正在搜索：: 男鞋 ", ShadowToast.getTextOfLatestToast());
        assertEquals(10, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("男鞋", Resource19.SearchKeyword);
        // A TreeSet makes the comparison ignore row order, and re-adding titles on each poll adds
        // no duplicates.
        final Set<String> titles = new TreeSet<>();
        waitFor("search results", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject row : activity.searchresultfragment.mDataList) titles.add(row.getString("title"));
                return !titles.isEmpty();
            }
        });
        assertEquals(new TreeSet<>(Arrays.asList("男鞋商务真皮皮鞋", "男鞋透气网面跑步鞋")), titles);
    }

    @Test
    public void closingTheHomeScreenEndsItsWorkerThreads() throws Exception {
        // Looper threads that exist before the activity starts are excluded, so only the threads
        // this screen creates are counted.
        Set<Thread> before = TestViews.looperThreads();
        ActivityController<Main2Activity> app = start();
        HomeListsTest.loaded(app.get(), 0, 6);
        final Set<Thread> workers = new HashSet<>();
        // the screen's own worker, and one for each of the three pages it has shown
        waitFor("the workers", () -> {
            workers.addAll(TestViews.looperThreads());
            workers.removeAll(before);
            // The set only grows across polls, so a thread seen once stays counted; a fifth thread
            // would keep this false until the timeout.
            return workers.size() == 4;
        });
        // The lifecycle is run down in order, and ended() then fails after 15 seconds if any
        // counted thread is still alive.
        app.pause().stop().destroy();
        TestViews.ended(workers);
    }

    /** Runs the action with System.exit refused; returns the status it asked for, or -1. */
    static int exitStatus(Runnable action) {
        // A one-element array lets the anonymous manager write the code; -1 means the action never
        // asked to exit.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other check is allowed, which includes the permission needed by
            // setSecurityManager(null) in the finally block.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                // The code is recorded before throwing; the SecurityException leaves System.exit
                // and unwinds through action.run(), so the JVM keeps running.
                status[0] = code;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            action.run();
        } catch (RuntimeException refused) {
            // the refused exit ends the handler
        } finally {
            // The manager is removed even when the action throws, so later tests run without it.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void backPressedTwiceOrExitSysEndsTheApp() {
        final Main2Activity activity = launch();
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must not exit; it only shows the hint toast and leaves the activity
        // running.
        assertEquals(-1, exitStatus(new Runnable() {
            public void run() {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            }
        }));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press asks for status 0. isFinishing() being true afterwards means the
        // activity calls finish() before System.exit, because the refused exit throws at that
        // call.
        assertEquals(0, exitStatus(new Runnable() {
            public void run() {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            }
        }));
        assertTrue(activity.isFinishing());

        // The finishing activity still handles taps under Robolectric, so the 退出 button can be
        // checked for the same exit status 0.
        tapBottomTab(activity, "我的");
        assertEquals(0, exitStatus(new Runnable() {
            public void run() {
                withText(activity.settingFragment.getView(), "退出").performClick();
            }
        }));
    }
}
