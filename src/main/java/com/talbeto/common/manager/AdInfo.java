package com.talbeto.common.manager;

/**
 * The shown ad's eCPM and TopOn placement id.
 */
public class AdInfo {
    private final double ecpm;
    private final String placementId;

    public AdInfo(double ecpm, String placementId) {
        this.ecpm = ecpm;
        this.placementId = placementId;
    }

    public double getEcpm() {
        return ecpm;
    }
}
