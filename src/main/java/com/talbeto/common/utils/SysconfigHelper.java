/*
 * Fetches the remote system configuration, stores it through AppConfig and keeps fetching it again
 * on a timer. The updating flag stops overlapping fetches, and lastUpdateTime, in seconds,
 * enforces the stored refresh interval. Each successful or failed response schedules the next call
 * through a Handler. fetchSeq separately requests a sequence value and stores it when the response
 * code is 200.
 */
package com.talbeto.common.utils;

import android.os.Handler;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.SeqApi;
import com.talbeto.common.apis.SystemConfigApi;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;

//获取系统配置
public class SysconfigHelper {
    private final static  String TAG = SysconfigHelper.class.getSimpleName();
    /**
     * Seconds since the epoch of the last successful fetch; 0 means no fetch yet, so the first
     * call is not held back by the refresh window.
     */
    public static volatile long lastUpdateTime = 0;
    private static volatile boolean updating = false;

    public static void fetchSysConfig(final Runnable cb){
        if(updating){
            return ;
        }

        updating = true;

        // In seconds, to match lastUpdateTime and the config_refresh interval.
        final long time = System.currentTimeMillis()/1000;

        //读取最近refresh周期
        SystemConfigResult systemcfg = AppConfig.getSystemConfig();

        // A fetch is skipped while still inside the refresh window. For example, with refresh 300,
        // last 1000 and now 1200, 200 < 300, so it returns.
        if(systemcfg != null && ((time - lastUpdateTime) < systemcfg.getConfig_refresh())){
            updating = false;
            return ;
        }


        String local_version = CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
        final SystemConfigApi api = new SystemConfigApi(local_version);
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                // A non-200 response clears the flag without scheduling another fetch, so fetching
                // resumes only on a later outside call.
                updating = false;
                Logger.trace(TAG,"sysconfig ok:" );
                if (result.getCode() == 200){
                    Logger.trace(TAG,"sysconfig ok 1:");
                    final SystemConfigResult data = (SystemConfigResult)result.getData();
                    Logger.trace(TAG,"sysconfig ok save");
                    AppConfig.saveSystemCfg(data);

                    // Records the request's start time, not the response time, so the next window
                    // is measured from when this fetch began.
                    lastUpdateTime = time;
                    if(cb != null){
                        cb.run();
                    }

                    // Fetches again after config_refresh seconds. Clearing updating first lets the
                    // recursive call pass its guard, and the window check passes because at least
                    // the full interval has elapsed since time.
                    new Handler().postDelayed(()->{
                        updating = false;
                        fetchSysConfig(cb);
                    }, data.getConfig_refresh()*1000);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                Logger.error(TAG,String.format("sysconfig error, code:[%s] msg:[%s]", code, msg));
                // Retries after 10 seconds, or after 3600 for code 359. updating stays true until
                // then, so other calls return at once in the meantime.
                long delay = 10;
                if(code != null){
                    if(code == 359){
                        delay = 3600;
                    }
                }
                new Handler().postDelayed(()->{
                    updating = false;
                    fetchSysConfig(cb);
                }, delay*1000);
            }
        });

    }

    public static void fetchSeq(){
        new SeqApi().sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == 200){
                    // Cast to Integer: a 200 response must carry an Integer as its data. Errors
                    // are ignored, with no retry.
                    Integer value = (Integer)result.getData();
                    AppConfig.setSeq(value);
                }
            }

            @Override
            public void onError(Integer code, String msg) {

            }
        });
    }


}
