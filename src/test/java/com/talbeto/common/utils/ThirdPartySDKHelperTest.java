/*
 * Checks that initNoPrivacy, when the stored storage prefix differs from the configured one (v1
 * here), clears the stored config and saves the new prefix. On the next run the prefixes match, so
 * what was saved since is kept.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talbeto.common.AppPreferences;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySDKHelperTest {
    @Test
    public void aChangedStoragePrefixClearsTheStoredConfigOnce() {
        // apply updates the in-memory preferences at once, so initNoPrivacy sees v0 immediately.
        AppPreferences.getPreferences().edit().putString("storage_prefix", "v0").apply();
        AppConfig.setRealName("{\"name\":\"old\"}");
        ThirdPartySDKHelper.initNoPrivacy(RuntimeEnvironment.getApplication());
        assertNull(AppConfig.getRealName());
        assertEquals("v1", AppConfig.getStoragePrefix());

        AppConfig.setRealName("{\"name\":\"new\"}");
        ThirdPartySDKHelper.initNoPrivacy(RuntimeEnvironment.getApplication());
        assertEquals("{\"name\":\"new\"}", AppConfig.getRealName());
    }
}
