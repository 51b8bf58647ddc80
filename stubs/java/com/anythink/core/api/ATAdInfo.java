/*
 * Stand-in for the TopOn ad SDK's shown-ad info: its eCPM and placement id.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final double ecpm;
    private final String placementId;

    public ATAdInfo(double ecpm, String placementId) {
        this.ecpm = ecpm;
        this.placementId = placementId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }
}
