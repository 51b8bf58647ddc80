package com.talbeto.common.manager;

import android.app.Activity;

/**
 * One ad unit, or a group of them, that loads and shows full-screen video.
 */
public interface HddVideo {
    String getCode();

    String getSub_type();

    boolean isReady();

    void load();

    void show(Activity activity);
}
