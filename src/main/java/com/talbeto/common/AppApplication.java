/*
 * Holds the process-wide state set up when the app starts: onCreate records the instance, reads
 * the runtime config from assets, then initialises xUtils and the SDKs that need no consent. The
 * static fields are read from everywhere else, so nothing may use runtimeConfig before onCreate
 * has run.
 */
package com.talbeto.common;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.config.RuntimeConfig;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.yanzhenjie.andserver.util.IOUtils;

import org.xutils.x;

import java.io.InputStream;

public class AppApplication extends Application {
    /**
     * Settings file in the app's assets that RuntimeConfig is read from.
     */
    public static final String RUNTIME_CONFIG_FILE = "runtime_config.json";

    public static RuntimeConfig runtimeConfig;
    public static String oaid;
    public static ForegroundCallbacks.Listener foregroundCallbacksListener;

    private static AppApplication instance;
    private static String rootDir;

    public static AppApplication getInstance() {
        return instance;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // A missing or malformed config file stops the app at once, because screens and API calls
        // all read runtimeConfig.
        try (InputStream in = getAssets().open(RUNTIME_CONFIG_FILE)) {
            runtimeConfig = JSON.parseObject(IOUtils.toString(in, "UTF-8"), RuntimeConfig.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + RUNTIME_CONFIG_FILE, e);
        }

        // xUtils is set up after the config, before any BaseApi request goes through x.http().
        x.Ext.init(this);
        ThirdPartySDKHelper.initNoPrivacy(this);
    }
}
