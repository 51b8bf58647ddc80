/*
 * Checks NewWebActivity's title bar, close paths and ad flag, and BootActivity's layout and page.
 * InterstitialInterval's last_show field is used as the sign of ads: it is reset to 0 before each
 * test, and a value other than 0 means the ad timer started.
 */
package com.talbeto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talbeto.common.AppLauncher;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.TestSupport;
import com.talbeto.common.manager.InterstitialInterval;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * NewWebActivity (J5) and BootActivity (J6).
 */
@RunWith(RobolectricTestRunner.class)
public class NewWebActivityTest {
    /**
     * A fixed loopback address; the tests check only which URL was handed to the web view.
     */
    private static final String URL = "http://127.0.0.1:18080/policy.html";

    @Before
    public void anIntervalIsSet() throws Exception {
        // Runs before each test, so one test's ad timer never affects another.
        InterstitialInterval.setInterval(30L);
        TestSupport.setField(InterstitialInterval.class, "last_show", 0L);
    }

    private static boolean adTimerStarted() throws Exception {
        return (long) TestSupport.field(InterstitialInterval.class, "last_show") != 0;
    }

    @Test
    public void withTheBarItShowsTheTitleAndBackOrCloseFinish() throws Exception {
        Intent intent = new Intent().putExtra(NewWebActivity.EXTRA_URL, URL).putExtra(NewWebActivity.EXTRA_TITLE, "隐私政策")
                .putExtra(NewWebActivity.EXTRA_BAR, true);
        // A fresh activity is built for each button, because the first click finishes the
        // activity.
        for (int button : new int[]{CommonConsts.ID_bt_back, CommonConsts.ID_bt_close}) {
            NewWebActivity activity = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get();
            assertEquals(URL, shadowOf(AppLauncher.pageView(activity)).getLastLoadedUrl());
            assertTrue(activity.findViewById(CommonConsts.ID_title_bar).isShown());
            assertEquals("隐私政策", ((TextView) activity.findViewById(CommonConsts.ID_title)).getText().toString());
            // The intent sets no EXTRA_NEEDAD, so this checks that ads are on by default.
            assertTrue("needad defaults to on", adTimerStarted());
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void withoutTheBarOrAdOnTheSystemWebViewAndThePageCloses() throws Exception {
        Intent intent = new Intent().putExtra(NewWebActivity.EXTRA_URL, URL).putExtra(NewWebActivity.EXTRA_X5, false)
                .putExtra(NewWebActivity.EXTRA_NEEDAD, false);
        NewWebActivity activity = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get();
        // With EXTRA_X5 false, the x5 view is never made and the system WebView loads the page.
        assertNull(activity.mWebView_x5);
        assertEquals(URL, shadowOf(activity.mWebView_nox5).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(CommonConsts.ID_title_bar).getVisibility());
        assertFalse(adTimerStarted());

        ((BaseActivity.JsInterface) shadowOf(activity.mWebView_nox5).getJavascriptInterface(BaseActivity.JS_INTERFACE)).close();
        // The JavaScript close call does not finish the activity at once; letting the looper run
        // makes the finish happen.
        AppLauncher.idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootShowsTheBootLayoutAndLoadsThePageWithoutAds() throws Exception {
        Intent intent = new Intent().putExtra(BootActivity.MAIN_URL, URL);
        BootActivity activity = Robolectric.buildActivity(BootActivity.class, intent).setup().get();
        assertEquals(URL, shadowOf(AppLauncher.pageView(activity)).getLastLoadedUrl());
        // The config sets no boot layout, so the getter falls back to the built-in default.
        assertEquals(CommonConsts.LAYOUT_activity_boot, (int) com.talbeto.common.AppApplication.runtimeConfig.getLayoutActivityBoot());
        assertFalse(adTimerStarted());
    }
}
