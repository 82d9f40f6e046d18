/*
 * Tests the update check as the running app performs it: already up to date, service unreachable,
 * and a refused answer followed by a failed download. They use the local update server, the main
 * looper clock to reach the hourly recheck, and the progress dialog's message to count retries.
 */
package com.lorleria.kanban.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.blankj.utilcode.util.DeviceUtils;
import com.lorleria.kanban.web.entity.BaseEntity;
import com.lorleria.kanban.web.entity.UpdateEntity;
import com.lorleria.kanban.web.mvp.presenter.MainPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class UpdateCheckTest extends AppTestBase {

    @Test
    public void newestVersionLoadsThePageAndChecksAgainEachHour() throws Exception {
        serve("MSFKunShanKB_1.0.apk");
        start();
        // Expects the page to load only after the check reports up to date, with a t parameter and
        // the device's Android ID appended.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.HOST + "kanban/index.html?t="));
        assertTrue(url, url.endsWith("&deviceId=" + DeviceUtils.getAndroidID()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前最新版本!v1.0", toastText());

        // A one-byte 1.1 package makes the next hourly check find a newer version whose download
        // then fails the check.
        Files.write(new File(folder.getRoot(), "MSFKunShanKB_1.1.apk").toPath(), new byte[1]);
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        waitFor(() -> "检测到新版本，正在自动下载！1.1".equals(toastText()));
        waitFor(() -> "更新包校验失败".equals(toastText()));
    }

    @Test
    public void serviceDownToastsAndRetries() throws Exception {
        // Without serve no server is listening, so the check fails and the dialog shows the first
        // retry.
        start();
        waitFor(() -> (Constant.DownloadHost + "检查更新失败").equals(toastText()));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在重试第1次...", shadowOf(dialog).getMessage());
    }

    @Test
    public void refusedAnswerAndFailedDownloadKeepTheHourlyCheck() throws Exception {
        serve("MSFKunShanKB_1.0.apk");
        RecordingView view = new RecordingView();
        // The empty version is sent as "ver="; the assertion below shows the server answers status
        // 0.
        new MainPresenter(view).CheckUpdate(Constant.AppCode, "");
        waitFor(() -> !view.calls.isEmpty());
        @SuppressWarnings("unchecked")
        BaseEntity<UpdateEntity> refused = (BaseEntity<UpdateEntity>) view.calls.get(0);
        assertEquals(0, refused.getD().getStatus());

        // The server is stopped so the activity's own checks fail and its retry count advances.
        stopServer();
        start();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "正在重试第1次...".equals(shadowOf(dialog).getMessage()));
        // Expects a refused answer to load no page and to count as another retry.
        activity.CheckUpdateCallback(refused);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        assertEquals("正在重试第2次...", shadowOf(dialog).getMessage());

        // Expects a failed download followed by an hour of looper time to keep the checks going,
        // up to the fifth retry.
        activity.InstallApk(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        waitFor(() -> "正在重试第5次...".equals(shadowOf(dialog).getMessage()));
    }
}
