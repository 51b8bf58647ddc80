/*
 * Covers the screen helpers on a 400x700 dp hdpi (1.5x) configuration: dp conversion, screen size,
 * status-bar height, notch detection per maker, and the workaround that resizes a view to the
 * visible frame. Maker, system properties and package features are set through Robolectric
 * shadows, and each notch case builds on the settings before it.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeto.common.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-hdpi")
public class ScreenUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void convertsAtTheDensityAndReadsTheSize() {
        // At 1.5x, 10 dp is 15 px and 3 dp is 4.5 px, which comes back as 5; 400x700 dp gives
        // 600x1050 px.
        assertEquals(15, ScreenUtil.dp2px(app, 10));
        assertEquals(5, ScreenUtil.dip2px(app, 3f));
        assertEquals(600, ScreenUtil.getScreenWidth(app));
        assertEquals(1050, ScreenUtil.getScreenHeight(app));
        // In full-screen mode the status-bar height is reported as 0.
        AppApplication.runtimeConfig.fullScreen = true;
        assertEquals(0, ScreenUtil.getStatusHeight(app));
    }

    @Test
    public void notchesAreAskedOfEachMaker() {
        // Each maker is checked its own way: Samsung reports no notch, Xiaomi reads ro.miui.notch,
        // OPPO reads a package feature, and HUAWEI gives false here.
        ShadowBuild.setManufacturer("Samsung");
        assertFalse(ScreenUtil.hasNotchInScreen(app));
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(ScreenUtil.hasNotchInScreen(app));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(ScreenUtil.hasNotchInScreen(app));
        ShadowBuild.setManufacturer("OPPO");
        assertFalse(ScreenUtil.hasNotchInScreen(app));
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(ScreenUtil.hasNotchInScreen(app));
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(ScreenUtil.hasNotchInScreen(app));
    }

    @Test
    public void theViewFollowsTheVisibleHeight() {
        // Held in an array so the overridden frame reads heights set after the view is built.
        int[] visible = {2000};
        FrameLayout root = new FrameLayout(app);
        View content = new View(app) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect rect) {
                rect.set(0, 0, 1000, visible[0]);
            }
        };
        root.addView(content, new FrameLayout.LayoutParams(1000, 2000));
        root.layout(0, 0, 1000, 2000);
        // From here on, each global layout sets content's layout height from the visible frame
        // when enough of it is hidden.
        MyAndroidBug5497Workaround.assistActivity(content);

        // Going from 2000 to 1400 hides 600 px and the height follows. Hiding only 400 px at 1600
        // keeps the full 2000.
        visible[0] = 1400;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1400, content.getLayoutParams().height);
        visible[0] = 1600;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("a quarter hidden is no keyboard", 2000, content.getLayoutParams().height);
    }
}
