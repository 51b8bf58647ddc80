/*
 * Launch screen: onCreate starts the SDKs and asks permissions one at a time, each answer leading
 * to the next request. When PermissionHelper returns none, goOn starts the fetches for the red
 * limit, system config and seq, opens WebViewActivity on the config's main URL and closes itself.
 */
package com.talbeto.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SysconfigHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;

/**
 * Launcher: starts the SDKs, asks the permissions one at a time, fetches the server's settings and
 * opens the main page.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");

        ThirdPartySDKHelper.init(this);
        requestNextPermission();
    }

    /**
     * Asks the next permission PermissionHelper allows, recording when, or goes on when there is none.
     */
    private void requestNextPermission() {
        // Before asking, the time is stored both under this permission and as the latest ask;
        // these are what AppConfig.getReqPermission and getLastReqPermissionTime return later.
        String permission = PermissionHelper.getNextUnGrantedPermission(this, CommonUtils.getChannel());
        if (permission == null) {
            goOn();
            return;
        }
        long now = System.currentTimeMillis();
        AppConfig.setReqPermission(permission, now);
        AppConfig.setLastReqPermissionTime(now);
        // One permission per request; its answer comes back in onRequestPermissionsResult with
        // REQUEST_PERMISSION.
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // The next request follows whatever the answer was, granted or denied.
            requestNextPermission();
        }
    }

    private void goOn() {
        RedLimitHelper.init();
        // The stored first eCPM is passed along, or null when no ad has been recorded yet.
        RedLimitHelper.fetchRedLimit(AppConfig.getFirstCpm());
        SysconfigHelper.fetchSysConfig(null);
        SysconfigHelper.fetchSeq();

        Intent intent = new Intent(this, WebViewActivity.class);
        // MAIN_URL carries the page WebViewActivity opens.
        intent.putExtra(WebViewActivity.MAIN_URL, AppApplication.runtimeConfig.getMainUrl());
        startActivity(intent);
        // finish takes the splash off the back stack, so going back from the main page does not
        // return here; the transition set right after applies to this switch.
        finish();
        overridePendingTransition(CommonConsts.ANIM_start_activity_enter, CommonConsts.ANIM_start_activity_exit);
    }
}
