/*
 * Checks how PermissionHelper picks which permissions to ask for, by channel code. With nothing
 * granted, channel 90001 lists four permissions in a fixed order, while channel 90137 lists only
 * the first two. getNextUnGrantedPermission passes over a permission that was asked for recently.
 * It offers that permission again once the stored last-request time is more than two days old. The
 * test follows one timeline in which SplashActivity, shadow grants and AppConfig timestamps change
 * the answer step by step.
 */
package com.talbeto.common.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.talbeto.common.AppLauncher;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void asksInOrderSkipsWhatAuditChannelsMayNotAskAndAsksAgainAfterTwoDays() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is granted yet, so channel 90001 gets all four, starting with phone state.
        assertEquals(List.of(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION),
                PermissionHelper.getAllUnGrantedPermission(app, "90001"));
        // The same check for channel 90137 leaves out read storage and fine location.
        assertEquals(List.of(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), PermissionHelper.getAllUnGrantedPermission(app, "90137"));

        assertEquals(READ_PHONE_STATE, PermissionHelper.getNextUnGrantedPermission(app, "90001"));

        // the launcher asks the first one and records when
        AppLauncher.signApp();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Phone state now counts as recently asked, so the helper moves on to write storage.
        assertEquals(WRITE_EXTERNAL_STORAGE, PermissionHelper.getNextUnGrantedPermission(app, "90001"));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Storage is granted and location is marked as requested now, so no ungranted permission
        // is left to ask right away.
        AppConfig.setReqPermission(ACCESS_FINE_LOCATION, System.currentTimeMillis());
        assertNull(PermissionHelper.getNextUnGrantedPermission(app, "90001"));

        // 2 * 24 * 3600 * 1000 + 1000 = 172,801,000 ms before now, one second past the two-day
        // window, so phone state may be asked again.
        AppConfig.setLastReqPermissionTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 1000);
        assertEquals(READ_PHONE_STATE, PermissionHelper.getNextUnGrantedPermission(app, "90137"));
        // Once all four are granted, both the next permission and the full list come back empty.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
        assertNull(PermissionHelper.getNextUnGrantedPermission(app, "90001"));
        assertEquals(List.of(), PermissionHelper.getAllUnGrantedPermission(app, "90001"));
    }
}
