/*
 * Shows full-screen video ads on request. displayVideoAd accepts only the TopOn full-screen and
 * rewarded sub_types. It builds one HddVideo per code on first use and stores the waiting request.
 * It then shows the unit at once if it is ready, or loads it first. Each code's Listener sends the
 * unit's events back: a finished load shows the waiting request, while a load failure, a playback
 * error or a close ends it through finish. finish removes the request before calling back, so each
 * request gets at most one adResult.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.anythink.core.api.AdError;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays full-screen video ads: one HddVideo is kept per ad code, and each display request waits
 * for its unit to be ready, then ends in one adResult.
 */
public class VideoAdManager {
    private static final String TAG = "VideoAdManager";

    public interface VideoAdInterface {
        void adResult(Pos pos, boolean success, Object opaque);
    }

    /**
     * Created eagerly; all callers share this one object through shared().
     */
    private static final VideoAdManager instance = new VideoAdManager();

    /**
     * Keyed by ad code. An entry is made on the first request for a code and reused afterwards, so
     * it keeps that first request's application context, sub_type and code_list.
     */
    private final Map<String, HddVideo> videos = new HashMap<>();
    /**
     * The display request waiting on each code.
     */
    private final Map<String, Request> requests = new HashMap<>();
    /**
     * Read only when a GroupWrapper is built, so a handler set later does not reach group units
     * that already exist.
     */
    private Handler handler;
    /**
     * Changed only by callers through beginDisplayVideo and endDisplayVideo, never by the ad
     * callbacks here; volatile so a read on another thread sees the latest write.
     */
    private volatile boolean videoPlaying = false;

    public static VideoAdManager shared() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public void beginDisplayVideo() {
        videoPlaying = true;
    }

    public void endDisplayVideo() {
        videoPlaying = false;
    }

    /**
     * Returns false when the params' sub_type has no video unit; otherwise the result comes later
     * through callback.
     */
    public boolean displayVideoAd(Activity activity, Pos pos, AdParams params, VideoAdInterface callback) {
        String subType = params.getSub_type();
        // Any other sub_type returns false at once, and its callback is never called.
        if (!Pos.AdSubType.TopOn_FullVideo.getKey().equals(subType) && !Pos.AdSubType.TopOn_Inspire.getKey().equals(subType)) {
            Logger.trace(TAG, "no video unit for sub_type:" + subType);
            return false;
        }

        String code = params.getCode();
        HddVideo video = videos.get(code);
        if (video == null) {
            HddVideoListener listener = new Listener(code);
            // A null or empty code_list means a single unit; otherwise the code's units are tried
            // as a group.
            if (TextUtils.isEmpty(params.getCode_list())) {
                video = new VideoWrapper(activity.getApplicationContext(), code, subType, listener);
            } else {
                video = new GroupWrapper(activity.getApplicationContext(), code, subType, params.getCode_list(), listener, handler);
            }
            videos.put(code, video);
        }

        // put replaces any request still waiting on the same code, and the replaced callback then
        // never gets a result.
        requests.put(code, new Request(activity, pos, callback));
        // If the unit is not ready, load() runs and onVideoAdLoaded shows it later for the request
        // stored just above.
        if (video.isReady()) {
            video.show(activity);
        } else {
            video.load();
        }
        return true;
    }

    /**
     * The request is removed before calling back, so a second ending event, such as a video error
     * followed by a close, finds nothing and does not report twice. opaque is always null.
     */
    private void finish(String code, boolean success) {
        Request request = requests.remove(code);
        if (request != null) {
            request.callback.adResult(request.pos, success, null);
        }
    }

    private static class Request {
        final Activity activity;
        final Pos pos;
        final VideoAdInterface callback;

        Request(Activity activity, Pos pos, VideoAdInterface callback) {
            this.activity = activity;
            this.pos = pos;
            this.callback = callback;
        }
    }

    private class Listener implements HddVideoListener {
        private final String code;

        Listener(String code) {
            this.code = code;
        }

        @Override
        public void onVideoAdLoaded() {
            // A load that lands after the request has already ended shows nothing; the unit stays
            // loaded, and the next request for this code shows it directly through isReady.
            Request request = requests.get(code);
            if (request != null) {
                videos.get(code).show(request.activity);
            }
        }

        @Override
        public void onVideoAdLoadFail(AdError error) {
            Logger.error(TAG, "load fail:" + code);
            finish(code, false);
        }

        @Override
        public void onVideoAdClicked(AdInfo info) {
        }

        @Override
        public void onVideoAdPlayStart(AdInfo info) {
            // Only the first eCPM ever seen is stored, floored to an int; for example, 12.7 is
            // stored as 12.
            if (AppConfig.getFirstCpm() == null) {
                AppConfig.setFirstCpm((int) Math.floor(info.getEcpm()));
            }
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo info) {
        }

        @Override
        public void onVideoAdClose(AdInfo info) {
            // A close counts as success and adds to the video count even when no reward event
            // came, because onVideoAdReward does nothing.
            AppConfig.addVideoCount();
            finish(code, true);
        }

        @Override
        public void onVideoAdReward(AdInfo info) {
        }

        @Override
        public void onVideoAdVideoError(AdError error) {
            Logger.error(TAG, "video error:" + code);
            finish(code, false);
        }
    }
}
