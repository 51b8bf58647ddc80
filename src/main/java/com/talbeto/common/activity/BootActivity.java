/*
 * Sets up the boot screen: it applies the configured boot layout if there is one and reads the
 * page address from the MAIN_URL extra. It keeps only the web view chosen by WEBVIEW_X5, then
 * calls init with false.
 */
package com.talbeto.common.activity;

import android.os.Bundle;
import android.view.View;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.utils.Logger;

public class BootActivity extends BaseActivity {
    private final static String TAG = "BootActivity";

    public static final String MAIN_URL = "MAIN_URL";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG, "onCreate");

        if (AppApplication.runtimeConfig.getLayoutActivityBoot() != null)
            setContentView(AppApplication.runtimeConfig.getLayoutActivityBoot());

        url = getIntent().getStringExtra(MAIN_URL);

        mWebView_x5 = findViewById(CommonConsts.ID_x5_webview);
        mWebView_nox5 = findViewById(CommonConsts.ID_webview);

        // The web view not in use is hidden and its field set to null, so only the chosen engine's
        // field is still non-null when init runs.
        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        init(false);
    }

}
