package com.lorleria.kanban.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleria.kanban.web.entity.BaseEntity;
import com.lorleria.kanban.web.entity.UpdateEntity;
import com.lorleria.kanban.web.mvp.view.MainView;
import com.lorleria.kanban.web.webview.BrowserView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.UpdateServer;

/** What the tests share: the update service's stand-in at Constant.DownloadHost, the app's start and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BrowserView webView;

    /** Starts the stand-in serving the folder, with a small file for each name. */
    void serve(String... apkNames) throws IOException {
        for (String name : apkNames) {
            Files.write(new File(folder.getRoot(), name).toPath(), name.getBytes());
        }
        server = UpdateServer.start(URI.create(Constant.DownloadHost).getPort(), folder.getRoot());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
    }

    /** Runs the main looper until the condition holds, as answers from the network arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String toastText() {
        return toastText(ShadowToast.getLatestToast());
    }

    /** A toast's text: utilcode shows it in its own view. */
    static String toastText(Toast toast) {
        View view = toast == null ? null : toast.getView();
        return view == null ? null : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    /** A MainView that records each call, for the presenter's own rules. */
    static class RecordingView implements MainView {
        final List<Object> calls = new ArrayList<>();

        public void CheckUpdateCallback(BaseEntity<UpdateEntity> response) {
            calls.add(response);
        }

        public void CheckUpdateFailCallback(String response) {
            calls.add("fail " + response);
        }

        public void DownloadProgress(int progress) {
            calls.add(progress);
        }

        public void InstallApk(File apkFile) {
            calls.add(apkFile == null ? "no file" : apkFile);
        }
    }
}
