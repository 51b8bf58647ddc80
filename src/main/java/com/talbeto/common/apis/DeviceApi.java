/*
 * Sends the given JSON as the raw body of a POST to /device; the answer's data is read as a
 * Boolean.
 */
package com.talbeto.common.apis;

public class DeviceApi extends BaseApi {
    public DeviceApi(String json) {
        super(ApiUtils.getApiUrl(ApiUtils.DEVICE), true, Boolean.class);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
    }
}
