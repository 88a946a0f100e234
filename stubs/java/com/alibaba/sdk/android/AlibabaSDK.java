// Stand-in for the unavailable Alibaba (Baichuan) SDK: hands out the app's two services,
// the trade service and the sign-in service, each a single lazily created instance.
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.TradeService;

public final class AlibabaSDK {

    private static TradeService sTradeService;
    private static LoginService sLoginService;

    private AlibabaSDK() {
    }

    /** Returns the TradeService or LoginService instance, or null for any other type. */
    public static synchronized <T> T getService(Class<T> type) {
        if (type == TradeService.class) {
            if (sTradeService == null) {
                sTradeService = new TradeService();
            }
            return type.cast(sTradeService);
        }
        if (type == LoginService.class) {
            if (sLoginService == null) {
                sLoginService = new LoginService();
            }
            return type.cast(sLoginService);
        }
        return null;
    }
}
