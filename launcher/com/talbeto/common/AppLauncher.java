/*
 * Runs the app under Robolectric for a fixed span and plays the device's part. start opens a local
 * HTTP server on the port of the configured API URL and stops it when run ends. run launches the
 * launcher activity and polls every 50 ms: it answers permission requests, builds each newly
 * started activity or service, reports each new page in the visible web view as finished, and
 * prints new dialogs and toasts. idle advances the main looper's clock in small steps while real
 * time passes, so answers from background threads land between steps.
 */
package com.talbeto.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.service.WebUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the server stand-in first, then
 * the launcher activity. It does only the host's part - grants each permission asked, starts the
 * activities and services the app starts, reports a page as loaded - and prints what the app shows.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Simulated length of the polling loop: at 50 ms per pass that is 120 passes, and the 1500 ms
     * waits for page loads are not counted against it.
     */
    private static final long RUN_MILLIS = 6000;
    /**
     * Action, names extra and results extra of the framework's permission request intent;
     * answerPermissions reads the names and returns both extras with the answer.
     */
    private static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void start() throws Exception {
        // The server listens on the port of the runtime config's API URL, so the app's requests
        // reach it unchanged.
        int port = Uri.parse(AppApplication.runtimeConfig.getApiUrl()).getPort();
        HttpServer server = AppServer.start(port, new File("stubs/server"), new File("stubs/server/webver"));
        // finally stops the server even when run throws, so the port is not left bound after a
        // failed run.
        try {
            run();
        } finally {
            server.stop(0);
        }
    }

    private void run() throws Exception {
        // Done before anything launches, so the package info the app reads already carries a
        // signature.
        signApp();
        // The launch intent is the one the manifest declares for the launcher, as a home screen
        // would use it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(launch);
        // page, dialog and toast hold the last reported value of each, so each is printed once per
        // change rather than on every pass.
        String page = null;
        Dialog dialog = null;
        String toast = null;
        // Each pass handles at most one started activity, permission request, service or page load
        // and then continues, so a burst of starts is worked off over successive passes; dialogs
        // and toasts are checked only on passes where none of those happened.
        for (long passed = 0; passed < RUN_MILLIS; passed += 50) {
            idle(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A permission request arrives as a started activity; it is answered in place instead
            // of being opened, and the current activity stays.
            if (next != null && PERMISSIONS_ACTION.equals(next.getAction())) {
                answerPermissions(activity, next);
                continue;
            }
            if (next != null) {
                // page is cleared because the new activity has its own web view, whose first URL
                // must be reported even if it equals the previous page's.
                activity = show(next);
                page = null;
                continue;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                // type resolves the intent's component class by name, so that class must be on the
                // classpath.
                Class<? extends Service> type = type(service, Service.class);
                System.out.println("[app] starts " + type.getSimpleName());
                // startCommand(0, 1) delivers the intent with no flags and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                continue;
            }
            WebView view = pageView(activity);
            // Only a URL different from the last reported one counts, so each page is finished
            // once even though the view keeps its URL on later passes.
            if (view != null && shadowOf(view).getLastLoadedUrl() != null && !shadowOf(view).getLastLoadedUrl().equals(page)) {
                page = shadowOf(view).getLastLoadedUrl();
                System.out.println("[app] loads " + page);
                // the page takes a moment to load, as it would on a device
                idle(1500);
                // onPageFinished is called by hand because Robolectric's web view loads nothing
                // itself; in BaseActivity this runs doLoadOk.
                shadowOf(view).getWebViewClient().onPageFinished(view, page);
                System.out.println("[host] page loaded: " + page);
                continue;
            }
            // The latest dialog is compared by identity, so showing the same dialog object again
            // is not printed a second time.
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("[app] shows dialog: " + texts(latest.getWindow().getDecorView()).replace("\n", " ").trim());
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("[app] toast: " + toast);
            }
        }
        System.out.println("[host] stops; the app ends on " + activity.getClass().getSimpleName());
        String webver = WebUpdateService.getMaxSdVer(AppApplication.getRootDir());
        // An empty version string from getMaxSdVer is reported as no web files downloaded.
        System.out.println("[host] the app's web files: " + (webver.isEmpty() ? "none downloaded" : webver));
    }

    /**
     * Answers the system's permission screen, granting each permission, as a user tapping allow.
     */
    private static void answerPermissions(Activity activity, Intent request) {
        String[] permissions = request.getStringArrayExtra(PERMISSIONS_NAMES);
        System.out.println("[app] asks permission " + String.join(",", permissions) + ": granted");
        // The grant is recorded in the application first, so the app's own permission checks
        // already see it granted when the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra(PERMISSIONS_NAMES, permissions).putExtra(PERMISSIONS_RESULTS, results);
        // receiveResult hands the answer back as the result of this very request, with RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private static Activity show(Intent intent) {
        Class<? extends Activity> type = type(intent, Activity.class);
        System.out.println("[app] opens " + type.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        // setup drives the activity through create, start, resume and becoming visible, as the
        // system does when showing it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T> Class<? extends T> type(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, which ends the run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the installed app a signing certificate, as a device's package manager has for every app.
     */
    public static void signApp() {
        // A fixed certificate replaces the package's signature list in the package manager's own
        // record, so later package lookups return it.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082010a0282010100c0ffee")};
    }

    /**
     * Lets millis pass on the main looper's clock as in real time, network answers arriving in
     * between.
     */
    public static void idle(long millis) throws InterruptedException {
        // Each 10 ms step runs the looper's due tasks and then sleeps 10 ms of real time, so
        // background threads get time to post their answers; a millis that is not a multiple of 10
        // rounds up, e.g. 15 gives two steps.
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The system web view behind the activity's visible web view (X5 or system), or null.
     */
    public static WebView pageView(Activity activity) {
        // The X5 view wins when present and visible; the system view is only the fallback.
        View x5 = activity.findViewById(CommonConsts.ID_x5_webview);
        if (x5 != null && x5.getVisibility() == View.VISIBLE) {
            return (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
        }
        View system = activity.findViewById(CommonConsts.ID_webview);
        // A hidden system view counts as none, giving null.
        return system != null && system.getVisibility() == View.VISIBLE ? (WebView) system : null;
    }

    /**
     * The visible text under view, one line each.
     */
    public static String texts(View view) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint, so empty input fields still show what they ask
            // for; each piece is prefixed with " | ", so a title "A" above a button "OK" gives " |
            // A | OK".
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            return text == null || text.length() == 0 ? "" : " | " + text;
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
