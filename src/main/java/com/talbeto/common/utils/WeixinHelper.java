/*
 * Registers the app with the WeChat SDK using the app id from the runtime config.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinHelper {
    private static final String TAG = "WeixinHelper";

    /**
     * Registers the app's WeChat app id, when one is set.
     */
    public static void initWeixin(Context context) {
        String appId = AppApplication.runtimeConfig.getWeiXin_Appid();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // The third argument, true, asks the SDK to check the app's signature; the result is only
        // logged.
        boolean registered = WXAPIFactory.createWXAPI(context, appId, true).registerApp(appId);
        Logger.trace(TAG, "weixin registered:" + registered);
    }
}
