/*
 * A GET to /seq whose answer's data is read as an Integer.
 */
package com.talbeto.common.apis;

public class SeqApi extends BaseApi {
    public SeqApi() {
        super(ApiUtils.getApiUrl(ApiUtils.SEQ), false, Integer.class);
    }
}
