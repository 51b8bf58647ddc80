/*
 * Tests InterstitialInterval, which repeatedly checks on the main Handler whether the static
 * `last_show` time is older than the interval. When it is, it plays an ad, which raises
 * AppConfig's video count, and restarts `last_show`. clearInterval stops further checks. The saved
 * system config and initAd must come first, so the played ad has something to show through.
 */
package com.talbeto.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.TestSupport;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.ThirdPartySDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialIntervalTest {
    @Test
    public void playsThePositionOnceTheIntervalPassedUntilCleared() throws Exception {
        AppConfig.saveSystemCfg(JSON.parseObject(Files.readAllBytes(new File("stubs/server/sysconfig.json").toPath()), SystemConfigResult.class));
        ThirdPartySDKHelper.initAd(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 60 here means 60 seconds, as the 61,000 ms offset below shows.
        InterstitialInterval.setInterval(60L);
        new InterstitialInterval(activity).initInterval(new Handler(Looper.getMainLooper()));

        // `last_show` is recent, so idling 2100 ms plays nothing.
        AppLauncher.idle(2100);
        assertEquals("the interval has not passed", 0, AppConfig.getVideoCount());

        long past = System.currentTimeMillis() - 61_000;
        // 61,000 ms back is one second past the 60-second interval, so the next check plays.
        TestSupport.setField(InterstitialInterval.class, "last_show", past);
        AppLauncher.idle(2100);
        assertEquals(1, AppConfig.getVideoCount());
        assertTrue("the result restarts the timer", (long) TestSupport.field(InterstitialInterval.class, "last_show") > past);
        // The playback finished within the idle, so no video is still marked as playing.
        assertFalse(VideoAdManager.shared().isVideoPlaying());

        InterstitialInterval.clearInterval();
        TestSupport.setField(InterstitialInterval.class, "last_show", past);
        // `last_show` is overdue again, yet after clearInterval four seconds of idling add no
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, AppConfig.getVideoCount());
    }
}
