/*
 * A GET to /limit whose answer's data becomes a RedLimitResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.RedLimitResult;

public class RedLimitApi extends BaseApi {
    public RedLimitApi() {
        super(ApiUtils.getApiUrl(ApiUtils.RED_LIMIT), false, RedLimitResult.class);
    }
}
