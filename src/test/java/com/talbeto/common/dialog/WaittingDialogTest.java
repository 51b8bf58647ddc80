/*
 * Checks that WaittingDialog covers the whole display, tints its indicator 0xFF0086E9, and closes
 * on Back only when built as cancelable.
 */
package com.talbeto.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.talbeto.common.CommonConsts;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaittingDialogTest {
    @Test
    public void fillsTheDisplayWithTheIndicatorAndBackCancelsOnlyWhenCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // A fresh dialog is built for each setting, so one pass does not affect the other.
        for (boolean cancelable : new boolean[]{true, false}) {
            WaittingDialog dialog = new WaittingDialog(activity, cancelable);
            dialog.show();
            // Runs pending work from show() so the window attributes are set before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(display.widthPixels, dialog.getWindow().getAttributes().width);
            assertEquals(display.heightPixels, dialog.getWindow().getAttributes().height);
            // The color is an opaque ARGB int, compared as an int.
            assertEquals(0xFF0086E9, ((AVLoadingIndicatorView) dialog.findViewById(CommonConsts.ID_waiting)).getIndicatorColor());
            // A full Back press is down followed by up; the dialog stays only when it is not
            // cancelable.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(!cancelable, dialog.isShowing());
        }
    }
}
