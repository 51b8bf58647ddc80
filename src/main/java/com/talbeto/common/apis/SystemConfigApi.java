/*
 * A GET to /sysconfig carrying the given version as a parameter; the data becomes a
 * SystemConfigResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.SystemConfigResult;

public class SystemConfigApi extends BaseApi {
    public SystemConfigApi(String version) {
        super(ApiUtils.getApiUrl(ApiUtils.SYSCONFIG), false, SystemConfigResult.class);
        params.addParameter("version", version);
    }
}
