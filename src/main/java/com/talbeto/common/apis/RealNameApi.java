/*
 * Sends name and idcode as parameters of a POST to /realname; the answer's data is kept as a plain
 * Object.
 */
package com.talbeto.common.apis;

public class RealNameApi extends BaseApi {
    public RealNameApi(String name, String idcode) {
        super(ApiUtils.getApiUrl(ApiUtils.REAL_NAME), true, Object.class);
        params.addParameter("name", name);
        params.addParameter("idcode", idcode);
    }
}
