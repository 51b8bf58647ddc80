/*
 * Initializes storage and third-party SDKs in two phases. initNoPrivacy sets up preferences and
 * MMKV, then wipes local config when the storage key prefix changes. init then runs once and sets
 * up logging, the web resource directory, the X5 web engine and WeChat. Only in the main process
 * does it also set up analytics and sharing, ads and foreground tracking. Static fields hold the
 * MMKV root, the X5 load result and the X5 start timestamp shared with its callbacks.
 */
package com.talbeto.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.VideoAdManager;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.web.FakeWebServer;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.socialize.PlatformConfig;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartySDKHelper {
    private static final String TAG = ThirdPartySDKHelper.class.getSimpleName();

    //初始化mmkvPath
    private static volatile String mmkv_dir = null;

    //没有权限打开
    public static void initNoPrivacy(Context context){
        // Sets up both storage backends before the AppConfig calls below.
        initPref(context);
        initMMKV(context);

        //当key前缀发生变化，重置一下之前的数据
        if(!StringUtils.isEmpty(CommonUtils.getStorageKeyPrefix())){
            String old = AppConfig.getStoragePrefix();
            if(!CommonUtils.getStorageKeyPrefix().equals(old)){
                AppConfig.clearLocalConfig();
                AppConfig.saveStoragePrefix();
            }
        }
    }

    private static void initPref(Context context){
         AppPreferences.initPreferences(context);
    }


    //权限打开后初始化sdk
    private static boolean inited = false;
    public static void init(Context context) {
        // One-shot: the flag is set before any step runs, so repeated calls return at once even if
        // an earlier step threw.
        if(inited){
            return ;
        }
        inited = true;

        //初始化日志
        Logger.init();

        //初始化公共web资源目录
        initExternWebPath(context);

        //x5
        initX5(context);

        //weixin
        initWeixin(context);

        // Secondary processes get only logging, the web path, X5 and WeChat; analytics, ads and
        // lifecycle callbacks run only in the main process.
        if(UMUtils.isMainProgress(context)){
            //友盟
            initUMShare(context);

            //初始化广告SDK
            initAd(context);

            //初始化activity生命周期回调
            initActivityLifeCycleCallback();
        }
    }

    //初始化mmkv
    public static void initMMKV(Context context){
        // Initializes once per process, and only when runtime config enables MMKV; a non-null
        // mmkv_dir serves as the done flag.
        if(AppApplication.runtimeConfig.getUserMMKV() && mmkv_dir == null){
            mmkv_dir = MMKV.initialize(context);
            Log.e(TAG, "mmkv root: " + mmkv_dir);
        }
    }


    //初始化广告sdk
    public static void initAd(Context context){

        // App id and key come from runtimeConfig; debug builds also turn on the SDK's network
        // logging.
        ATSDK.init(context,AppApplication.runtimeConfig.getToponId(),AppApplication.runtimeConfig.getToponKey());

        if(AppApplication.runtimeConfig.getDebug()){
            ATSDK.setNetworkLogDebug(true);
        }

        //android 9
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Since Android 9 a WebView data directory cannot be shared between processes, so a
            // non-main process uses its own name as a suffix. Exceptions, such as when WebView was
            // already used in this process, are ignored.
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception e) {
                }
            }
        }

        String channel = CommonUtils.getChannel();
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        ATSDK.initCustomMap(map);

        if(channel != null && channel.startsWith("91")){
        }


        // A no-argument Handler binds to the calling thread's Looper, so initAd must run on a
        // thread that has one, such as the main thread.
        VideoAdManager.shared().setHandler(new Handler());
    }



    //初始化第三方分享SDK
    private static void initUMSharePlatformSDK(){
        // Each platform is configured only when its app id is non-empty. For all three, the file
        // provider authority is the application id plus ".fileprovider".
        Tencent.setIsPermissionGranted(true);

        //微信 appid appsecret
        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getWeiXin_Appid())) {
            PlatformConfig.setWeixin(AppApplication.runtimeConfig.getWeiXin_Appid(), AppApplication.runtimeConfig.getWeiXin_Appkey());
            PlatformConfig.setWXFileProvider(AppApplication.runtimeConfig.getApplication_id()+".fileprovider");
        }

        //新浪微博 (第三个参数为回调地址)
        if (!TextUtils.isEmpty(AppApplication.runtimeConfig.getSina_Appid())) {
            PlatformConfig.setSinaWeibo(AppApplication.runtimeConfig.getSina_Appid(), AppApplication.runtimeConfig.getSina_Appkey(), "http://sns.whalecloud.com");
            PlatformConfig.setSinaFileProvider(AppApplication.runtimeConfig.getApplication_id()+".fileprovider");
        }

        //QQ
        if(!TextUtils.isEmpty(AppApplication.runtimeConfig.getQQ_Appid())){
            PlatformConfig.setQQZone(AppApplication.runtimeConfig.getQQ_Appid(), AppApplication.runtimeConfig.getQQ_Appkey());
            PlatformConfig.setQQFileProvider(AppApplication.runtimeConfig.getApplication_id()+".fileprovider");
        }
    }


    //初始化友盟
    private static void initUMShare(final Context context){

        if(AppApplication.runtimeConfig.getDebug()){
            UMConfigure.setLogEnabled(true);
        }

        {
            // UMConfigure.init and the share platform setup run on a new thread, so they may
            // finish after initUMShare returns; the channel and signature work below does not wait
            // for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UMConfigure.init(context,AppApplication.runtimeConfig.getUmengAppKey(), AnalyticsConfig.getChannel(context), 1,AppApplication.runtimeConfig.getUpushMessageSecret());
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                    MobclickAgent.setCatchUncaughtExceptions(true);

                    initUMSharePlatformSDK();
                }
            }).start();


        }


        // Saves the channel from CommonUtils, which may differ from the one AnalyticsConfig passes
        // to UMConfigure above.
        AppConfig.setChannel(CommonUtils.getChannel());

        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        Signature[] signatures=null;

        String PKG = AppApplication.runtimeConfig.getApplication_id();
        Logger.error(TAG, "-=====================================================================");

        try {
            // Looks up the configured application id rather than the context's package name. A
            // missing package is only logged, and the signature log is then skipped.
            packageInfo = mPackageManager.getPackageInfo(PKG, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                Logger.error(TAG,  "信息为 null, 包名 = " + PKG);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "包名没有找到...");
        }
        if (packageInfo != null) {
            signatures = packageInfo.signatures;
            // Logs the MD5 of the first signing certificate's bytes.
            Logger.error(TAG, "======包签名3:"+ MyMd5.encryptionMD5(signatures[0].toByteArray()));

        }
    }

    //初始化微信
    public static void initWeixin(Context context){
        WeixinHelper.initWeixin(context);
    }

    //初始化外部web目录
    private static void initExternWebPath(Context context){

        // The root directory is set once per process; later calls return before touching storage
        // or starting the scanner and the update service.
        if( AppApplication.getRootDir() != null ){
            return;
        }
        File externalDir = context.getExternalFilesDir(null);
        String dirPath = externalDir == null ? null : externalDir.getAbsolutePath();

        if( dirPath==null){
            //没有外部目录,使用内部文件目录
            AppApplication.setRootDir( context.getFilesDir().getAbsolutePath());
        }else{
            AppApplication.setRootDir( dirPath );
        }

        AppApplication.setRootDir( context.getFilesDir().getAbsolutePath());

        // The final root is a hidden ".hdd_" folder named after gtype, under the path set just
        // before; for gtype g this is <filesDir>/.hdd_g.
        AppApplication.setRootDir(String.format("%s/.hdd_%s", AppApplication.getRootDir(), AppApplication.runtimeConfig.getGtype()));

        File file = new File(AppApplication.getRootDir());
        // A plain file at that path would block creating the folder, so it is deleted first.
        if(file.exists() && file.isFile()){
            file.delete();
        }

        // The folder exists before the scan thread below starts.
        IOUtils.createFolder(file);

        //启动web索引
        new Thread(new Runnable() {
            @Override
            public void run() {

                //搜索目录，得到file_dict
                FakeWebServer.tryScanFile();
            }
        }).start();


        // The update service starts only when a web version URL is configured.
        if( !TextUtils.isEmpty(ApiUtils.getWebVerUrl())) {
            //定时下载新的web
            context.startService(new Intent(context, WebUpdateService.class));
        }

    }



    //初始话腾讯x5内核
    public static volatile  boolean isX5Finish;
    /**
     * The TBS settings map is applied before initX5Environment is called below.
     */
    public static void initX5(Context context){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        Logger.error(TAG, "x5 version:"+QbSdk.getTbsVersion(context));

        //初始化回调
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            //x5内核初始化完成的回调，为true表示x5内核加载成功
            @Override
            public void onViewInitFinished(boolean isX5) {
                // false until this callback fires, and also when the X5 core fails to load.
                isX5Finish = isX5;
                Logger.error(TAG, "x5 view finished cost:" + (System.currentTimeMillis() - start));
            }

            @Override
            public void onCoreInitFinished() {
                Logger.error(TAG, "x5 core finished cost:" + (System.currentTimeMillis() - start));
            }
        };

        // Set before initX5Environment so that both callbacks measure elapsed milliseconds from
        // this point.
        start = System.currentTimeMillis();
        QbSdk.initX5Environment(context, cb);
        // Allows the X5 core to be downloaded over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);

    }

    private static Long start;

    /**
     * Finds this process by pid among the running processes. Returns null when the list is
     * unavailable, no entry matches or the lookup throws.
     */
    private static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return null;
            }

            for (ActivityManager.RunningAppProcessInfo proInfo : runningAppProcesses) {
                if (proInfo.pid == android.os.Process.myPid()) {
                    if (proInfo.processName != null) {
                         return proInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //初始化activity生命周期回调（用于interstitial或者splash广告）
    private static void initActivityLifeCycleCallback(){

        // Forwards foreground and background changes to
        // AppApplication.foregroundCallbacksListener. The listener is read on each event, so it
        // can be set or replaced later, and a null listener drops the event.
        ForegroundCallbacks.init(AppApplication.getInstance());

        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {

                if(AppApplication.foregroundCallbacksListener != null){
                    AppApplication.foregroundCallbacksListener.onBecameForeground();
                }

            }

            @Override
            public void onBecameBackground() {
                if(AppApplication.foregroundCallbacksListener != null){
                    AppApplication.foregroundCallbacksListener.onBecameBackground();
                }

            }
        });

    }


}
