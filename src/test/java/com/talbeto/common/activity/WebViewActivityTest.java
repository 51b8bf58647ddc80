/*
 * Tests WebViewActivity, which loads the MAIN_URL extra into one of two web views and hides a
 * loading indicator once the page finishes. Without a URL it sends the user to SplashActivity. A
 * PAY_RESULT intent is passed on to the page as JavaScript. After the page finishes, the
 * RedLimitHelper limits and the stored real name decide whether a real-name or play-time dialog
 * appears. The static flag `real` is reset so that each load runs that check again.
 */
package com.talbeto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.TestSupport;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.utils.RedLimitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Only compared as text here: setup hands it to loadUrl, and page-finished events are fired by
     * hand.
     */
    private static final String URL = "http://127.0.0.1:18080/index.html";

    @Before
    public void newProcess() throws Exception {
        TestSupport.setField(WebViewActivity.class, "real", false);
    }

    /**
     * A null url puts a null MAIN_URL extra on the intent, which the splash test relies on.
     */
    private static ActivityController<WebViewActivity> open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.MAIN_URL, url));
    }

    /**
     * Opens the main page with the given limits and stored real name, and has it load.
     */
    private static WebViewActivity loaded(String limits, String realName) throws Exception {
        // The limits go into the static field that the activity reads after the page finishes.
        RedLimitHelper.redLimitResult = JSON.parseObject(limits, RedLimitResult.class);
        AppConfig.setRealName(realName);
        WebViewActivity activity = open(URL).setup().get();
        WebView view = AppLauncher.pageView(activity);
        // Robolectric does not load pages itself, so onPageFinished is called by hand to start the
        // post-load checks.
        shadowOf(view).getWebViewClient().onPageFinished(view, URL);
        AppLauncher.idle(20);
        return activity;
    }

    private static String dialogMessage() {
        // Reads the message text of the dialog shown most recently, for the play-time dialogs.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loadsTheMainPageInTheKeptWebViewWithTheIndicatorUntilLoaded() throws Exception {
        WebViewActivity x5 = open(URL).setup().get();
        // By default the X5 view is used and the system view field stays null.
        assertNull(x5.mWebView_nox5);
        assertEquals(URL, shadowOf(AppLauncher.pageView(x5)).getLastLoadedUrl());
        View indicator = x5.findViewById(CommonConsts.ID_avi);
        // The indicator shows from setup until onPageFinished, then it is gone.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(AppLauncher.pageView(x5)).getWebViewClient().onPageFinished(AppLauncher.pageView(x5), URL);
        AppLauncher.idle(20);
        assertEquals(View.GONE, indicator.getVisibility());

        ActivityController<WebViewActivity> controller = open(URL);
        // WEBVIEW_X5 must be switched off before setup runs onCreate, or the X5 view would already
        // be built.
        controller.get().WEBVIEW_X5 = false;
        WebViewActivity system = controller.setup().get();
        assertNull(system.mWebView_x5);
        assertEquals(URL, shadowOf(system.mWebView_nox5).getLastLoadedUrl());
    }

    @Test
    public void withoutAPageItGoesToTheSplash() {
        WebViewActivity activity = open(null).setup().get();
        // With no URL the activity starts the splash and finishes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPayResultReachesThePage() {
        ActivityController<WebViewActivity> controller = open(URL).setup();
        WebView view = AppLauncher.pageView(controller.get());
        controller.newIntent(new Intent());
        // An intent without PAY_RESULT runs no script.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        controller.newIntent(new Intent().putExtra(WebViewActivity.PAY_RESULT, 2));
        // The int 2 reaches the page quoted as a string argument.
        assertEquals("onPayResult(\"2\")", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void withPersonCheckAndNoNameTheRealNameDialogShows() throws Exception {
        // person_check is on and no name is stored, so the real-name dialog opens.
        loaded("{\"person_check\":true}", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
    }

    @Test
    public void anAdultGetsNoDialog() throws Exception {
        // The birth date in this code, 1949-12-31, makes the person an adult, so no dialog is
        // shown.
        loaded("{\"person_check\":true}", "{\"name\":\"张三\",\"code\":\"11010519491231002X\"}");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMinorOutsideThePlayTimeIsToldAtOnce() throws Exception {
        // At 10:00 the time is outside the 20:00-21:00 window given for the minor born in 2015, so
        // the notice shows at once.
        TestSupport.setLocalTime(10, 0, 0);
        loaded("{\"person_check\":true,\"young_game_time\":\"20:00-21:00\"}", "{\"name\":\"李四\",\"code\":\"110105201501010011\"}");
        assertTrue(dialogMessage().startsWith("根据国家防沉迷通知的相关要求"));

        TestSupport.setField(WebViewActivity.class, "real", false);
        loaded("{\"person_check\":true,\"young_game_prompt\":\"not now\"}", "{\"name\":\"李四\",\"code\":\"110105201501010011\"}");
        // When young_game_prompt is given, its text replaces the default notice.
        assertEquals("not now", dialogMessage());
    }

    @Test
    public void aMinorInsideAPlayWindowIsToldWhenItEnds() throws Exception {
        // setLocalTime returns today's date. Listing it as a holiday puts 20:59:30 inside the
        // window, 30 seconds before it closes.
        String today = TestSupport.setLocalTime(20, 59, 30);
        loaded("{\"person_check\":true,\"holiday\":\"" + today + "-1\",\"young_game_time\":\"20:00-21:00\"}", "{\"name\":\"李四\",\"code\":\"110105201501010011\"}");
        assertNull(ShadowDialog.getLatestDialog());
        // 31 seconds carries the clock one second past 21:00, when the delayed notice fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(dialogMessage().startsWith("根据国家防沉迷通知的相关要求"));
    }
}
