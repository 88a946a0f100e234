/*
 * Robolectric tests for the two admin screens. Each test logs in through a button on 我的, then
 * builds AdminActivity from the intent the app started and drives its tab lists: searching,
 * deleting through a confirm dialog, and setting or unsetting recommendations. Results are checked
 * on the screen, in toasts, against the stub server directly and in the recorded request schemes.
 * A ProxySelector installed before each test records every address opened. It is restored
 * afterwards, and the static login values are cleared so they cannot leak into the next test. The
 * helpers chain as login, then page, then row, then search, delete or after.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.findAll;
import static com.cn19.p8kuai8.TestViews.rows;
import static com.cn19.p8kuai8.TestViews.texts;
import static com.cn19.p8kuai8.TestViews.waitFor;
import static com.cn19.p8kuai8.TestViews.waitForToast;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cn19.p8kuai8.Lib19.Resource19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 11: the app-admin and platform-admin screens, reached by logging in from 我的. */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    /**
     * The home recommended list on the stub server. Tests query it after a change to see whether a
     * product appears there.
     */
    static final String RECOMMEND = "http://shop-api.example/api/Recommend/list";

    /** The addresses the app connected to, as its HTTP client asks the JVM which proxy to use. */
    private final List<URI> requests = new CopyOnWriteArrayList<>();
    /**
     * The JVM's default selector from before the test. The recorder delegates to it, and
     * forgetLogins puts it back.
     */
    private ProxySelector proxies;

    @Before
    public void recordRequests() {
        proxies = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector for every URL it opens. Because of
        // that, select sees every request, including the helpers' own direct server calls.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri);
                // Delegating leaves routing unchanged, so the only effect is the added record.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
    }

    @After
    public void forgetLogins() {
        // Both login values are static, so without this reset a later test would start already
        // logged in, or with a deliberately bad value.
        ProxySelector.setDefault(proxies);
        Resource19.PlatformSession = "";
        Resource19.PlatformPwd = "";
    }

    /** The schemes the requests to this path went with. */
    private Set<String> schemes(String path) {
        Set<String> schemes = new HashSet<>();
        // Matches on the path only, so the same path requested over both http and https gives
        // {"http", "https"}.
        for (URI uri : requests) if (uri.getPath().equals(path)) schemes.add(uri.getScheme());
        return schemes;
    }

    private void sentOverHttps(String... paths) {
        // Requires exactly {"https"}. A path that was never requested gives an empty set and fails
        // as well.
        for (String path : paths) assertEquals(path, Collections.singleton("https"), schemes(path));
    }

    /** A field of the object's class or of a class it extends, such as a fragment's handler. */
    static Object field(Object object, String name) throws Exception {
        // Climbs from the runtime class through its superclasses. The loop ends either by
        // returning the value or by rethrowing once a class with no superclass has been searched.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Needed because the handlers read this way are not public.
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException inSuperclass) {
                if (type.getSuperclass() == null) throw inSuperclass;
            }
        }
    }

    static Fragment shown(AdminActivity admin) {
        // AdminActivity uses the platform FragmentManager, so the shown page is looked up there by
        // its container id.
        return admin.getFragmentManager().findFragmentById(R.id.admin_content);
    }

    /** Logs in through a button of 我的 and its password dialog; starts the screen the app asked for. */
    static AdminActivity login(String button, String password) throws Exception {
        // Goes through the real UI: launch, the 我的 tab, the chosen button, then the password
        // dialog.
        Main2Activity main = Main2ActivityTest.launch();
        Main2ActivityTest.tapBottomTab(main, "我的");
        withText(main.findViewById(android.R.id.content), button).performClick();
        PersonalPageTest.fillAndConfirm((AlertDialog) ShadowDialog.getLatestDialog(), password);
        waitForToast("登录成功");
        // Robolectric only records started activities. The intent is resolved to check that it
        // targets AdminActivity, and then the activity is built and run through setup by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
    }

    /** Taps a tab of the screen (null: the page it opens with) and waits until its list has loaded. */
    static RecyclerView page(final AdminActivity admin, String tab, final int listId) throws Exception {
        // A null tab leaves the page the screen opens with.
        if (tab != null) withText(admin.findViewById(R.id.admin_tabs), tab).performClick();
        waitFor("list of " + tab, () -> {
            View list = admin.findViewById(listId);
            // The page counts as loaded once its list view exists and its SwipeRefreshLayout has
            // stopped refreshing, meaning the first reply has been shown.
            return list != null && !findAll(list, SwipeRefreshLayout.class).get(0).isRefreshing();
        });
        // Rows are read from the RecyclerView inside the PullLoadMoreRecyclerView.
        return ((PullLoadMoreRecyclerView) admin.findViewById(listId)).getRecyclerView();
    }

    /** The row showing this text; waits until its buttons' worker is ready, as a user is slower. */
    static View row(final RecyclerView list, String text) throws Exception {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                // Polls the adapter's public field inHandler_set by reflection until it is
                // non-null, so a tap is not sent before the row worker is ready.
                waitFor("row worker", () -> list.getAdapter().getClass().getField("inHandler_set").get(list.getAdapter()) != null);
                return row;
            }
        }
        // The message lists every text the list shows, to make a failed lookup readable.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Does what a user does, then waits until the list redraws; returns the texts it shows. */
    static List<String> after(RecyclerView list, TestViews.UserAction action) throws Exception {
        // The condition is always true, so this waits only for a redraw, not for any row count.
        TestViews.redrawn(list, action, () -> true);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) shown.addAll(texts(row));
        return shown;
    }

    /** Searches with the list's box; its page comes in through the screen's main-thread handler only. */
    static List<String> search(final AdminActivity admin, RecyclerView list, int box, final int button,
                               String keyword) throws Exception {
        ((EditText) admin.findViewById(box)).setText(keyword);
        // The shown fragment's field handler. The new page must reach the list through it alone,
        // or changesOnlyOnTheMainThread fails.
        Handler mainThread = (Handler) field(shown(admin), "handler");
        return after(list, () -> TestViews.changesOnlyOnTheMainThread(list, mainThread,
                () -> admin.findViewById(button).performClick()));
    }

    /**
     * Taps a row's delete button and 确定 in the dialog that asks; returns what the list then shows.
     * The row goes, if it goes, through the rows' main-thread handler only.
     */
    static List<String> delete(RecyclerView list, View row, int button) throws Exception {
        row.findViewById(button).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The adapter's mHandler may be declared in a superclass, which is why field walks up the
        // class chain.
        Handler mainThread = (Handler) field(list.getAdapter(), "mHandler");
        return after(list, () -> TestViews.changesOnlyOnTheMainThread(list, mainThread,
                () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }

    /** A fresh list call to the server, as the app makes it. */
    static String server(String url, String keyword) throws Exception {
        // Asks for page 1 with a page size of 100, so the keyword's matches come back in one
        // reply.
        return HomeListsTest.serverText(url, 1, 100, keyword);
    }

    @Test
    public void appAdminSearchesRecommendedGoodsAndDeletesOne() throws Exception {
        // Each admin button has its own password: admin888 for 应用管理 and root8888 for 平台管理.
        AdminActivity admin = login("应用管理", "admin888");
        RecyclerView list = page(admin, null, R.id.pullLoadMoreRecyclerView_recommendadminlist);
        // Checks that the unfiltered list holds a product the search below must hide.
        row(list, "夏季冰丝防晒袖套");

        List<String> shown = search(admin, list, R.id.keyword_recommend_admin, R.id.search_recommend_admin, "内衣");
        assertTrue(shown.toString(), shown.contains("内衣无钢圈聚拢文胸"));
        assertFalse(shown.toString(), shown.contains("夏季冰丝防晒袖套"));

        shown = delete(list, row(list, "内衣无钢圈聚拢文胸"), R.id.DelRecommend);
        waitForToast("取消推荐成功");
        assertFalse(shown.toString(), shown.contains("内衣无钢圈聚拢文胸"));
        // The stub server must drop tb1015 as well, not only the screen.
        assertFalse(server(RECOMMEND, "内衣").contains("tb1015"));
        sentOverHttps("/api/Recommend/delgoods");
    }

    /**
     * Sets, then unsets, the recommendation of a product from its row; the home list follows, and the
     * row shows its state again when it is bound anew.
     */
    static void toggleRecommend(String tab, int listId, int buttonId, String title, final String id) throws Exception {
        // Logs in afresh on each call, so each product test starts from a new screen.
        RecyclerView list = page(login("应用管理", "admin888"), tab, listId);
        Button button = (Button) row(list, title).findViewById(buttonId);
        assertEquals("设为推荐", button.getText().toString());
        button.performClick();
        // The label flips as soon as it is tapped, while the request runs on the row's worker. The
        // server state is therefore polled instead of read once.
        assertEquals("已推荐", button.getText().toString());
        waitFor(id + " on the home list", () -> server(RECOMMEND, title).contains(id));
        // Rebinding every row shows whether the label is restored from the row's data, rather than
        // surviving only as the button's earlier text.
        list.getAdapter().notifyDataSetChanged();
        button = (Button) row(list, title).findViewById(buttonId);
        assertEquals("已推荐", button.getText().toString());

        // Unsetting goes through the same button, and the product must then leave the home list.
        button.performClick();
        assertEquals("设为推荐", button.getText().toString());
        waitFor(id + " off the home list", () -> !server(RECOMMEND, title).contains(id));
    }

    @Test
    public void appAdminSetsAndUnsetsCouponProductRecommended() throws Exception {
        toggleRecommend("设置优惠券推荐", R.id.pullLoadMoreRecyclerView_dataokedellist, R.id.IsRecommend,
                "原木抽纸家庭装24包", "520003");
        // Setting uses the list's own add path, while unsetting uses the same delgoods path as the
        // recommended list.
        sentOverHttps("/api/Dataoke/AddDataokeRecommend", "/api/Recommend/delgoods");
    }

    @Test
    public void appAdminSetsAndUnsetsTaobaokeProductRecommended() throws Exception {
        toggleRecommend("设置淘宝客推荐", R.id.pullLoadMoreRecyclerView_taobaokedellist, R.id.TaobaokeIsRecommend,
                "女装春秋针织开衫", "tb1002");
        sentOverHttps("/api/TaobaokeGoods/AddTaobaokeRecommend", "/api/Recommend/delgoods");
    }

    @Test
    public void platformAdminSearchesUsersAndDeletesOne() throws Exception {
        AdminActivity admin = login("平台管理", "root8888");
        RecyclerView list = page(admin, null, R.id.pullLoadMoreRecyclerView_Appuserlist);
        row(list, "zhangsan");

        List<String> shown = search(admin, list, R.id.keyword_appuser, R.id.search_appuser, "wang");
        assertTrue(shown.toString(), shown.contains("wangwu"));
        assertFalse(shown.toString(), shown.contains("zhangsan"));

        shown = delete(list, row(list, "wangwu"), R.id.DelUsername);
        waitForToast("删除成功");
        assertFalse(shown.toString(), shown.contains("wangwu"));
        // The server answers with an empty JSON array when no user matches.
        assertEquals("[]", server("https://api.example/api/User/user_list", "wangwu"));
        sentOverHttps("/api/User/deluser");
    }

    @Test
    public void platformAdminDeletesCouponAndTaobaokeGoods() throws Exception {
        AdminActivity admin = login("平台管理", "root8888");
        RecyclerView list = page(admin, "优惠券商品", R.id.pullLoadMoreRecyclerView_dataokedellist);
        List<String> shown = search(admin, list, R.id.keyword_dataoke_del, R.id.search_dataoke_del, "钢化膜");
        assertTrue(shown.toString(), shown.contains("手机钢化膜两片装"));
        shown = delete(list, row(list, "手机钢化膜两片装"), R.id.Del_dataokedel);
        waitForToast("删除成功");
        assertFalse(shown.toString(), shown.contains("手机钢化膜两片装"));
        // Checked against the server's list directly, so a row that is only hidden on screen would
        // not pass.
        assertFalse(server("https://api.example/api/Dataoke/list", "钢化膜").contains("520005"));

        list = page(admin, "淘宝客商品", R.id.pullLoadMoreRecyclerView_taobaokedellist);
        shown = search(admin, list, R.id.keyword_taobaoke_del, R.id.search_taobaoke_del, "书包");
        assertTrue(shown.toString(), shown.contains("儿童卡通双肩书包"));
        shown = delete(list, row(list, "儿童卡通双肩书包"), R.id.Del_taobaokedel);
        assertFalse(shown.toString(), shown.contains("儿童卡通双肩书包"));
        // Deleted taobaoke goods are checked on the admin list path, which differs from the list
        // the screen loaded.
        assertFalse(server("https://shop.example/api/Admin/taobaokelist", "书包").contains("tb1014"));
        sentOverHttps("/api/Admin/delDataokeGoods", "/api/Admin/delTaobaokeGoods");
    }

    @Test
    public void wrongSessionToastsServerMessageAndChangesNothing() throws Exception {
        RecyclerView list = page(login("应用管理", "admin888"), "设置淘宝客推荐",
                R.id.pullLoadMoreRecyclerView_taobaokedellist);
        // Replaces the session after a successful login, so the next request carries a value the
        // server rejects.
        Resource19.PlatformSession = "bad";
        row(list, "女装春秋针织开衫").findViewById(R.id.TaobaokeIsRecommend).performClick();
        waitForToast("会话无效,请重新登录");
        // The rejected request must leave the home list unchanged.
        assertFalse(server(RECOMMEND, "女装春秋针织开衫").contains("tb1002"));
    }

    @Test
    public void wrongPlatformPwdToastsServerMessageOnDeleteAndList() throws Exception {
        AdminActivity admin = login("平台管理", "root8888");
        RecyclerView list = page(admin, null, R.id.pullLoadMoreRecyclerView_Appuserlist);
        // Kept so the direct server check at the end can use the valid password again.
        String good = Resource19.PlatformPwd;
        Resource19.PlatformPwd = "bad";
        List<String> shown = delete(list, row(list, "zhangsan"), R.id.DelUsername);
        waitForToast("会话无效,请重新登录");
        // A rejected delete leaves the row on screen.
        assertTrue(shown.toString(), shown.contains("zhangsan"));

        int toasts = ShadowToast.shownToastCount();
        shown = search(admin, list, R.id.keyword_appuser, R.id.search_appuser, "");
        // The search must show exactly one toast, the server's message, and it must empty the
        // list.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("会话无效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown.toString(), shown.isEmpty());

        RecyclerView goods = page(admin, "优惠券商品", R.id.pullLoadMoreRecyclerView_dataokedellist);
        // The coupon list loads, but the delete from it is rejected with the same message.
        shown = delete(goods, row(goods, "夏季冰丝防晒袖套"), R.id.Del_dataokedel);
        assertEquals("会话无效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown.toString(), shown.contains("夏季冰丝防晒袖套"));

        // serverText sends PlatformPwd, so it has to be restored before the check that zhangsan
        // still exists.
        Resource19.PlatformPwd = good;
        assertTrue(server("https://api.example/api/User/user_list", "zhangsan").contains("zhangsan"));
    }

    /** Shows the screen's list again, as a pager would: page 1 comes back in place of the rows. */
    static void shownAgain(AdminActivity admin, String tab, int listId) throws Exception {
        RecyclerView list = page(admin, tab, listId);
        // An unchanged count means page 1 replaced the rows instead of being appended to them. For
        // example, 6 rows stay 6 rather than becoming 12.
        int rows = list.getAdapter().getItemCount();
        after(list, () -> shown(admin).setUserVisibleHint(true));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void listsShownAgainListPageOneOnce() throws Exception {
        // before a list has its view, there is nothing to ask yet
        new AppuserListFragment().setUserVisibleHint(true);
        new DataokeDelFragment().setUserVisibleHint(true);

        AdminActivity admin = login("平台管理", "root8888");
        shownAgain(admin, null, R.id.pullLoadMoreRecyclerView_Appuserlist);
        shownAgain(admin, "优惠券商品", R.id.pullLoadMoreRecyclerView_dataokedellist);
        shownAgain(admin, "淘宝客商品", R.id.pullLoadMoreRecyclerView_taobaokedellist);
        shownAgain(login("应用管理", "admin888"), null, R.id.pullLoadMoreRecyclerView_recommendadminlist);
    }

    /**
     * Taps each tab in turn: its list runs two threads, one for its pages and one for its rows'
     * requests, and both end once another tab is shown.
     */
    static void tabsRunTwoThreadsEach(AdminActivity admin, String[] tabs, int[] lists, String[] rows) throws Exception {
        // The threads found for the previous tab, which must have ended once the next tab is
        // shown.
        Set<Thread> previous = null;
        for (int i = 0; i < tabs.length; i++) {
            // Snapshot taken before the tab is tapped, so only threads started by that tab count.
            final Set<Thread> before = TestViews.looperThreads();
            row(page(admin, tabs[i], lists[i]), rows[i]);
            final Set<Thread> threads = new HashSet<>();
            waitFor("the threads of " + tabs[i], () -> {
                threads.addAll(TestViews.looperThreads());
                threads.removeAll(before);
                // Keeps polling until at least two new looper threads appear. The assert below
                // then rejects a third.
                return threads.size() >= 2;
            });
            assertEquals(tabs[i] + ": " + threads, 2, threads.size());
            // Showing another tab replaces the fragment, and this check requires the threads of
            // the replaced list to have stopped.
            if (previous != null) TestViews.ended(previous);
            previous = threads;
        }
    }

    @Test
    public void eachListRunsTwoThreadsUntilItsTabIsLeft() throws Exception {
        // The fourth tab repeats the first, so a list shown again must start two fresh threads.
        tabsRunTwoThreadsEach(login("平台管理", "root8888"), new String[]{"优惠券商品", "淘宝客商品", "用户列表", "优惠券商品"},
                new int[]{R.id.pullLoadMoreRecyclerView_dataokedellist, R.id.pullLoadMoreRecyclerView_taobaokedellist,
                        R.id.pullLoadMoreRecyclerView_Appuserlist, R.id.pullLoadMoreRecyclerView_dataokedellist},
                new String[]{"夏季冰丝防晒袖套", "韩版修身女装连衣裙", "lisi", "夏季冰丝防晒袖套"});
        tabsRunTwoThreadsEach(login("应用管理", "admin888"), new String[]{"设置优惠券推荐", "设置淘宝客推荐", "推荐商品", "设置优惠券推荐"},
                new int[]{R.id.pullLoadMoreRecyclerView_dataokedellist, R.id.pullLoadMoreRecyclerView_taobaokedellist,
                        R.id.pullLoadMoreRecyclerView_recommendadminlist, R.id.pullLoadMoreRecyclerView_dataokedellist},
                new String[]{"夏季冰丝防晒袖套", "韩版修身女装连衣裙", "夏季冰丝防晒袖套", "夏季冰丝防晒袖套"});
    }
}
