/*
 * Runs two network jobs of the update flow on utilcode's IO thread pool and posts every result
 * back to the main thread, where it calls the MainView. CheckUpdate builds a query URL from
 * Constant.DownloadHost, parses the JSON answer into BaseEntity of UpdateEntity, and reports
 * either the parsed answer or the exception message. DownloadApk streams a URL into the file
 * AppUpdateUtils picks, reports percentage progress when the length is known, and then calls
 * InstallApk with the file, or with null after an IOException. Apart from the view, the two calls
 * share no state.
 */
package com.lorleria.kanban.web.mvp.presenter;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lorleria.kanban.web.AppUpdateUtils;
import com.lorleria.kanban.web.Constant;
import com.lorleria.kanban.web.entity.BaseEntity;
import com.lorleria.kanban.web.entity.UpdateEntity;
import com.lorleria.kanban.web.mvp.BasePresenter;
import com.lorleria.kanban.web.mvp.view.MainView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 检测更新和下载安装包，网络请求在后台线程，结果回到主线程交给MainView
 */
public class MainPresenter extends BasePresenter<MainView> {

	public MainPresenter(MainView mvpView) {
		super(mvpView);
	}

	//检测更新：GET <DownloadHost>CheckUpdate?appCode=..&ver=..
	public void CheckUpdate(final String appCode, final String versionName) {
		ThreadUtils.getIoPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Both values are URL-encoded as UTF-8, so a space or & cannot break the
					// query; appCode "A B" becomes "A+B", and an empty version becomes "ver=".
					String url = Constant.DownloadHost + "CheckUpdate?appCode=" + URLEncoder.encode(appCode, "UTF-8")
							+ "&ver=" + URLEncoder.encode(versionName, "UTF-8");
					InputStream in = new URL(url).openConnection().getInputStream();
					// getType builds the parameterized type, so data is parsed as an UpdateEntity
					// and not as a generic map.
					final BaseEntity<UpdateEntity> response = GsonUtils.fromJson(new InputStreamReader(in, "UTF-8"),
							GsonUtils.getType(BaseEntity.class, UpdateEntity.class));
					in.close();
					// Empty input gives a null result and an answer without "d" leaves d null;
					// both are routed to the failure path below. status is not checked here, so an
					// answer with status 0 still reaches CheckUpdateCallback.
					if (response == null || response.getD() == null) {
						throw new IOException("无法解析的应答");
					}
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mvpView.CheckUpdateCallback(response);
						}
					});
				} catch (final Exception e) {
					// Catching Exception also sends runtime parse errors to
					// CheckUpdateFailCallback; the message passed on may be null.
					LogUtils.e("CheckUpdate", e);
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mvpView.CheckUpdateFailCallback(e.getMessage());
						}
					});
				}
			}
		});
	}

	//下载安装包到down目录，完成后交给InstallApk，失败时交给InstallApk(null)
	public void DownloadApk(final Context context, final String url, final String apkName) {
		ThreadUtils.getIoPool().execute(new Runnable() {
			@Override
			public void run() {
				// The file is resolved before the try, so the catch can replace it with null.
				File apkFile = AppUpdateUtils.getDownAppFile(context, apkName);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					// Writing starts at the beginning of the file, replacing any earlier download
					// with the same name.
					OutputStream out = new FileOutputStream(apkFile);
					// This is -1 when the server sends no length, which the check below uses to
					// skip progress.
					long total = connection.getContentLength();
					long done = 0;
					byte[] buffer = new byte[8192];
					// read returns -1 at end of stream; each pass writes only the len bytes
					// actually read.
					for (int len; (len = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, len);
						done += len;
						//服务器未给出长度时不报进度
						if (total > 0) {
							// The multiplication is done in long to avoid overflow. For a
							// 200000-byte file, after 8192 bytes progress is 819200/200000 = 4,
							// and the last chunk gives 100. A runnable is posted for each chunk,
							// so the same percentage can arrive more than once.
							final int progress = (int) (done * 100 / total);
							ThreadUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mvpView.DownloadProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
				} catch (IOException e) {
					LogUtils.e("DownloadApk", e);
					// null tells the view the download failed. Only IOException is caught here.
					apkFile = null;
				}
				// A final copy is needed because apkFile is reassigned and the anonymous class can
				// only capture an effectively final value.
				final File result = apkFile;
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mvpView.InstallApk(result);
					}
				});
			}
		});
	}
}
