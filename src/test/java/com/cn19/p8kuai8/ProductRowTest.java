/*
 * Taps product rows on the home list and checks what each one opens. A row with a coupon first
 * shows a SweetAlertDialog, whose two buttons open either the coupon URL as an ACTION_VIEW intent
 * or the item page through the trade service. Rows whose goods carry an open_iid open their item
 * page at once, with no dialog. The HomeListsTest helpers load and page the list. The trade
 * service's last page and last taoke params show what a tap opened.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.HomeListsTest.RECOMMEND;
import static com.cn19.p8kuai8.HomeListsTest.loaded;
import static com.cn19.p8kuai8.HomeListsTest.redrawn;
import static com.cn19.p8kuai8.HomeListsTest.server;
import static com.cn19.p8kuai8.HomeListsTest.title;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.cn19.p8kuai8.Lib19.Resource19;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductRowTest {
    private final TradeService trade = AlibabaSDK.getService(TradeService.class);

    private void assertItemPageOpened(String goodsId) {
        // An opened item page must carry the goods id and the pid configured in Resource19.
        assertEquals(goodsId, ((ItemDetailPage) trade.getLastPage()).getItemId());
        assertEquals(Resource19.taobaoke_pid, trade.getLastTaokeParams().pid);
    }

    @Test
    public void couponRowAsksFirstThenOpensTheCouponPageOrTheItemPage() throws Exception {
        Main2Activity activity = Main2ActivityTest.launch();
        RecyclerView home = loaded(activity, 0, 6);
        View row = home.getChildAt(0);
        assertEquals("夏季冰丝防晒袖套", title(row));
        row.performClick();

        // The row click must show a new SweetAlertDialog rather than open a page straight away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog);
        assertTrue(dialog.isShowing());
        View buttons = dialog.getWindow().getDecorView();
        withText(buttons, "领优惠券").performClick();
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, coupon.getAction());
        assertEquals("https://shop.example/quan/520001", coupon.getDataString());

        withText(buttons, "购买商品").performClick();
        assertItemPageOpened("520001");
        // The dialog is still open right after the buy tap; advancing the main looper's clock by
        // one second lets the posted dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyRowWithoutACouponOpensItsItemPageAtOnce() throws Exception {
        RecyclerView home = loaded(Main2ActivityTest.launch(), 0, 6);
        // Each scroll to the bottom loads one more page: 12 rows after the first, then 12 plus the
        // length of page 3 after the second.
        redrawn(home, 12, () -> home.scrollBy(0, 10000));
        redrawn(home, 12 + server(RECOMMEND, 3, null).length(), () -> home.scrollBy(0, 10000));
        JSONArray page2 = server(RECOMMEND, 2, null);
        int tapped = 0;
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            // Page 2 starts at adapter position 6, so position 8 maps to page2 index 2. Positions
            // before 6 or past page 2 give an index out of range, where optJSONObject returns null
            // and the row is skipped.
            JSONObject goods = page2.optJSONObject(home.getChildAdapterPosition(row) - 6);
            if (goods == null || !goods.has("open_iid")) continue;
            assertEquals(goods.getString("title"), title(row));
            Dialog before = ShadowDialog.getLatestDialog();
            Page shown = trade.getLastPage();
            row.performClick();
            // An unchanged latest dialog proves no coupon prompt appeared, and a changed last page
            // proves the tap opened something.
            assertSame(goods.getString("title") + " asks for a coupon", before, ShadowDialog.getLatestDialog());
            assertNotSame(shown, trade.getLastPage());
            assertItemPageOpened(goods.getString("open_iid"));
            tapped++;
        }
        // At least two matching rows must be on screen, so the loop cannot pass without tapping.
        assertTrue("no row without a coupon on screen", tapped > 1);
    }
}
