/*
 * Drives RealNameDialog on a plain activity. The submit checks run in a fixed order, and a local
 * server rejects or accepts the ID code. On acceptance the name is saved, and after a short
 * countdown the success callback runs and the dialog closes. The fields `activity`, `dialog` and
 * `successes` are shared by the helpers and set up afresh in show() before each test. The last
 * test checks where the two agreement links go.
 */
package com.talbeto.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.TestSupport;
import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameDialogTest {
    private Activity activity;
    private RealNameDialog dialog;
    /**
     * Counts calls of the success callback that show() passes into the dialog.
     */
    private int successes;

    @Before
    public void show() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new RealNameDialog(activity, new Handler(Looper.getMainLooper()), () -> successes++);
        dialog.show();
        // Runs the work posted by show() before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private void submit(boolean agreed, String name, String idcode) {
        ((CheckBox) view(CommonConsts.ID_checkBox)).setChecked(agreed);
        ((TextView) view(CommonConsts.ID_username)).setText(name);
        ((TextView) view(CommonConsts.ID_idcode)).setText(idcode);
        // The values are set first and read when submit is clicked, so a value set after the click
        // would not be checked.
        view(CommonConsts.ID_real_submit).performClick();
    }

    @Test
    public void submitShowsTheServersReasonOrStoresTheNameAndCountsDown() throws Exception {
        // Answers the verification request. It is stopped in finally so the port is freed even
        // when an assertion fails.
        HttpServer server = TestSupport.startServer();
        try {
            // The failure path runs twice, once for each back button, and both must restore the
            // input form.
            for (int back : new int[]{CommonConsts.ID_fail_to_update, CommonConsts.ID_close_fail_btn}) {
                submit(true, "张三", "110105194912310021");
                // While the request is in flight, the ID field and submit are disabled.
                assertFalse(view(CommonConsts.ID_idcode).isEnabled() || view(CommonConsts.ID_real_submit).isEnabled());
                // The reply arrives off the test thread, so the test waits until the failure
                // layout is showing.
                TestSupport.await(() -> view(CommonConsts.ID_fail_layout).isShown());
                assertTrue(((TextView) view(CommonConsts.ID_fail_prompt)).getText().toString().contains("身份证号码不正确"));
                // A rejected code stores no name.
                assertNull(AppConfig.getRealName());

                view(back).performClick();
                assertTrue(view(CommonConsts.ID_input_layout).isShown());
                assertTrue(view(CommonConsts.ID_idcode).isEnabled() && view(CommonConsts.ID_username).isEnabled() && view(CommonConsts.ID_real_submit).isEnabled());
            }

            // The padded name is stored trimmed. The JSON is compared as parsed objects, so key
            // order does not matter.
            submit(true, " 张三 ", "11010519491231002X");
            TestSupport.await(() -> view(CommonConsts.ID_success_layout).isShown());
            assertEquals(JSON.parseObject("{\"name\":\"张三\",\"code\":\"11010519491231002X\"}"), JSON.parseObject(AppConfig.getRealName()));
            assertEquals(0, successes);
            // The callback waits for the countdown: 0 calls before idling 3100 ms, and exactly 1
            // after, with the dialog dismissed.
            AppLauncher.idle(3100);
            assertEquals(1, successes);
            assertFalse(dialog.isShowing());

            // a tap on close ends the countdown, so the listener is told once
            dialog.show();
            submit(true, "张三", "11010519491231002X");
            TestSupport.await(() -> view(CommonConsts.ID_success_layout).isShown());
            view(CommonConsts.ID_close_success_btn).performClick();
            AppLauncher.idle(3100);
            // successes goes from 1 to 2 and not to 3, so the stopped countdown added no call of
            // its own.
            assertEquals(2, successes);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void checksToastInOrderAndOnlySuccessCloses() {
        // The first failing check wins: agreement, then name, then ID code.
        submit(false, "", "");
        assertEquals("请先阅读并同意实名认证使用规则和隐私政策", ShadowToast.getTextOfLatestToast());
        submit(true, "", "");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        submit(true, "张三", "");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // No request was sent, so the ID field stays enabled.
        assertTrue(view(CommonConsts.ID_idcode).isEnabled());

        view(CommonConsts.ID_close_input_btn).performClick();
        // Closing the input form only shows the notice toast; the back key that follows is ignored
        // too.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("根据国家防沉迷通知的相关要求"));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertEquals(0, successes);
    }

    @Test
    public void theTwoLinksOpenNewWebActivityWithItsBarAndNoAd() {
        TextView notice = (TextView) view(CommonConsts.ID_agreement_notice);
        // The agreement notice carries exactly two clickable spans, checked in text order.
        ClickableSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {"https://static.example/common/realname2.html", "http://127.0.0.1:18080/policy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(notice);
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // link's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra(NewWebActivity.EXTRA_URL));
            assertTrue(intent.getBooleanExtra(NewWebActivity.EXTRA_BAR, false));
            // The defaults are true, so both extras must be present and false to pass.
            assertFalse(intent.getBooleanExtra(NewWebActivity.EXTRA_NEEDAD, true) || intent.getBooleanExtra(NewWebActivity.EXTRA_X5, true));
        }
    }
}
