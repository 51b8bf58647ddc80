/*
 * Reports which runtime permissions from mPermissionList the app still lacks, on API 23 or higher;
 * below that, both lookups report nothing. Channels in auditChannel skip the fine-location and
 * external-storage-read permissions. getNextUnGrantedPermission also limits re-asking using
 * AppConfig's request records, while getAllUnGrantedPermission lists every ungranted permission
 * without that limit.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.talbeto.common.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static final String[] mPermissionList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    private static List<String> auditChannel = new ArrayList<>();

    static {
        auditChannel.add("90137");
        auditChannel.add("90197");
        auditChannel.add("90163");
    }

    /**
     * Returns the first ungranted permission in array order that has a getReqPermission value of 0
     * or was last requested more than two days ago, else null. Example: READ_PHONE_STATE granted,
     * WRITE_EXTERNAL_STORAGE denied with a nonzero record and a last request 49 hours ago gives
     * WRITE_EXTERNAL_STORAGE.
     */
    public static String getNextUnGrantedPermission(Context context, String channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissionList) {
                if (isAuditChannel(channel)) {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        continue;
                    }
                }
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // 2 * 24 * 3600 * 1000 is 172,800,000 ms, which fits in an int. The
                    // last-request time takes no permission argument, so one timestamp governs all
                    // permissions.
                    if (AppConfig.getReqPermission(permission) == 0 || (System.currentTimeMillis() - AppConfig.getLastReqPermissionTime()) > 2 * 24 * 3600 * 1000) {
                        return permission;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact string match against the three listed codes; a null channel gives false, since the
     * list holds no null.
     */
    public static boolean isAuditChannel(String channel) {
        return auditChannel.contains(channel);
    }

    /**
     * Never returns null: the list is empty below API 23 or when every applicable permission is
     * granted.
     */
    public static List<String> getAllUnGrantedPermission(Context context, String channel) {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissionList) {
                if (isAuditChannel(channel)) {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        continue;
                    }
                }
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
        }
        return list;
    }

}
