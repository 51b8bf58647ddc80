package com.talbeto.common.apis;

import com.talbeto.common.AppApplication;

/**
 * The server's endpoints, under the runtime config's API base URL.
 */
public class ApiUtils {
    public static final String SYSCONFIG = "/sysconfig";
    public static final String SEQ = "/seq";
    public static final String DEVICE = "/device";
    public static final String RED_LIMIT = "/limit";
    public static final String REAL_NAME = "/realname";

    public static String getApiUrl(String endpoint) {
        return AppApplication.runtimeConfig.getApiUrl() + endpoint;
    }

    /**
     * Empty when no web-version URL is set.
     */
    public static String getWebVerUrl() {
        String url = AppApplication.runtimeConfig.getWebVerUrl();
        return url == null ? "" : url;
    }
}
