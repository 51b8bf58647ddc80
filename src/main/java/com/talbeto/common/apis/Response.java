package com.talbeto.common.apis;

/**
 * Answer of one API call, delivered on the main thread.
 */
public interface Response {
    /**
     * The server answered with code 200; the result's data is typed for the API.
     */
    void onSuccess(ResponseResult result);

    /**
     * The server's code and message, or a null code when the call itself failed.
     */
    void onError(Integer code, String msg);
}
