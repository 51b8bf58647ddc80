/*
 * Runs the system-config fetch against a local AppServer whose folder starts empty. The first
 * request errors, and a retry succeeds once sysconfig.json appears. A call inside the refresh
 * window does nothing, the scheduled refresh picks up an edited file, and each seq fetch stores
 * the next counter. The main looper is advanced by hand, so the order of file edits and idle calls
 * decides which request runs.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.TestSupport;
import com.talbeto.common.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SysconfigHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesTheConfigAfterRetryingAnErrorRefreshesItAndStoresTheSeq() throws Exception {
        File settings = tmp.newFolder();
        HttpServer server = TestSupport.startServer(settings, tmp.newFolder());
        try {
            AtomicInteger calls = new AtomicInteger();
            // The callback counts successful saves; after the error it has not run and no config
            // is stored.
            SysconfigHelper.fetchSysConfig(calls::incrementAndGet);
            AppLauncher.idle(1000);
            assertNull("the server had no config: an error", AppConfig.getSystemConfig());
            assertEquals(0, calls.get());

            Files.copy(new File("stubs/server/sysconfig.json").toPath(), new File(settings, "sysconfig.json").toPath());
            // Ten seconds of looper time let the retry run, and it now finds the copied config.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestSupport.await(() -> calls.get() == 1);
            assertEquals(300, AppConfig.getSystemConfig().getConfig_refresh());
            assertEquals("N_FULLVIDEO", AppConfig.getSystemConfig().getPos(CommonConsts.AdPosition.Pos_Red_Hint_Complete.getKey()).getAdconfig().get(0).getSub_type());

            // inside the refresh window a call fetches nothing
            SysconfigHelper.fetchSysConfig(calls::incrementAndGet);
            AppLauncher.idle(500);
            assertEquals(1, calls.get());

            // the scheduled refresh, config_refresh seconds after the last fetch, fetches again
            File config = new File(settings, "sysconfig.json");
            // Changes weight 3 to 19 so the refreshed config can be told apart from the old one.
            Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"weight\": 3", "\"weight\": 19"));
            // Waits until the first half of a wall-clock second so the whole-second arithmetic
            // below cannot slip past a boundary.
            while (System.currentTimeMillis() % 1000 > 500) {
                Thread.sleep(10);
            }
            // Backdates the last fetch by config_refresh (300 s), so the refresh falls due within
            // the 300 s of looper time below.
            SysconfigHelper.lastUpdateTime = System.currentTimeMillis() / 1000 - 300;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
            TestSupport.await(() -> calls.get() == 2);
            assertEquals(19, AppConfig.getSystemConfig().getPos(CommonConsts.AdPosition.Pos_Red_Hint_Complete.getKey()).getAdconfig().get(0).getWeight());

            // Each seq request returns the next counter: 1 after the first, 2 after the second.
            SysconfigHelper.fetchSeq();
            TestSupport.await(() -> AppConfig.getSeq() == 1);
            SysconfigHelper.fetchSeq();
            TestSupport.await(() -> AppConfig.getSeq() == 2);
        } finally {
            server.stop(0);
        }
    }
}
