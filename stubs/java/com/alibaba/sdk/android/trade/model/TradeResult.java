// Stand-in for the unavailable Alibaba (Baichuan) SDK: a payment result. The stand-in trade
// service never reports a payment, so this carries nothing.
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
