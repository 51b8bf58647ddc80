/*
 * Runs the main web page. With a MAIN_URL extra it keeps one web engine by WEBVIEW_X5 and calls
 * init with true, and doLoadUrl shows or hides a loading indicator before loading the address.
 * Without a URL it forwards to SplashActivity and closes. After the page loads, doLoadOk hides the
 * indicator and runs the real-name flow once per process, guarded by the static real flag. That
 * flow shows a RealNameDialog when required, then a play-time check that shows a blocking notice
 * whose button exits the process. onNewIntent passes payment results to the page through the
 * bridge handler.
 */
package com.talbeto.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RealNameHelper;
import com.talbeto.common.utils.RedLimitHelper;
import com.wang.avi.AVLoadingIndicatorView;

public class WebViewActivity extends BaseActivity {

    public static final String TAG = "WebViewActivity";
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG, "onCreate");

        setContentView(CommonConsts.LAYOUT_activity_web_view);

        url = getIntent().getStringExtra(MAIN_URL);

        // An empty or missing URL sends the user to the splash screen with the custom transition
        // and returns before any views are looked up.
        if (TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, SplashActivity.class);
            Logger.trace(TAG, "from schema, goto splash first");
            startActivity(intent);
            finish();
            overridePendingTransition(CommonConsts.ANIM_start_activity_enter, CommonConsts.ANIM_start_activity_exit);
            return;
        }

        //init x5
        mWebView_x5 = findViewById(CommonConsts.ID_x5_webview);
        mWebView_nox5 = findViewById(CommonConsts.ID_webview);

        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        init(true);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshStatusBarColor();
        // Unknown doubles as the default, so an intent without PAY_RESULT is ignored; any other
        // value reaches the page's onPayResult handler as a string.
        int payResult = intent.getIntExtra(PAY_RESULT, CommonConsts.PayResult.Unknown.getKey());
        if (payResult != CommonConsts.PayResult.Unknown.getKey()) {
            Logger.error(TAG, "--------------lalalal pay result:" + payResult);
            mWebView.callHandler("onPayResult", new Object[]{String.valueOf(payResult)});
        }
    }

    @Override
    protected void doLoadOk() {
        // Posting moves hiding the indicator and the real-name flow out of the current call and
        // onto the handler's queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenLoadingDialog();
                continueWithRealName();
            }
        }, 1);

    }

    protected void showLoadingDialog() {
        // avi stays null until doLoadUrl looks it up, so both helpers do nothing before that.
        if (avi == null) return;
        avi.setIndicatorColor(Color.RED);
        avi.smoothToShow();
    }

    protected void hiddenLoadingDialog() {
        if (avi == null) return;
        avi.hide();
    }

    private void showIndulgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("应用温馨提示");
        // Uses the prompt text held by RedLimitHelper when present; otherwise it shows a built-in
        // notice about the hours minors may use the app.
        builder.setMessage((RedLimitHelper.redLimitResult != null && RedLimitHelper.redLimitResult.getYoung_game_prompt() != null) ? RedLimitHelper.redLimitResult.getYoung_game_prompt() : "根据国家防沉迷通知的相关要求，由于您是未成年人，仅能在周五、周六、周日以及法定节假日20时至21时进入应用。");
        builder.setCancelable(false);
        // The dialog cannot be cancelled, and its only button finishes the activity and ends the
        // process with System.exit.
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                System.exit(0);
            }
        });

        builder.create().show();
    }

    /**
     * Static, so the flag outlives any single instance and the real-name flow runs at most once
     * per process; showReal and continueWithRealName both set it.
     */
    private static boolean real;

    protected void showReal() {
        Logger.trace("RealNameDialog", "onload ok");
        if (!real) {
            real = true;
        }
    }

    private void checkRealAuthTime() {
        if (RealNameHelper.shouldBeLimited()) {
            // The result is treated as seconds. Zero or less shows the notice at once; otherwise
            // it is scheduled, for example 90 becomes a 90,000 ms delay.
            int ts = RealNameHelper.isPlayTime();
            if (ts <= 0) {
                showIndulgeDialog();
            } else {
                //设置定时器，到时show
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIndulgeDialog();
                    }
                }, ts * 1000);
            }

        }
    }

    private void continueWithRealName() {
        if (real) return;
        real = true;
        // When authentication is required, the play-time check runs only after the dialog reports
        // success; otherwise it runs at once.
        if (RealNameHelper.shouldRealAuth()) {
            RealNameDialog realNameDialog = new RealNameDialog(mContext, handler, new RealNameDialog.RealNameDialogListener() {
                @Override
                public void onSuccessAuth() {
                    checkRealAuthTime();
                }
            });
            realNameDialog.show();
        } else {
            checkRealAuthTime();
        }


    }

    @Override
    public void doLoadUrl() {
        // The indicator is looked up here rather than in onCreate, and the runtime config's
        // loading flag decides whether it shows while the page loads.
        avi = findViewById(CommonConsts.ID_avi);
        if (avi != null) {
            if (AppApplication.runtimeConfig.getShowLoading()) {
                showLoadingDialog();
            } else {
                hiddenLoadingDialog();
            }
        }
        mWebView.loadUrl(url);
    }

    //----------------------------------------------------------------------------------------------
    public static final String MAIN_URL = "MAIN_URL";
    public static final String PAY_RESULT = "PAY_RESULT";
    public static final String NEED_LOGIN = "NEED_LOGIN";

    public static final String WX_CODE = "code";
}
