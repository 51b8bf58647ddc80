/*
 * Static accessors over the AppPreferences file, one key per setting. Objects are kept as JSON
 * strings, counts and times as int or long, and a missing key reads as null, 0 or false depending
 * on the getter. Every write uses apply; AppPreferences.initPreferences must have run first.
 */
package com.talbeto.common.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.utils.CommonUtils;

/**
 * Everything the app keeps between starts, stored in AppPreferences.
 */
public class AppConfig {
    private static final String KEY_UID = "uid";
    private static final String KEY_SYSTEM_CONFIG = "system_config";
    private static final String KEY_REAL_NAME = "real_name";
    private static final String KEY_SEQ = "seq";
    private static final String KEY_RED_LIMIT = "red_limit";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ACTIVE_TIME = "active_time";
    private static final String KEY_STORAGE_PREFIX = "storage_prefix";
    private static final String KEY_VIDEO_COUNT = "video_count";
    private static final String KEY_FIRST_CPM = "first_cpm";
    /**
     * Prefix only: the permission name is appended, e.g. "req_permission_" plus
     * "android.permission.CAMERA", giving one key per permission.
     */
    private static final String KEY_REQ_PERMISSION = "req_permission_";
    private static final String KEY_LAST_REQ_PERMISSION_TIME = "last_req_permission_time";

    private static SharedPreferences prefs() {
        return AppPreferences.getPreferences();
    }

    private static String getString(String key) {
        // null when the key was never set.
        return prefs().getString(key, null);
    }

    private static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    private static long getLong(String key) {
        // 0 for an unset key, so a never-set uid or time reads as 0.
        return prefs().getLong(key, 0);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getUid() {
        return getLong(KEY_UID);
    }

    /**
     * Parsed anew on each call, so a caller may change the result without touching the stored one.
     */
    public static SystemConfigResult getSystemConfig() {
        String json = getString(KEY_SYSTEM_CONFIG);
        // A missing or empty string gives null instead of being parsed.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, SystemConfigResult.class);
    }

    public static void saveSystemCfg(SystemConfigResult config) {
        // Written with fastjson's field names, the same ones getSystemConfig parses back.
        putString(KEY_SYSTEM_CONFIG, JSON.toJSONString(config));
    }

    public static String getRealName() {
        return getString(KEY_REAL_NAME);
    }

    public static void setRealName(String json) {
        putString(KEY_REAL_NAME, json);
    }

    public static int getSeq() {
        return prefs().getInt(KEY_SEQ, 0);
    }

    public static void setSeq(Integer seq) {
        // seq is unboxed here, so a null argument throws a NullPointerException.
        prefs().edit().putInt(KEY_SEQ, seq).apply();
    }

    public static String getRedLimit() {
        return getString(KEY_RED_LIMIT);
    }

    public static void setRedLimit(String json) {
        putString(KEY_RED_LIMIT, json);
    }

    public static boolean getDeviceInfo() {
        return prefs().getBoolean(KEY_DEVICE_INFO, false);
    }

    public static void setDeviceInfo() {
        // Only ever sets the flag to true; nothing here clears it except clearLocalConfig.
        prefs().edit().putBoolean(KEY_DEVICE_INFO, true).apply();
    }

    public static void setChannel(String channel) {
        putString(KEY_CHANNEL, channel);
    }

    public static String getActiveTime() {
        return getString(KEY_ACTIVE_TIME);
    }

    public static void setActiveTime(String time) {
        putString(KEY_ACTIVE_TIME, time);
    }

    public static String getStoragePrefix() {
        return getString(KEY_STORAGE_PREFIX);
    }

    public static void saveStoragePrefix() {
        // Stores the prefix as it is now, so getStoragePrefix later returns that value even if the
        // current prefix changes.
        putString(KEY_STORAGE_PREFIX, CommonUtils.getStorageKeyPrefix());
    }

    public static void clearLocalConfig() {
        // Removes every key in the file, including the uid, permission times and the stored
        // configs.
        prefs().edit().clear().apply();
    }

    public static int getVideoCount() {
        return prefs().getInt(KEY_VIDEO_COUNT, 0);
    }

    public static void addVideoCount() {
        // Counts up from 0: the first call stores 1.
        prefs().edit().putInt(KEY_VIDEO_COUNT, getVideoCount() + 1).apply();
    }

    /**
     * The floored eCPM of the first ad shown, or null before any.
     */
    public static Integer getFirstCpm() {
        // contains tells an unset key apart from a stored 0, so null means no first eCPM was ever
        // recorded.
        return prefs().contains(KEY_FIRST_CPM) ? prefs().getInt(KEY_FIRST_CPM, 0) : null;
    }

    public static void setFirstCpm(int cpm) {
        prefs().edit().putInt(KEY_FIRST_CPM, cpm).apply();
    }

    /**
     * When the permission was last asked for, in milliseconds; 0 if never.
     */
    public static long getReqPermission(String permission) {
        return getLong(KEY_REQ_PERMISSION + permission);
    }

    public static void setReqPermission(String permission, long time) {
        putLong(KEY_REQ_PERMISSION + permission, time);
    }

    public static long getLastReqPermissionTime() {
        return getLong(KEY_LAST_REQ_PERMISSION_TIME);
    }

    public static void setLastReqPermissionTime(long time) {
        // The time of the latest ask over all permissions; SplashActivity sets it together with
        // that permission's own key.
        putLong(KEY_LAST_REQ_PERMISSION_TIME, time);
    }
}
