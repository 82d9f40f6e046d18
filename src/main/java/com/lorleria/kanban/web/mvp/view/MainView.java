/*
 * Callbacks that MainPresenter posts to the main thread: the update answer or a failure message
 * (possibly null), the download percentage, and the finished file or null.
 */
package com.lorleria.kanban.web.mvp.view;

import com.lorleria.kanban.web.entity.BaseEntity;
import com.lorleria.kanban.web.entity.UpdateEntity;

import java.io.File;

/**
 * 主界面：检测更新和下载安装包的回调，均在主线程调用
 */
public interface MainView {
	void CheckUpdateCallback(BaseEntity<UpdateEntity> response);

	void CheckUpdateFailCallback(String response);

	//下载进度，百分比
	void DownloadProgress(int progress);

	//下载完成的安装包，下载失败时为null
	void InstallApk(File apkFile);
}
