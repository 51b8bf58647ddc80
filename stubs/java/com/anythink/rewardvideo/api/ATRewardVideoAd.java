/*
 * Stand-in for the TopOn ad SDK's rewarded-video unit (see StandInAd).
 */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATRewardVideoAd extends StandInAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        listener.onRewardedVideoAdFailed(error);
    }

    @Override
    protected void onShown(ATAdInfo info) {
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
