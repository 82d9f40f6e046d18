package com.lorleria.kanban.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Objects;

/**
 * The start: Robolectric is the host that runs the app here. Launches MainActivity, then for
 * -Drun.seconds (default 15) idles the main looper and prints what a person would see.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    MainActivity activity;
    String dialog;
    int shownToasts;
    String url;

    @Test
    public void run() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        System.out.println("default uncaught-exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
        show();
        controller.start().postCreate(null).resume().visible();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("run.seconds", 15);
        while (System.currentTimeMillis() < end) {
            show();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints each change of the progress dialog, the toast, the web view's page and a started activity. */
    void show() {
        ProgressDialog latest = (ProgressDialog) ShadowDialog.getLatestDialog();
        String now = "dialog \"" + shadowOf(latest).getMessage() + "\" " + (latest.isShowing() ? "showing" : "closed");
        if (!now.equals(dialog)) {
            System.out.println(dialog = now);
        }
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("toast " + AppTestBase.toastText(toasts.get(shownToasts)));
        }
        String loaded = shadowOf(activity.myWebView).getLastLoadedUrl();
        if (!Objects.equals(loaded, url)) {
            System.out.println("web view loads " + (url = loaded));
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("starts " + started + " " + started.getData());
        }
    }
}
