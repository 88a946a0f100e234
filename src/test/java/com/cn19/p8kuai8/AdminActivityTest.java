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

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cn19.p8kuai8.Lib19.Resource19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 11: the app-admin and platform-admin screens, reached by logging in from 我的. */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    static final String RECOMMEND = "http://shop-api.example/api/Recommend/list";

    @After
    public void forgetLogins() {
        Resource19.PlatformSession = "";
        Resource19.PlatformPwd = "";
    }

    /** Logs in through a button of 我的 and its password dialog; starts the screen the app asked for. */
    static AdminActivity login(String button, String password) throws Exception {
        Main2Activity main = Main2ActivityTest.launch();
        Main2ActivityTest.tapBottomTab(main, "我的");
        withText(main.findViewById(android.R.id.content), button).performClick();
        PersonalPageTest.fillAndConfirm((AlertDialog) ShadowDialog.getLatestDialog(), password);
        waitForToast("登录成功");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(AdminActivity.class, intent).setup().get();
    }

    /** Taps a tab of the screen (null: the page it opens with) and waits until its list has loaded. */
    static RecyclerView page(final AdminActivity admin, String tab, final int listId) throws Exception {
        if (tab != null) withText(admin.findViewById(R.id.admin_tabs), tab).performClick();
        waitFor("list of " + tab, () -> {
            View list = admin.findViewById(listId);
            return list != null && !findAll(list, SwipeRefreshLayout.class).get(0).isRefreshing();
        });
        return ((PullLoadMoreRecyclerView) admin.findViewById(listId)).getRecyclerView();
    }

    /** The row showing this text; waits until its buttons' worker is ready, as a user is slower. */
    static View row(final RecyclerView list, String text) throws Exception {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                waitFor("row worker", () -> list.getAdapter().getClass().getField("inHandler_set").get(list.getAdapter()) != null);
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Does what a user does, then waits until the list redraws; returns the texts it shows. */
    static List<String> after(RecyclerView list, TestViews.UserAction action) throws Exception {
        TestViews.redrawn(list, action, () -> true);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) shown.addAll(texts(row));
        return shown;
    }

    static List<String> search(final AdminActivity admin, RecyclerView list, int box, final int button,
                               String keyword) throws Exception {
        ((EditText) admin.findViewById(box)).setText(keyword);
        return after(list, () -> admin.findViewById(button).performClick());
    }

    /** Taps a row's delete button and 确定 in the dialog that asks; returns what the list then shows. */
    static List<String> delete(RecyclerView list, View row, int button) throws Exception {
        row.findViewById(button).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return after(list, () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** A fresh list call to the server, as the app makes it. */
    static String server(String url, String keyword) throws Exception {
        return HomeListsTest.serverText(url, 1, 100, keyword);
    }

    @Test
    public void appAdminSearchesRecommendedGoodsAndDeletesOne() throws Exception {
        AdminActivity admin = login("应用管理", "admin888");
        RecyclerView list = page(admin, null, R.id.pullLoadMoreRecyclerView_recommendadminlist);
        row(list, "夏季冰丝防晒袖套");

        List<String> shown = search(admin, list, R.id.keyword_recommend_admin, R.id.search_recommend_admin, "内衣");
        assertTrue(shown.toString(), shown.contains("内衣无钢圈聚拢文胸"));
        assertFalse(shown.toString(), shown.contains("夏季冰丝防晒袖套"));

        shown = delete(list, row(list, "内衣无钢圈聚拢文胸"), R.id.DelRecommend);
        waitForToast("取消推荐成功");
        assertFalse(shown.toString(), shown.contains("内衣无钢圈聚拢文胸"));
        assertFalse(server(RECOMMEND, "内衣").contains("tb1015"));
    }

    /** Sets, then unsets, the recommendation of a product from its row; the home list follows. */
    static void toggleRecommend(String tab, int listId, int buttonId, String title, final String id) throws Exception {
        RecyclerView list = page(login("应用管理", "admin888"), tab, listId);
        Button button = (Button) row(list, title).findViewById(buttonId);
        assertEquals("设为推荐", button.getText().toString());
        button.performClick();
        assertEquals("已推荐", button.getText().toString());
        waitFor(id + " on the home list", () -> server(RECOMMEND, title).contains(id));

        button.performClick();
        assertEquals("设为推荐", button.getText().toString());
        waitFor(id + " off the home list", () -> !server(RECOMMEND, title).contains(id));
    }

    @Test
    public void appAdminSetsAndUnsetsCouponProductRecommended() throws Exception {
        toggleRecommend("设置优惠券推荐", R.id.pullLoadMoreRecyclerView_dataokedellist, R.id.IsRecommend,
                "原木抽纸家庭装24包", "520003");
    }

    @Test
    public void appAdminSetsAndUnsetsTaobaokeProductRecommended() throws Exception {
        toggleRecommend("设置淘宝客推荐", R.id.pullLoadMoreRecyclerView_taobaokedellist, R.id.TaobaokeIsRecommend,
                "女装春秋针织开衫", "tb1002");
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
        assertEquals("[]", server("https://api.example/api/User/user_list", "wangwu"));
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
        assertFalse(server("https://api.example/api/Dataoke/list", "钢化膜").contains("520005"));

        list = page(admin, "淘宝客商品", R.id.pullLoadMoreRecyclerView_taobaokedellist);
        shown = search(admin, list, R.id.keyword_taobaoke_del, R.id.search_taobaoke_del, "书包");
        assertTrue(shown.toString(), shown.contains("儿童卡通双肩书包"));
        shown = delete(list, row(list, "儿童卡通双肩书包"), R.id.Del_taobaokedel);
        assertFalse(shown.toString(), shown.contains("儿童卡通双肩书包"));
        assertFalse(server("https://shop.example/api/Admin/taobaokelist", "书包").contains("tb1014"));
    }

    @Test
    public void wrongSessionToastsServerMessageAndChangesNothing() throws Exception {
        RecyclerView list = page(login("应用管理", "admin888"), "设置淘宝客推荐",
                R.id.pullLoadMoreRecyclerView_taobaokedellist);
        Resource19.PlatformSession = "bad";
        row(list, "女装春秋针织开衫").findViewById(R.id.TaobaokeIsRecommend).performClick();
        waitForToast("会话无效,请重新登录");
        assertFalse(server(RECOMMEND, "女装春秋针织开衫").contains("tb1002"));
    }

    @Test
    public void wrongPlatformPwdToastsServerMessageOnDeleteAndList() throws Exception {
        AdminActivity admin = login("平台管理", "root8888");
        RecyclerView list = page(admin, null, R.id.pullLoadMoreRecyclerView_Appuserlist);
        String good = Resource19.PlatformPwd;
        Resource19.PlatformPwd = "bad";
        delete(list, row(list, "zhangsan"), R.id.DelUsername);
        waitForToast("会话无效,请重新登录");

        int toasts = ShadowToast.shownToastCount();
        List<String> shown = search(admin, list, R.id.keyword_appuser, R.id.search_appuser, "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("会话无效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shown.toString(), shown.isEmpty());

        Resource19.PlatformPwd = good;
        assertTrue(server("https://api.example/api/User/user_list", "zhangsan").contains("zhangsan"));
    }
}
