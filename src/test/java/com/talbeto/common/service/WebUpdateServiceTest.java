/*
 * Runs a web update end to end. A one-file 1.0.1 page is packed as a tar, gzipped to 1.0.1.tgz,
 * and served from a local HTTP server together with the stub server files. WebUpdateService, once
 * created, downloads the package and unpacks it to .webver1.0.1 under the root directory.
 * Destroying the service ends its Handler's loop thread. After FakeWebServer.tryScanFile,
 * WebViewActivity's client answers index.html from the unpacked files and returns null for a path
 * that is not in the package.
 */
package com.talbeto.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.talbeto.common.AppApplication;
import com.talbeto.common.AppLauncher;
import com.talbeto.common.TestSupport;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.utils.CompressFileUtil;
import com.talbeto.common.web.FakeWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebUpdateServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsANewerVersionThatTheWebViewIsThenServedFrom() throws Exception {
        File page = TestSupport.settings(tmp.newFolder(), "index.html", "<p>1.0.1</p>");
        File tar = tmp.newFile();
        // The tar holds just the one index.html.
        CompressFileUtil.tarCompression(new String[]{new File(page, "index.html").getPath()}, tar.getPath());
        File webver = tmp.newFolder();
        // The archive name carries the version that the service unpacks into .webver1.0.1.
        try (InputStream in = new FileInputStream(tar); OutputStream out = new FileOutputStream(new File(webver, "1.0.1.tgz"))) {
            CompressFileUtil.gzipCompression(in, out);
        }
        HttpServer server = TestSupport.startServer(new File("stubs/server"), webver);
        try {
            File root = tmp.newFolder();
            // The root is set before the service is created, so the unpacked files land in the
            // temporary folder.
            AppApplication.setRootDir(root.getPath());
            ServiceController<WebUpdateService> service = Robolectric.buildService(WebUpdateService.class).create();
            File unpacked = new File(root, ".webver1.0.1/index.html");
            // The download runs off the test thread, so the test waits for the unpacked file to
            // appear.
            TestSupport.await(unpacked::exists);

            // destroying the service ends its loop thread
            Thread loop = ((Handler) TestSupport.field(service.get(), "mHandler")).getLooper().getThread();
            service.destroy();
            // Waits up to 5 seconds for the thread to stop.
            loop.join(5000);
            assertFalse(loop.isAlive());

            // Scans the unpacked files so the web view can serve them.
            FakeWebServer.tryScanFile();
            Intent intent = new Intent().putExtra(WebViewActivity.MAIN_URL, AppApplication.runtimeConfig.getMainUrl());
            WebView view = AppLauncher.pageView(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
            WebResourceResponse answer = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://127.0.0.1:18080/index.html");
            // The answer carries the page text from the package, not a network response.
            assertEquals("<p>1.0.1</p>", new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8));
            // A path not found in the package gets null, which leaves the request to the network.
            assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://127.0.0.1:18080/other.html"));
        } finally {
            server.stop(0);
        }
    }
}
