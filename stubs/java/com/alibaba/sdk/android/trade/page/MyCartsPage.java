// Stand-in for the unavailable Alibaba (Baichuan) SDK: the user's Taobao shopping cart page.
package com.alibaba.sdk.android.trade.page;

public class MyCartsPage extends Page {

    public MyCartsPage() {
    }
}
