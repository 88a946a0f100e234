// Stand-in for the unavailable Alibaba (Baichuan) SDK: the detail page of one Taobao item.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage extends Page {

    private final String mItemId;

    /** The extra parameters are not used by the stand-in. */
    public ItemDetailPage(String itemId, Map<String, String> exParams) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }
}
