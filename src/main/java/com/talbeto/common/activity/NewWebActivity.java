/*
 * Opens a secondary web page set up entirely by intent extras. EXTRA_X5 picks the web engine,
 * EXTRA_URL gives the address and EXTRA_NEEDAD is passed to init. EXTRA_BAR and EXTRA_TITLE
 * control an optional title bar. The engine flag is written before super.onCreate, the unused web
 * view is hidden and nulled, and the title bar colour comes from the runtime config. The bar's
 * buttons and doClose all just finish the activity.
 */
package com.talbeto.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.utils.Logger;

public class NewWebActivity extends BaseActivity {

    private final static String TAG = "NewWebActivity";

    protected TextView mTextView;
    private ImageView mCloseBtn;
    private ImageView mBackBtn;
    private RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //init x5
        WEBVIEW_X5 = getIntent().getBooleanExtra(EXTRA_X5, true);
        // WEBVIEW_X5 is already assigned from EXTRA_X5 at this point, defaulting to true when the
        // extra is absent, so the base onCreate runs with this page's engine choice.
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");
        setContentView(CommonConsts.LAYOUT_activity_new_web);

        mWebView_x5 = findViewById(CommonConsts.ID_x5_webview);
        mWebView_nox5 = findViewById(CommonConsts.ID_webview);
        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        mCloseBtn = findViewById(CommonConsts.ID_bt_close);
        mBackBtn = findViewById(CommonConsts.ID_bt_back);
        mTextView = findViewById(CommonConsts.ID_title);
        titleBar = findViewById(CommonConsts.ID_title_bar);
        // The layout may lack a title bar; in that case colouring and everything else that depends
        // on the bar are skipped.
        if (titleBar != null) {
            titleBar.setBackgroundColor(AppApplication.runtimeConfig.getNewWebTitleBarColor());
        }



        url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // needAd defaults to true and showBar to false, so an intent carrying only a URL loads
        // with ads and without a title bar.
        boolean needAd = getIntent().getBooleanExtra(EXTRA_NEEDAD, true);
        boolean showBar = getIntent().getBooleanExtra(EXTRA_BAR, false);

        init(needAd);

        // The bar is shown only when showBar is true and the bar exists; the title text is set
        // only if non-empty, and button listeners are attached only on this path.
        if (showBar) {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    mTextView.setText(title);
                    mTextView.setVisibility(View.VISIBLE);
                }
                initBtn();
            }
        }

    }

    @Override
    public void doClose() {
        finish();
    }

    /**
     * Both close and back finish the activity; the back button does not step back through the web
     * view's history.
     */
    private void initBtn() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_X5 = "x5";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BAR = "bar";
    public static final String EXTRA_NEEDAD = "needad";

    public static final String EXTRA_NEED_WEIXIN = "need_weixin";

}
