/*
 * A GET to the web-version URL carrying the app version and the local web version; when no URL is
 * configured, the request URL is empty.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.WebVerResult;

public class WebVerApi extends BaseApi {
    public WebVerApi(String appVersion, String localVer) {
        super(ApiUtils.getWebVerUrl(), false, WebVerResult.class);
        params.addParameter("app_version", appVersion);
        params.addParameter("local_ver", localVer);
    }
}
