/*
 * Reads the phone's IMEI and falls back to "" rather than failing.
 */
package com.talbeto.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class DeviceUtils {
    /**
     * The IMEI, or "" without READ_PHONE_STATE or where the system no longer hands it out.
     */
    public static String getIMEI(Context context) {
        // Without the permission, "" is returned without touching TelephonyManager.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, including a SecurityException from the system, also gives "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
