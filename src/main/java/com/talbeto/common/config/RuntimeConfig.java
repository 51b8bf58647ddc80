package com.talbeto.common.config;

import android.graphics.Color;

import com.talbeto.common.CommonConsts;

/**
 * The app's build-time settings, read by fastjson from the assets file named by
 * AppApplication.RUNTIME_CONFIG_FILE; each public field is one key of that file.
 */
public class RuntimeConfig {
    public String gtype;
    public boolean debug;
    public boolean showLoading;
    public boolean fullScreen;
    /**
     * MMKV's native library loads on a device only; the settings file keeps it off.
     */
    public boolean userMMKV;
    /**
     * Layout resource of BootActivity; null means the built-in boot layout.
     */
    public Integer layoutActivityBoot;
    public String newWebTitleBarColor;
    public String tenjinKey;
    public String toponId;
    public String toponKey;
    public String weiXin_Appid;
    public String weiXin_Appkey;
    public String sina_Appid;
    public String sina_Appkey;
    public String qq_Appid;
    public String qq_Appkey;
    public String application_id;
    public String umengAppKey;
    public String upushMessageSecret;
    /**
     * Version of the web files shipped with the app.
     */
    public String webver;
    public String apiUrl;
    /**
     * Where WebUpdateService asks for newer web files; empty turns the update off.
     */
    public String webVerUrl;
    public String mainUrl;
    public String policyUrl;
    public String channel;
    public String storageKeyPrefix;

    public String getGtype() {
        return gtype;
    }

    public boolean getDebug() {
        return debug;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public boolean getUserMMKV() {
        return userMMKV;
    }

    public Integer getLayoutActivityBoot() {
        return layoutActivityBoot != null ? layoutActivityBoot : CommonConsts.LAYOUT_activity_boot;
    }

    public int getNewWebTitleBarColor() {
        return Color.parseColor(newWebTitleBarColor);
    }

    public String getTenjinKey() {
        return tenjinKey;
    }

    public String getToponId() {
        return toponId;
    }

    public String getToponKey() {
        return toponKey;
    }

    public String getWeiXin_Appid() {
        return weiXin_Appid;
    }

    public String getWeiXin_Appkey() {
        return weiXin_Appkey;
    }

    public String getSina_Appid() {
        return sina_Appid;
    }

    public String getSina_Appkey() {
        return sina_Appkey;
    }

    public String getQQ_Appid() {
        return qq_Appid;
    }

    public String getQQ_Appkey() {
        return qq_Appkey;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getUpushMessageSecret() {
        return upushMessageSecret;
    }

    public String getWebver() {
        return webver;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getWebVerUrl() {
        return webVerUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getStorageKeyPrefix() {
        return storageKeyPrefix;
    }
}
