// Stand-in for the unavailable Alibaba (Baichuan) SDK: a shop page to show, here either a
// plain URL or one of the subclasses naming a Taobao page.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class Page {

    private final String mUrl;

    /** A page at a web address. The extra parameters are not used by the stand-in. */
    public Page(String url, Map<String, Object> exParams) {
        mUrl = url;
    }

    /** For the named pages below, which have no address. */
    protected Page() {
        mUrl = null;
    }

    public String getUrl() {
        return mUrl;
    }
}
