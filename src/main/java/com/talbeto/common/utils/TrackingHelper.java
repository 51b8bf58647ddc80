/*
 * Starts the Tenjin SDK once the user meets activation rules and then forwards named events to it.
 * checkSdkInit checks the first-CPM and login-count gates from RedLimitResult before the first
 * activation. It then connects, sets inited and records an active time. Once an active time is
 * saved, later processes skip the gates. The event methods and tenjinOnResume only log until
 * inited is true.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.AdInfo;
import com.tenjin.android.TenjinSDK;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TrackingHelper {

    /**
     * Set only by checkSdkInit; the event methods use it whenever inited is true.
     */
    private static TenjinSDK instance;

    private final static String TAG = TrackingHelper.class.getSimpleName();

    private static boolean inited = false;

    private static String register_time;

    /**
     * 检查sdk初始化, 并设置激活时间
     */
    public static void checkSdkInit(final Context context, RedLimitResult dconf, int count, Integer total_coin){
        if(inited){
            return ;
        }

        Integer first_cpm = AppConfig.getFirstCpm();
        // The gates apply only before the first activation. With an active time saved, the SDK
        // connects on the first call in each process.
        if(TextUtils.isEmpty(AppConfig.getActiveTime())){

            if(dconf==null){
                return ;
            }

            // A non-empty first_cpm needs a stored first CPM at or above its floor. Example:
            // "12.7" floors to 12, so a stored 11 returns while 12 or more continues. A missing
            // stored value or an unparsable threshold also returns.
            if(!TextUtils.isEmpty(dconf.getFirst_cpm())){
                //是否满足cpm触发条件
                if(first_cpm == null){
                    return ;
                }

                Integer dcpm = null;
                try {
                    dcpm = new BigDecimal(dconf.getFirst_cpm()).setScale(0, RoundingMode.FLOOR).intValue();
                }catch (Exception e){

                }
                if( dcpm == null || first_cpm < dcpm){
                    return ;
                }
            }

            //满足登陆次数
            if (dconf.getActive_count() != null && dconf.getActive_count() != 0) {
                if(count < dconf.getActive_count()) {
                    return ;
                }
            }
        }

        instance = TenjinSDK.getInstance(context, AppApplication.runtimeConfig.getTenjinKey());
        instance.setAppStore(TenjinSDK.AppStoreType.other);
        instance.setCustomerUserId(String.valueOf(AppConfig.getUid()));
        instance.connect();

        // The flag and active time are set only after connect. The active time is in milliseconds
        // and is overwritten on each process's first successful call.
        inited = true;

        AppConfig.setActiveTime(String.valueOf( System.currentTimeMillis()));

        Logger.error(TAG, "sdk inited");
    }

    /**
     * resume时继续
     */
    public static void tenjinOnResume(Context context){

        if(!inited){
            return ;
        }

        // Fetches the SDK instance again rather than using the stored one, and reconnects with the
        // current uid.
        TenjinSDK instance = TenjinSDK.getInstance(context, AppApplication.runtimeConfig.getTenjinKey());
        instance.setAppStore(TenjinSDK.AppStoreType.other);
        instance.setCustomerUserId(String.valueOf(AppConfig.getUid()));
        instance.connect();
    }

    /**
     * 触发注册事件
     */
    public static void triggerRegister(){
        if(inited){
            instance.eventWithName("register");
            Logger.trace(TAG, "send register event");
        }else{
            Logger.error(TAG, "sdk not inited");
        }
    }

    /**
     * 触发登陆事件
     */
    public static void triggerLogin(){
        if(inited){
            instance.eventWithName("login");
            Logger.trace(TAG, "send login event");
        }else{
            Logger.error(TAG, "sdk not inited");
        }
    }

    /**
     * 触发事件
     */
    public static void triggerEvent(String event_name, int event_value){
        if(inited){
            instance.eventWithNameAndValue(event_name, event_value);
            Logger.trace(TAG, "send event:" + event_name);
        }else{
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerEvent(String event_name, String event_value){
        if(inited){
            instance.eventWithNameAndValue(event_name, event_value);
            Logger.trace(TAG, "send event:" + event_name);
        }else{
            Logger.error(TAG, "sdk not inited");
        }

    }

    public static void triggerEvent(String event_name){
        if(inited){
            instance.eventWithName(event_name);
            Logger.trace(TAG, "send event:" + event_name);
        }else{
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerSpecialEvent(AdInfo ad){
    }
}
