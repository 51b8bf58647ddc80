/*
 * Callbacks an HddVideo reports through: load and playback failures carry the ad SDK's AdError,
 * and playback events carry an AdInfo holding the shown ad's eCPM.
 */
package com.talbeto.common.manager;

import com.anythink.core.api.AdError;

public interface HddVideoListener {
    void onVideoAdLoaded();

    void onVideoAdLoadFail(AdError error);

    void onVideoAdClicked(AdInfo info);

    void onVideoAdPlayStart(AdInfo info);

    void onVideoAdPlayEnd(AdInfo info);

    void onVideoAdClose(AdInfo info);

    void onVideoAdReward(AdInfo info);

    void onVideoAdVideoError(AdError error);
}
