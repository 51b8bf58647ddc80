/*
 * Runs the app start end to end under Robolectric against a local test server. It covers the
 * splash screen, the opening of the main page, and the wait for the background settings requests
 * to finish.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.RedLimitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherInitsTheSdksFetchesTheSettingsAndOpensTheMainPage() throws Exception {
        // The server starts first so the config's API and web-version URLs point at its port;
        // finally stops it even when an assertion fails.
        HttpServer server = TestSupport.startServer();
        try {
            AppLauncher.signApp();
            // All listed permissions are granted so the splash screen goes straight on instead of
            // asking for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.mPermissionList);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertNotNull("ThirdPartySDKHelper.init set the web root", AppApplication.getRootDir());
            // The splash screen finishes itself after starting WebViewActivity, which is checked
            // through the next started intent.
            assertTrue(splash.isFinishing());
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

            // The web page is built from the exact intent the splash screen sent, so its extras
            // are what the app really passes.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            assertEquals(AppApplication.runtimeConfig.getMainUrl(), shadowOf(AppLauncher.pageView(web)).getLastLoadedUrl());
            // The settings, red-limit and sequence requests finish asynchronously, so the test
            // runs the looper until all three have results or ten seconds pass.
            TestSupport.await(() -> AppConfig.getSystemConfig() != null && RedLimitHelper.redLimitResult != null && AppConfig.getSeq() > 0);
        } finally {
            server.stop(0);
        }
    }
}
