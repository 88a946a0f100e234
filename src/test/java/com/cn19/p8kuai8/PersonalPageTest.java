/*
 * Opens the 我的 page before each test, then taps each of its buttons by label and checks what
 * follows: the dialog it shows, its toast, the activity it starts, the trade page recorded by the
 * SDK's service, or the static fields left in Resource19. tap() returns the newest dialog.
 * fillAndConfirm() types into that dialog's boxes and confirms. Checks that depend on a
 * stub-server reply wait with waitForToast, while checks refused on the device read the latest
 * toast at once. The static login fields are reset after the login test.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.findAll;
import static com.cn19.p8kuai8.TestViews.waitForToast;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.page.MyCardCouponsPage;
import com.alibaba.sdk.android.trade.page.MyCartsPage;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;
import com.cn19.p8kuai8.Lib19.Resource19;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal page 我的 and what its buttons start. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {
    private Main2Activity activity;

    @Before
    public void openPersonalPage() {
        activity = Main2ActivityTest.launch();
        Main2ActivityTest.tapBottomTab(activity, "我的");
    }

    private AlertDialog tap(String button) {
        withText(activity.settingFragment.getView(), button).performClick();
        // Buttons that open no dialog still return the latest one shown, which callers ignore; it
        // is cast to AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's boxes in order, then presses its positive button. */
    static void fillAndConfirm(AlertDialog dialog, String... texts) {
        // Boxes come in view-tree order, so texts[i] goes to the i-th box; boxes with no matching
        // text keep their prefilled content.
        List<EditText> boxes = findAll(dialog.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < texts.length; i++) boxes.get(i).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper, such as the toast the following
        // assert reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taobaoLoginStoresTheUserOnlyOnceSignedIn() {
        tap("淘宝登录");
        // Without a session in the login service, the tap must not mark the user as logged in.
        assertFalse(Resource19.isLogin);

        LoginService login = AlibabaSDK.getService(LoginService.class);
        // With a session present, the same tap copies the session's user id and the user's nick
        // into Resource19.
        login.setSession(new Session("u1001", 1500000000L, new User("小王", "https://shop.example/pic/u1001.png")));
        try {
            tap("淘宝登录");
            assertEquals("恭喜您，登录成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(Resource19.isLogin);
            assertEquals("u1001", Resource19.UserId);
            assertEquals("小王", Resource19.nick);
        } finally {
            // Static state is reset so the next test starts signed out, even if an assert above
            // fails.
            login.setSession(null);
            Resource19.isLogin = false;
        }
    }

    @Test
    public void cartOrdersAndCouponsOpenTheirTradePages() {
        // The trade service records the last page it was asked to show, so each tap is checked by
        // that page's type.
        TradeService trade = AlibabaSDK.getService(TradeService.class);
        tap("我的购物车");
        assertTrue(trade.getLastPage() instanceof MyCartsPage);
        tap("我的订单");
        assertTrue(trade.getLastPage() instanceof MyOrdersPage);
        tap("我的优惠券");
        assertTrue(trade.getLastPage() instanceof MyCardCouponsPage);
    }

    @Test
    public void myShareCopiesTheTextAndRefusesUnderFourCharacters() {
        AlertDialog dialog = tap("发送给朋友");
        // The share dialog's single box is prefilled with the intro and the URL on separate lines.
        String text = findAll(dialog.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
        assertEquals(Resource19.AppIntro + "\n" + Resource19.AppUrl, text);
        // Confirming with no texts keeps the prefilled content, which must reach the clipboard
        // unchanged.
        fillAndConfirm(dialog);
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "abc" has 3 characters, below the minimum of 4, so the copy is refused with the
        // empty-content toast.
        fillAndConfirm(tap("发送给朋友"), "abc");
        assertEquals("内容不可为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendShareForwardsTheTextThroughTheShareChooser() {
        tap("转发给朋友");
        // This button starts an activity directly without a dialog; its p1 extra is empty, and the
        // manifest must resolve the intent to ShareActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("", started.getStringExtra("p1"));
        assertEquals(ShareActivity.class.getName(),
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        // Built from that intent, ShareActivity wraps a text/plain ACTION_SEND in a chooser,
        // carries the intro and the URL as the text, and finishes itself.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Resource19.AppIntro + "\n" + Resource19.AppUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void addQuanGoodsSubmitsTheProductAndRefusesEmptyUrls() throws Exception {
        // The dialog's four boxes are filled in order. An empty first or second box is refused on
        // the device with its own toast, before anything is sent.
        fillAndConfirm(tap("提交优惠券商品"), "", "https://shop.example/quan/777001", "5", "满20可用");
        assertEquals("淘宝地址不可为空！", ShadowToast.getTextOfLatestToast());
        fillAndConfirm(tap("提交优惠券商品"), "https://item.example/item.htm?id=777001", "", "5", "满20可用");
        assertEquals("优惠券地址不可为空！", ShadowToast.getTextOfLatestToast());

        fillAndConfirm(tap("提交优惠券商品"), "https://item.example/item.htm?id=777001",
                "https://shop.example/quan/777001", "5", "满20可用");
        // A valid submission goes through a worker to the stub server, so the success toast is
        // awaited before the server's list is read back. Exactly one entry must carry the
        // submitted coupon URL.
        waitForToast("提交成功");
        JSONArray listed = HomeListsTest.server(HomeListsTest.DATAOKE, 1, "777001");
        assertEquals(1, listed.length());
        assertEquals("https://shop.example/quan/777001", listed.getJSONObject(0).getString("Quan_m_link"));
    }

    @Test
    public void appAdminLoginStoresTheSessionAndOpensTheAppAdminScreen() throws Exception {
        // "abc" is shorter than 4 characters and is refused locally at once. Wrong passwords need
        // a server reply, so their toast is awaited, and no activity may start.
        fillAndConfirm(tap("应用管理"), "abc");
        assertEquals("密码不能少于4位！", ShadowToast.getTextOfLatestToast());
        fillAndConfirm(tap("应用管理"), "wrong-password");
        waitForToast("密码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());

        fillAndConfirm(tap("应用管理"), "admin888");
        waitForToast("登录成功");
        assertEquals("android.intent.action.AppAdmin", shadowOf(activity).getNextStartedActivity().getAction());
        // After the right password the AppAdmin action is started, and a session string is kept;
        // only its 32-character length is checked.
        assertEquals(32, Resource19.PlatformSession.length());
    }

    @Test
    public void platformAdminLoginStoresPlatformPwdAndOpensThePlatformScreen() throws Exception {
        // Unlike the app-admin login, no length check is exercised here; a wrong password is
        // answered by the server and starts nothing.
        fillAndConfirm(tap("平台管理"), "wrong-password");
        waitForToast("密码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());

        fillAndConfirm(tap("平台管理"), "root8888");
        waitForToast("登录成功");
        assertEquals("android.intent.action.sysadmin", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(32, Resource19.PlatformPwd.length());
    }
}
