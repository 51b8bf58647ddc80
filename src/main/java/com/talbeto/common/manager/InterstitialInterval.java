/*
 * Polls every two seconds and, once more seconds than the static interval have passed since the
 * last ad result with no video playing, looks up the red hint complete position and shows its ad
 * through VideoAdManager. initInterval() starts polling only if setInterval() was called before
 * it, and it resets the timer. clearInterval() stops the loop at its next tick. adResult()
 * restarts the timer and ends the display session begun before the show attempt.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.os.Handler;

import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;

public class InterstitialInterval implements VideoAdManager.VideoAdInterface {

    private static final String TAG = "InterstitialInterval";
    /**
     * Seconds between ads, where null means polling is off. It is static, so every instance shares
     * it.
     */
    private static Long interval = null;
    /**
     * Time in milliseconds of the last ad result or initInterval() call, shared by every instance.
     */
    private static long last_show;
    private Activity activity;
    private Handler handler;

    public InterstitialInterval(Activity activity) {
        this.activity = activity;
    }

    private synchronized void checkShouldPlay() {
        Logger.trace(TAG, String.format("checkShouldPlay, interval[%s], last_show[%s]", interval, (System.currentTimeMillis() - last_show)/1000));
        // interval cleared: stop polling
        if (interval == null) return;
        // Elapsed time is truncated to whole seconds and must exceed the interval. With interval
        // 60, 61000 ms passes but 60999 ms (60 s) does not.
        if (!VideoAdManager.shared().isVideoPlaying() && ((System.currentTimeMillis() - last_show)/1000) > interval) {
            SystemConfigResult config = AppConfig.getSystemConfig();
            Pos pos = null;
            if (config!= null && config.getPosition() != null && config.getPosition().size() > 0) {
                pos = config.getPos(CommonConsts.AdPosition.Pos_Red_Hint_Complete.getKey());
            }

            if (pos != null) {
                // try to play
                VideoAdManager.shared().beginDisplayVideo();
                if (!pos.doAdShow(new Pos.AdShowHandler() {
                    @Override
                    public boolean show(Pos pos, AdParams params) {
                        return VideoAdManager.shared().displayVideoAd(activity, pos, params, InterstitialInterval.this);
                    }
                })) {
                    // When doAdShow() returns false, adResult() is called here so the timer resets
                    // and endDisplayVideo() pairs with the beginDisplayVideo() above.
                    adResult(pos, false, null);
                }
            }
        }

        // Reschedules itself whether or not an ad was tried, including when the position is
        // missing from the config.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkShouldPlay();
            }
        }, 2000);
    }

    @Override
    public void adResult(Pos pos, boolean success, Object opaque) {
        Logger.trace(TAG, "adResult");
        last_show = System.currentTimeMillis();
        VideoAdManager.shared().endDisplayVideo();
    }

    /**
     * Each call made while an interval is set starts its own polling chain on _handler.
     */
    public void initInterval(Handler _handler) {
        Logger.trace(TAG, "initInterval:, interval:" + interval);
        if (interval != null) {
            this.handler = _handler;
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkShouldPlay();
                }
            }, 2000);
        }

        last_show = System.currentTimeMillis();
    }

    public static void setInterval(Long _interval) {
        Logger.trace(TAG, "setInterval:" + _interval);
        interval = _interval;
    }

    public static void clearInterval() {
        Logger.trace(TAG, "clearInterval");
        interval = null;
    }
}
