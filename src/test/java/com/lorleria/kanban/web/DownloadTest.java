/*
 * Tests the download side of the update flow against the local update server from AppTestBase. The
 * first test drives the whole app: a newer version is announced, downloaded, fails the package
 * check, is deleted, and the hourly check repeats this. The second drives MainPresenter alone
 * through a RecordingView, checking progress, the handed-over file and the null on failure. The
 * third checks where AppUpdateUtils places the download folder for each external-storage state.
 */
package com.lorleria.kanban.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.lorleria.kanban.web.mvp.presenter.MainPresenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class DownloadTest extends AppTestBase {

    @Test
    public void foreignApkIsDownloadedRejectedAndDeleted() throws Exception {
        // Each served file holds only its own name as content, so the 9.9 download cannot pass the
        // package check.
        serve("MSFKunShanKB_1.0.apk", "MSFKunShanKB_9.9.apk");
        start();
        waitFor(() -> "更新包校验失败".equals(toastText()));
        File apk = AppUpdateUtils.getDownAppFile(activity, "MSFKunShanKB_9.9.apk");
        // The download folder exists, but the rejected file has been deleted.
        assertTrue(apk.getParentFile().isDirectory());
        assertFalse(apk.exists());

        // Clearing old toasts makes the waits below see only new ones; moving the main looper
        // clock one hour ahead fires the hourly check.
        ShadowToast.reset();
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        waitFor(() -> "检测到新版本，正在自动下载！9.9".equals(toastText()));
        waitFor(() -> "更新包校验失败".equals(toastText()));
    }

    @Test
    public void downloadReportsProgressThenHandsOverTheFileOrNull() throws Exception {
        // A fixed seed gives the same 200000 bytes every run, enough for many 8192-byte reads and
        // progress calls.
        byte[] content = new byte[200_000];
        new Random(1).nextBytes(content);
        Files.write(new File(folder.getRoot(), "a.apk").toPath(), content);
        // With no names given, serve only starts the server; a.apk is already in the folder.
        serve();
        RecordingView view = new RecordingView();
        List<Object> calls = view.calls;
        MainPresenter presenter = new MainPresenter(view);
        Context context = RuntimeEnvironment.getApplication();

        presenter.DownloadApk(context, Constant.DownloadHost + "a.apk", "a.apk");
        // Progress calls are recorded as Integers, so a non-Integer last entry means InstallApk
        // has arrived.
        waitFor(() -> !calls.isEmpty() && !(calls.get(calls.size() - 1) instanceof Integer));
        // The final chunk makes done equal the length, so the last progress before the file is
        // 100.
        assertEquals(100, calls.get(calls.size() - 2));
        File file = (File) calls.get(calls.size() - 1);
        assertEquals(AppUpdateUtils.getDownAppFile(context, "a.apk"), file);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        calls.clear();
        // The folder has no such file, so opening the stream fails: no progress is reported, only
        // the null hand-over.
        presenter.DownloadApk(context, Constant.DownloadHost + "missing.apk", "missing.apk");
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("no file"), calls);
    }

    @Test
    public void cacheFolderFallsBackToInternalWhenExternalIsUnmounted() {
        Context context = RuntimeEnvironment.getApplication();
        // When external storage is unmounted the folder is files/down; when it is mounted it is
        // the external "down" folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(new File(context.getFilesDir(), "down"), AppUpdateUtils.getCacheDirectory(context, "down"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(context.getExternalFilesDir("down"), AppUpdateUtils.getCacheDirectory(context, "down"));
    }
}
