/*
 * Static helpers for random numbers, app and device identity, starting the in-app web page and
 * storage folders. The settings getters read AppApplication.runtimeConfig on every call, so that
 * config must already be loaded.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.NewWebActivity;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final Random random = new Random();

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Both ends are included: randomInt(3, 5) calls nextInt(3), which gives 0 to 2, so the
        // result is 3 to 5. If max is less than min the bound is not positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getSoftwareVersionName(Context context) {
        // Any failure is logged and turned into "", so callers never see an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.error(TAG, "version name:" + e.getMessage());
            return "";
        }
    }

    /**
     * Opens url in NewWebActivity; see its EXTRA_* keys.
     */
    public static void newUrl(Context context, String url, String title, boolean x5, boolean needAd, boolean showBar, boolean needWeixin) {
        Intent intent = new Intent(context, NewWebActivity.class);
        intent.putExtra(NewWebActivity.EXTRA_URL, url);
        intent.putExtra(NewWebActivity.EXTRA_TITLE, title);
        intent.putExtra(NewWebActivity.EXTRA_X5, x5);
        intent.putExtra(NewWebActivity.EXTRA_NEEDAD, needAd);
        intent.putExtra(NewWebActivity.EXTRA_BAR, showBar);
        intent.putExtra(NewWebActivity.EXTRA_NEED_WEIXIN, needWeixin);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; from an activity, the page opens in that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getStorageKeyPrefix() {
        return AppApplication.runtimeConfig.getStorageKeyPrefix();
    }

    public static String getChannel() {
        return AppApplication.runtimeConfig.getChannel();
    }

    public static String getPolicyUrl() {
        return AppApplication.runtimeConfig.getPolicyUrl();
    }

    /**
     * The external storage root, or "" when it is not mounted.
     */
    public static String getExternalStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A stable id for this device, made from its Android id, maker and model.
     */
    public static String getDeviceId(Context context) {
        // The same inputs always give the same name-based UUID. A null Android id becomes the text
        // "null" in the seed, and getBytes uses the default charset.
        String seed = getAndroidId(context) + Build.MANUFACTURER + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * mkdirs also creates missing parent folders; its result is ignored, so a failure to create is
     * not reported.
     */
    public static void checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
