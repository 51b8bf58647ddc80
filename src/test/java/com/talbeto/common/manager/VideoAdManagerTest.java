/*
 * Tests the ad path around TopOn (ATSDK). displayVideoAd accepts only video subtypes and reports
 * each outcome through a callback. AppConfig records the first eCPM and counts the videos shown. A
 * GroupWrapper tries its code list in turn and keeps a static index per group in pendingMap. A
 * VideoWrapper whose load took two minutes or more sends a longtimeout event. ATSDK's static
 * `initialized` and `standInEcpm` fields control success, and MobclickAgent events are captured by
 * a shadow.
 */
package com.talbeto.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.TestSupport;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoAdManagerTest.ShadowMobclickAgent.class)
public class VideoAdManagerTest {
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        static final List<String> events = new ArrayList<>();

        @Implementation
        public static void onEvent(Context context, String id, Map<String, String> params) {
            events.add(id + params);
        }
    }

    private final List<String> calls = new ArrayList<>();
    /**
     * Records every listener call as the method name plus the args' toString, for example
     * onVideoAdLoadFail[2002:SDK not initialized: b3]; a call without args records just the name.
     */
    private final HddVideoListener listener = (HddVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{HddVideoListener.class}, (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))));

    private boolean display(Activity activity, String code, String subType, List<Boolean> results) {
        AdParams params = new AdParams();
        params.setCode(code);
        params.setSub_type(subType);
        // Each call uses a fresh Pos and appends the callback's success flag to results.
        return VideoAdManager.shared().displayVideoAd(activity, new Pos(), params, (pos, success, opaque) -> results.add(success));
    }

    @Test
    public void unitsShowThroughTheSdkRecordingTheFirstCpmAndTheVideos() throws Exception {
        ShadowMobclickAgent.events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        // A banner subtype is refused with false, and its callback never runs: results later holds
        // a single false.
        assertFalse(display(activity, "b_banner", Pos.AdSubType.TopOn_Banner.getKey(), results));
        TestSupport.setField(ATSDK.class, "initialized", false);
        // Without the SDK, a full-screen video is still accepted, but its callback reports
        // failure.
        assertTrue(display(activity, "b_full", Pos.AdSubType.TopOn_FullVideo.getKey(), results));
        AppLauncher.idle(20);
        assertEquals("no SDK, no ad", Arrays.asList(false), results);

        ATSDK.standInEcpm = 12.9;
        ThirdPartySDKHelper.initAd(RuntimeEnvironment.getApplication());
        display(activity, "b_full", Pos.AdSubType.TopOn_FullVideo.getKey(), results);
        AppLauncher.idle(20);
        ATSDK.standInEcpm = 30;
        display(activity, "b_reward", Pos.AdSubType.TopOn_Inspire.getKey(), results);
        AppLauncher.idle(20);
        assertEquals(Arrays.asList(false, true, true), results);
        // The test's (int) cast truncates 12.9 to 12. The later 30 does not replace the first
        // value, and two videos are counted.
        assertEquals(12, (int) AppConfig.getFirstCpm());
        assertEquals(2, AppConfig.getVideoCount());
        assertEquals("loads under two minutes send nothing", 0, ShadowMobclickAgent.events.size());
    }

    @Test
    public void aGroupFallsBackAlongItsListAndReportsTheLastFailureOnce() throws Exception {
        TestSupport.setField(ATSDK.class, "initialized", false);
        GroupWrapper group = new GroupWrapper(RuntimeEnvironment.getApplication(), "g", Pos.AdSubType.TopOn_Inspire.getKey(),
                "[\"b1\",\"b2\",\"b3\"]", listener, new Handler(Looper.getMainLooper()));
        group.load();
        AppLauncher.idle(50);
        // All three codes fail, yet only the last one, b3, is reported, and only once.
        assertEquals(Arrays.asList("onVideoAdLoadFail[2002:SDK not initialized: b3]"), calls);

        Map<?, ?> pending = (Map<?, ?>) TestSupport.field(GroupWrapper.class, "pendingMap");
        group.switchGroup(5);
        // For three codes the index is kept within 0..2: 5 is stored as 2 and -1 as 0.
        assertEquals(2, pending.get("g"));
        group.switchGroup(-1);
        assertEquals(0, pending.get("g"));

        calls.clear();
        ATSDK.init(RuntimeEnvironment.getApplication(), "id", "key");
        // With the SDK now initialised, loading from index 1 succeeds and the group is ready.
        group.switchGroup(1);
        group.load();
        AppLauncher.idle(20);
        assertEquals(Arrays.asList("onVideoAdLoaded"), calls);
        assertTrue(group.isReady());

        // the SDK reports that the loaded ad failed to play: the next load starts again
        Object unit = TestSupport.field(((List<?>) TestSupport.field(group, "obj_list")).get(1), "ad");
        ((ATRewardVideoListener) TestSupport.field(unit, "listener")).onRewardedVideoAdPlayFailed(new AdError("4001", "play failed"), null);
        group.load();
        AppLauncher.idle(20);
        // The failure is passed on as onVideoAdVideoError, and the next load succeeds again.
        assertEquals(Arrays.asList("onVideoAdLoaded", "onVideoAdVideoError[4001:play failed]", "onVideoAdLoaded"), calls);

        // a code list that is no list: the load fails
        AdParams params = new AdParams();
        params.setCode("g_bad");
        params.setSub_type(Pos.AdSubType.TopOn_Inspire.getKey());
        // A comma-separated string is not a JSON array, so displayVideoAd accepts the call but the
        // callback reports failure.
        params.setCode_list("b1,b2");
        List<Boolean> results = new ArrayList<>();
        assertTrue(VideoAdManager.shared().displayVideoAd(Robolectric.buildActivity(Activity.class).setup().get(), new Pos(), params,
                (pos, success, opaque) -> results.add(success)));
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void aLoadOfTwoMinutesSendsLongtimeout() throws Exception {
        ATSDK.init(RuntimeEnvironment.getApplication(), "id", "key");
        VideoWrapper unit = new VideoWrapper(RuntimeEnvironment.getApplication(), "b_slow", Pos.AdSubType.TopOn_FullVideo.getKey(), listener);
        unit.load();
        Field loadTime = VideoWrapper.class.getDeclaredField("load_tm");
        loadTime.setAccessible(true);
        // Setting the start 150,000 ms back makes the load finish after 2.5 minutes, which is
        // reported as minutes=2.
        loadTime.set(unit, System.currentTimeMillis() - 150_000);
        AppLauncher.idle(20);
        assertEquals(Arrays.asList("longtimeout{code=b_slow, minutes=2}"), ShadowMobclickAgent.events);
    }
}
