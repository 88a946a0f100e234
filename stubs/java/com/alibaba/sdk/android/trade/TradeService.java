// Stand-in for the unavailable Alibaba (Baichuan) SDK trade service: opens pages that have a
// web address in the browser and reports the Taobao-only pages (item, cart, orders, coupons)
// as not available. It never reports a payment.
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.MyCardCouponsPage;
import com.alibaba.sdk.android.trade.page.MyCartsPage;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;
import com.alibaba.sdk.android.trade.page.Page;

import java.util.Map;

public class TradeService {

    private static final int NOT_AVAILABLE = 1;

    private Page mLastPage;
    private TaokeParams mLastTaokeParams;

    public TradeService() {
    }

    public void show(Page page, TaokeParams taokeParams, Activity activity,
                     Map<String, String> exParams, TradeProcessCallback callback) {
        mLastPage = page;
        mLastTaokeParams = taokeParams;

        if (page == null) {
            fail(callback, "没有要打开的页面");
            return;
        }
        String url = page.getUrl();
        if (url != null && url.length() > 0) {
            if (activity == null) {
                fail(callback, "无法打开页面：" + url);
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                fail(callback, "无法打开页面：" + url);
            }
            return;
        }
        if (page instanceof ItemDetailPage) {
            String pid = taokeParams == null ? null : taokeParams.pid;
            fail(callback, "此处无法打开商品详情页（商品ID：" + ((ItemDetailPage) page).getItemId()
                    + "，pid：" + pid + "）");
        } else if (page instanceof MyCartsPage) {
            fail(callback, "此处无法打开购物车");
        } else if (page instanceof MyOrdersPage) {
            fail(callback, "此处无法打开我的订单");
        } else if (page instanceof MyCardCouponsPage) {
            fail(callback, "此处无法打开我的卡券");
        } else {
            fail(callback, "此处无法打开该页面");
        }
    }

    private static void fail(TradeProcessCallback callback, String message) {
        if (callback != null) {
            callback.onFailure(NOT_AVAILABLE, message);
        }
    }

    /** The page passed to the last show() call, or null before any. */
    public Page getLastPage() {
        return mLastPage;
    }

    /** The TaokeParams passed to the last show() call (null if that call passed none). */
    public TaokeParams getLastTaokeParams() {
        return mLastTaokeParams;
    }
}
