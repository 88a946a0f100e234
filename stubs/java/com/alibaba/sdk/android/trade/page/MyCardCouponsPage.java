// Stand-in for the unavailable Alibaba (Baichuan) SDK: the user's Taobao coupons page.
package com.alibaba.sdk.android.trade.page;

public class MyCardCouponsPage extends Page {

    public MyCardCouponsPage() {
    }
}
