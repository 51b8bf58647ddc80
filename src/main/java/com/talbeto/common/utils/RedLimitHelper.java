/*
 * Keeps the server's limit settings in the static redLimitResult, which RealNameHelper reads, and
 * refreshes them. init restores the last saved copy from AppConfig. fetchRedLimit first makes sure
 * the device details have been uploaded once, then requests the settings, saves them, hands them
 * to tracking setup and the interstitial interval, and retries after three seconds when the
 * request errors or returns no data. The volatile updating flag keeps one fetch chain running at a
 * time.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.DeviceApi;
import com.talbeto.common.apis.RedLimitApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.InterstitialInterval;

public class RedLimitHelper {
    private static final String TAG = RedLimitHelper.class.getSimpleName();

    /**
     * Public and mutable; written by init and by each successful fetch, and null until one of them
     * succeeds.
     */
    public static RedLimitResult redLimitResult;

    private static volatile boolean updating = false;

    /**
     * Keeps a value that is already set; a parse failure is printed and leaves the field null.
     */
    public static void init() {
        if (redLimitResult == null) {
            try {
                redLimitResult = JSONObject.parseObject(AppConfig.getRedLimit(), RedLimitResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the device identifiers once. finishAction runs only when the upload was already
     * recorded or the server answers 200 with data true; any other outcome skips it and clears
     * updating, so a later fetchRedLimit tries again.
     */
    private static void updateDeviceInfo(Runnable finishAction) {
        try {
            //上传设备信息
            if (!AppConfig.getDeviceInfo()) {
                AppApplication application = AppApplication.getInstance();
                JSONObject jsonObject = new JSONObject();
                String deviceId = CommonUtils.getDeviceId(application);
                String imei = DeviceUtils.getIMEI(application);
                String oaid = AppApplication.oaid;
                String androidId = CommonUtils.getAndroidId(application);

                jsonObject.put("id", deviceId);
                // Optional identifiers are added only when non-empty; id, os_type, os_version,
                // gtype, brand and model are always sent.
                jsonObject.put("os_type", 0);
                jsonObject.put("os_version", Build.VERSION.RELEASE);
                if(!TextUtils.isEmpty(imei)){
                    jsonObject.put("imei", imei);
                }
                if(!TextUtils.isEmpty(oaid)){
                    jsonObject.put("oaid", oaid);
                }
                if(!TextUtils.isEmpty(androidId)){
                    jsonObject.put("androidid", androidId);
                }
                jsonObject.put("gtype", AppApplication.runtimeConfig.getGtype());
                jsonObject.put("brand", Build.BRAND);
                jsonObject.put("model", Build.MODEL);

                DeviceApi deviceApi = new DeviceApi(jsonObject.toJSONString());
                deviceApi.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult response) {
                        Boolean result = null;
                        try {
                            if (response.getCode() == 200) {
                                // A non-Boolean payload makes this cast throw into the catch
                                // below, which logs the error and does not run finishAction.
                                result = (Boolean) response.getData();
                            }
                            if (result != null && result) {
                                AppConfig.setDeviceInfo();
                                if(finishAction != null){
                                    finishAction.run();
                                }
                            } else {
                                updating = false;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "device api onsuccess handle error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Integer code, final String errorMsg) {
                        Logger.error(TAG, "err:" + errorMsg);
                        updating = false;
                    }
                });
            } else {
                if(finishAction != null){
                    finishAction.run();
                }
            }
        } catch (Exception e){
            Logger.error(TAG, "device info exception:" + e.getMessage());
        }
    }

    public static void fetchRedLimit(Integer cpm) {
        // Concurrent calls collapse into one. The flag is cleared when the device upload fails,
        // and in _fetchRedLimit's callbacks, for a 200 response or an error.
        if (updating) {
            return;
        }
        updating = true;
        updateDeviceInfo(new Runnable() {
            @Override
            public void run() {
                _fetchRedLimit(cpm);
            }
        });
    }
    /**
     * cpm is passed unchanged to TrackingHelper.checkSdkInit and to every retry.
     */
    private static void _fetchRedLimit(Integer cpm) {
        RedLimitApi redLimitApi = new RedLimitApi();
        redLimitApi.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                if (response.getCode() == 200) {
                    RedLimitResult result = (RedLimitResult) response.getData();
                    // Cleared before the null check so the delayed retry below gets past
                    // fetchRedLimit's guard.
                    updating = false;
                    if (result != null) {
                        redLimitResult = result;
                        // Saving the JSON lets init restore these settings on a later start before
                        // any fetch.
                        AppConfig.setRedLimit(JSONObject.toJSONString(result));

                        TrackingHelper.checkSdkInit(AppApplication.getInstance(), result, AppConfig.getVideoCount(), cpm);

                        if (redLimitResult.getInterstitial_interval() != null) {
                            InterstitialInterval.setInterval(redLimitResult.getInterstitial_interval());
                        } else {
                            InterstitialInterval.clearInterval();
                        }
                    } else {
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the retry is posted there after 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchRedLimit(cpm);
                            }
                        }, 3 * 1000);
                    }
                }
            }

            @Override
            public void onError(final Integer code, final String errorMsg) {
                // Cleared before scheduling, so the retry in 3000 ms starts a new chain, including
                // the device upload check.
                updating = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRedLimit(cpm);
                    }
                }, 3 * 1000);
            }
        });
    }
}
