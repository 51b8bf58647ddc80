/*
 * Stand-in for the Tencent QQ SDK, which is not served here: it keeps the privacy grant.
 */
package com.tencent.tauth;

public class Tencent {
    public static volatile boolean permissionGranted = false;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
