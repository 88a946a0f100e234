// Stand-in for the unavailable Alibaba (Baichuan) SDK: affiliate (Taobaoke) parameters.
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {

    /** The affiliate promotion slot id. */
    public String pid;
}
