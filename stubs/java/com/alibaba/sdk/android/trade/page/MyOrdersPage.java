// Stand-in for the unavailable Alibaba (Baichuan) SDK: the user's Taobao orders page.
package com.alibaba.sdk.android.trade.page;

public class MyOrdersPage extends Page {

    /** Which order tab and whether to list all orders; not used by the stand-in. */
    public MyOrdersPage(int type, boolean allOrders) {
    }
}
