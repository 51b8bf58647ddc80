/*
 * Part of the TopOn ad SDK stand-in: what its full-screen units share. A load answers on the main
 * looper, with an ad once ATSDK.init has run and an error before; a shown ad is spent.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    protected final String placementId;
    private boolean ready = false;

    protected StandInAd(String placementId) {
        this.placementId = placementId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = ATSDK.initialized;
                if (ready) {
                    onLoaded();
                } else {
                    onLoadFailed(new AdError("2002", "SDK not initialized: " + placementId));
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (ready) {
            ready = false;
            onShown(new ATAdInfo(ATSDK.standInEcpm, placementId));
        }
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);

    /**
     * Runs the unit's callbacks from display to close.
     */
    protected abstract void onShown(ATAdInfo info);
}
