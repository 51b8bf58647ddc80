/*
 * Wraps one TopOn interstitial or rewarded-video ad unit behind the HddVideo interface, relaying
 * the SDK's callbacks to a single HddVideoListener as AdInfo values built from eCPM and placement
 * id. The constructor builds the SDK object and attaches the listener. load() starts a request and
 * records its start time. The SDK's load-success or load-failure callback then clears the loading
 * flag and, if the request took two minutes or more, sends a "longtimeout" analytics event.
 * isReady and show dispatch on sub_type, the same way the constructor does.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.talbeto.common.AppApplication;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one TopOn ad unit, either an interstitial or a rewarded video, chosen by sub_type; ad
 * holds that SDK object. For any other sub_type ad stays null, isReady returns false, and load
 * and show do nothing.
 */
public class VideoWrapper implements HddVideo {
    private static final String TAG = "VideoWrapper";

    private String code;
    private String sub_type;
    /**
     * Wall-clock time in ms at the last load() call, and 0 until the first one, which lets
     * checkLoadTime skip reporting before any load has happened.
     */
    private long load_tm = 0;
    private Object ad;
    /**
     * Set by load() and cleared only by the load-success and load-failure callbacks; while it is
     * true, further load() calls return without asking the SDK again.
     */
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    /**
     * The listener is captured by the SDK listener objects built here, so every later event for
     * this ad unit goes to it; code is passed to the SDK as the placement id.
     */
    public VideoWrapper(Context context, String code, String sub_type, HddVideoListener listener) {
        this.code = code;
        this.sub_type = sub_type;

        if (Pos.AdSubType.TopOn_FullVideo.getKey().equals(this.sub_type)) {
            ad = initInterstitial(context, this.code, listener);
        }
        else if (Pos.AdSubType.TopOn_Inspire.getKey().equals(this.sub_type)) {
            ad = initInspire(context, this.code, listener);
        }
    }

    /**
     * Called from each load-success and load-failure callback. Example: a load started at
     * 1,000,000 ms and answered at 1,150,000 ms gives 150,000 ms elapsed, which passes the 120,000
     * ms threshold, and integer division reports minutes as 2.
     */
    private void checkLoadTime() {
        long curTm = System.currentTimeMillis();
        // The load_tm > 0 test keeps a callback that arrives before any load() from computing an
        // elapsed time against 0.
        if (this.load_tm > 0 && (curTm - this.load_tm) >= 2 * 60 * 1000) {
            //广告load时间超过2分钟, 上报event
            long minutes = (curTm - this.load_tm) / (60 * 1000);

            try {
                Map<String, String> param = new HashMap<>();
                param.put("code", this.code);
                param.put("minutes", String.valueOf(minutes));

                // Wrapped in try/catch so that an analytics failure is only printed and does not
                // throw out of the SDK callback that called this.
                MobclickAgent.onEvent(AppApplication.getInstance(), "longtimeout", param);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each interstitial callback onto the matching HddVideoListener method, so callers handle
     * both ad kinds through one listener.
     */
    private ATInterstitial initInterstitial(Context context, String code, HddVideoListener listener) {

        ATInterstitial interstitial = new ATInterstitial(context, code);

        interstitial.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Logger.trace(TAG, "onInterstitialAdLoaded:"+code);

                // loading is cleared before the listener runs, so a listener that calls load()
                // again from inside this callback is not turned away by the guard in load().
                loading = false;
                listener.onVideoAdLoaded();

                checkLoadTime();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError error) {
                Logger.error(TAG, "onInterstitialAdLoadFail:"+code);

                loading = false;
                listener.onVideoAdLoadFail(error);

                checkLoadTime();
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Logger.trace(TAG, "onInterstitialAdClicked:"+code);

                // AdInfo carries only the eCPM and TopOn placement id from the SDK's ATAdInfo.
                listener.onVideoAdClicked(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Logger.trace(TAG, "onInterstitialAdShow:"+code);

                listener.onVideoAdPlayStart(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Logger.trace(TAG, "onInterstitialAdClose:"+code);

                listener.onVideoAdClose(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            // Video start and end are only logged here; the interstitial path never calls
            // onVideoAdPlayEnd, unlike the rewarded path.
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Logger.trace(TAG, "onInterstitialAdVideoStart:"+code);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Logger.trace(TAG, "onInterstitialAdVideoEnd:"+code);
            }

            @Override
            public void onInterstitialAdVideoError(AdError error) {
                Logger.error(TAG, "onInterstitialAdVideoError:"+code);

                listener.onVideoAdVideoError(error);
            }
        });

        return interstitial;
    }

    /**
     * Same mapping as for the interstitial, plus play-end and reward events, which only rewarded
     * videos report.
     */
    private ATRewardVideoAd initInspire(Context context, String code, HddVideoListener listener) {
        ATRewardVideoAd ret = new ATRewardVideoAd(context, code);

        ret.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Logger.trace(TAG, "onRewardedVideoAdLoaded:"+code);

                loading = false;
                listener.onVideoAdLoaded();

                checkLoadTime();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                Logger.error(TAG, "onRewardedVideoAdFailed:"+code);

                loading = false;
                listener.onVideoAdLoadFail(error);

                checkLoadTime();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Logger.trace(TAG, "onRewardedVideoAdPlayStart:"+code);

                listener.onVideoAdPlayStart(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Logger.trace(TAG, "onRewardedVideoAdPlayEnd:"+code);

                listener.onVideoAdPlayEnd(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            // A playback failure reaches the listener as onVideoAdVideoError, the same as an
            // interstitial video error; loading is not touched because only load results change
            // it.
            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                Logger.error(TAG, "onRewardedVideoAdPlayFailed:"+code);

                listener.onVideoAdVideoError(error);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Logger.trace(TAG, "onRewardedVideoAdClosed:"+code);

                listener.onVideoAdClose(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            // onVideoAdReward is called only from here, so interstitials never report a reward.
            @Override
            public void onReward(ATAdInfo entity) {
                Logger.trace(TAG, "onReward:"+code);

                listener.onVideoAdReward(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Logger.trace(TAG, "onRewardedVideoAdPlayClicked:"+code);

                listener.onVideoAdClicked(new AdInfo(entity.getEcpm(), entity.getTopOnPlacementId()));
            }
        });

        return ret;
    }

    /**
     * Readiness comes from the SDK object. Any sub_type other than the two TopOn video kinds
     * reports false.
     */
    @Override
    public boolean isReady() {
        if (Pos.AdSubType.TopOn_FullVideo.getKey().equals(this.sub_type)) {
            return ((ATInterstitial) this.ad).isAdReady();
        }
        else if (Pos.AdSubType.TopOn_Inspire.getKey().equals(this.sub_type)) {
            return ((ATRewardVideoAd) this.ad).isAdReady();
        }
        else {
            return false;
        }
    }

    /**
     * The timestamp is taken before the SDK request so that checkLoadTime, run in the result
     * callback, measures the whole wait.
     */
    @Override
    public void load() {
        if (this.loading) {
            return;
        }

        this.loading = true;
        this.load_tm = System.currentTimeMillis();

        if (Pos.AdSubType.TopOn_FullVideo.getKey().equals(this.sub_type)) {
            ((ATInterstitial) this.ad).load();
        }
        else if (Pos.AdSubType.TopOn_Inspire.getKey().equals(this.sub_type)) {
            ((ATRewardVideoAd) this.ad).load();
        }
    }

    /**
     * show() does not check isReady itself, so callers check readiness before showing.
     */
    @Override
    public void show(Activity activity) {
        if (Pos.AdSubType.TopOn_FullVideo.getKey().equals(this.sub_type)) {
            ((ATInterstitial) this.ad).show(activity);
        }
        else if (Pos.AdSubType.TopOn_Inspire.getKey().equals(this.sub_type)) {
            ((ATRewardVideoAd) this.ad).show(activity);
        }
    }
}
