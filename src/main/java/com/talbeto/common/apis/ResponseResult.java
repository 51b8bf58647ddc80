/*
 * Holds one call's code and its data, already converted to the API's data type, so callers cast
 * getData to that type.
 */
package com.talbeto.common.apis;

public class ResponseResult {
    private final int code;
    private final Object data;

    public ResponseResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
