/*
 * Robolectric tests for DetailActivity, built from an intent whose extras describe one product. It
 * checks the title, the struck-through old price, the final price, the coupon button opening its
 * link, the buy button opening the item page with the app's pid, and the back button finishing. A
 * second test checks that an empty coupon link hides the coupon button.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.cn19.p8kuai8.Lib19.Resource19;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private static DetailActivity show(String quanLink) {
        // Every extra the screen reads is given as a string. Only the coupon link varies between
        // the tests.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.cn19.p8kuai8", DetailActivity.class.getName())
                .putExtra("title", "不锈钢真空保温杯").putExtra("price", "59.0").putExtra("promotion_price", "39.0")
                .putExtra("Quan_price", "20").putExtra("Quan_m_link", quanLink).putExtra("GoodsID", "520002")
                .putExtra("pic_url", "https://shop.example/pic/520002.png");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheProductAndItsButtonsOpenItemCouponAndGoBack() {
        DetailActivity activity = show("https://shop.example/quan/520002");
        View root = activity.findViewById(android.R.id.content);
        assertEquals("不锈钢真空保温杯", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
        TextView oldPrice = (TextView) activity.findViewById(R.id.price_old);
        assertEquals("原价:￥59.0", oldPrice.getText().toString());
        // The old price must carry the strike-through paint flag, not only its text.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("最终价:￥39.0", ((TextView) activity.findViewById(R.id.promotion_price_detail)).getText().toString());

        withText(root, "优惠券:￥20").performClick();
        // The coupon button hands its link to a plain ACTION_VIEW intent, which Robolectric
        // records instead of opening.
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, coupon.getAction());
        assertEquals("https://shop.example/quan/520002", coupon.getDataString());

        withText(root, "购买商品").performClick();
        // The trade service records the last page and taoke params it was given, so the item id
        // and pid can be compared.
        TradeService trade = AlibabaSDK.getService(TradeService.class);
        assertEquals("520002", ((ItemDetailPage) trade.getLastPage()).getItemId());
        assertEquals(Resource19.taobaoke_pid, trade.getLastTaokeParams().pid);

        withText(root, "返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hidesTheCouponButtonWithoutACouponLink() {
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        assertEquals(View.INVISIBLE, show("").findViewById(R.id.youhuiquan_view).getVisibility());
    }
}
