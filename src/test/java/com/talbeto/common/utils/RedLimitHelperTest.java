/*
 * Checks the limits fetch against a local AppServer. The device record is uploaded only once, the
 * fetched limits are stored and restored by init, and interstitial_interval is handed to
 * InterstitialInterval. The server's limit.json is rewritten between fetches, and its static
 * devices map records each upload, so later steps depend on earlier ones.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.AppApplication;
import com.talbeto.common.TestSupport;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.InterstitialInterval;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RedLimitHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the private static updating flag, turning any reflection failure into a test failure.
     */
    private static boolean updating() {
        try {
            return (Boolean) TestSupport.field(RedLimitHelper.class, "updating");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void uploadsTheDeviceOnceThenKeepsTheLimitsAndTheInterval() throws Exception {
        // a failed device upload leaves the next fetch free to run
        AppApplication.runtimeConfig.apiUrl = "http://127.0.0.1:1/api";
        // Nothing listens on loopback port 1, so this fetch fails: the limits stay null and
        // updating is cleared.
        RedLimitHelper.fetchRedLimit(null);
        TestSupport.await(() -> !updating());
        assertNull(RedLimitHelper.redLimitResult);

        // Rewriting limit.json in this folder changes the server's next answer, as the second
        // fetch below shows.
        File settings = TestSupport.settings(tmp.newFolder(), "limit.json", "{\"person_check\":true,\"interstitial_interval\":45}");
        HttpServer server = TestSupport.startServer(settings, tmp.newFolder());
        try {
            Map<?, ?> devices = (Map<?, ?>) TestSupport.field(AppServer.class, "devices");
            RedLimitHelper.fetchRedLimit(null);
            TestSupport.await(() -> RedLimitHelper.redLimitResult != null);
            // The first fetch uploads one device, records that in AppConfig, and passes interval
            // 45 on to InterstitialInterval as a long.
            assertEquals(1, devices.size());
            assertTrue(AppConfig.getDeviceInfo());
            assertEquals(45L, TestSupport.field(InterstitialInterval.class, "interval"));

            // Cleared so that a second upload would show up. With interstitial_interval absent,
            // the interval goes back to null.
            devices.clear();
            TestSupport.settings(settings, "limit.json", "{\"person_check\":false}");
            RedLimitHelper.fetchRedLimit(null);
            TestSupport.await(() -> !RedLimitHelper.redLimitResult.getPerson_check());
            assertEquals("uploaded once only", 0, devices.size());
            assertNull(TestSupport.field(InterstitialInterval.class, "interval"));

            // a new process restores what the last fetch stored
            RedLimitHelper.redLimitResult = null;
            // init rebuilds redLimitResult from the stored JSON, which is the last answer exactly
            // as received.
            RedLimitHelper.init();
            assertEquals(false, RedLimitHelper.redLimitResult.getPerson_check());
            assertEquals(AppConfig.getRedLimit(), "{\"person_check\":false}");
        } finally {
            server.stop(0);
        }
    }
}
