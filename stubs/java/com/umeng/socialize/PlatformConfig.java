/*
 * Stand-in for the Umeng share SDK's platform settings, which are not served here: it keeps the
 * app ids, keys and file-provider authorities it is given.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /**
     * Each platform's settings, by platform name.
     */
    public static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("weixin", new String[]{appId, appSecret});
    }

    public static void setWXFileProvider(String authority) {
        configs.put("weixin.fileprovider", new String[]{authority});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setSinaFileProvider(String authority) {
        configs.put("sina.fileprovider", new String[]{authority});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("qq", new String[]{appId, appKey});
    }

    public static void setQQFileProvider(String authority) {
        configs.put("qq.fileprovider", new String[]{authority});
    }
}
