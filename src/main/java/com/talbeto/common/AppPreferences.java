/*
 * Holds the one SharedPreferences file AppConfig uses; initPreferences must run before any
 * AppConfig call, or getPreferences returns null.
 */
package com.talbeto.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences file that AppConfig reads and writes.
 */
public class AppPreferences {
    private static final String PREFERENCES_NAME = "app_config";

    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }
}
