/*
 * Wraps one xUtils request to the server. The constructor builds the parameters and adds gtype and
 * channel to every call; subclasses add their own and choose GET or POST and the data type.
 * sendRequest reads the answer as JSON and sends code 200, with data converted to that type, to
 * onSuccess, and anything else to onError.
 */
package com.talbeto.common.apis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One call to the server: answers come as {code, msg, data}, where code 200 carries data of the
 * API's type and any other code an error message.
 */
public abstract class BaseApi {
    private static final String TAG = "BaseApi";

    protected final RequestParams params;
    private final boolean post;
    private final Class<?> dataType;

    protected BaseApi(String url, boolean post, Class<?> dataType) {
        this.params = new RequestParams(url);
        this.post = post;
        this.dataType = dataType;
        // Added before any subclass parameters, so every request carries the config's gtype and
        // the channel.
        params.addParameter("gtype", AppApplication.runtimeConfig.getGtype());
        params.addParameter("channel", CommonUtils.getChannel());
    }

    public void sendRequest(final Response response) {
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                JSONObject answer;
                try {
                    answer = JSON.parseObject(body);
                } catch (Exception e) {
                    // A body that is not JSON is reported with a null code and the parser's
                    // message.
                    response.onError(null, "bad answer: " + e.getMessage());
                    return;
                }
                Integer code = answer.getInteger("code");
                // code is an Integer: a missing code is null and counts as an error, e.g.
                // {"msg":"x"} gives onError(null, "x"); with 200, data is converted to dataType
                // and is null when the answer has no data.
                if (code != null && code == 200) {
                    response.onSuccess(new ResponseResult(code, answer.getObject("data", dataType)));
                } else {
                    response.onError(code, answer.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure inside our own callback is not the server's: report it once, as a log.
                if (isOnCallback) {
                    Logger.error(TAG, "callback error:" + ex);
                    return;
                }
                // Transport failures also get a null code, with the exception's message.
                response.onError(null, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        // post decides the method; the same params go along either way.
        if (post) {
            x.http().post(params, callback);
        } else {
            x.http().get(params, callback);
        }
    }
}
