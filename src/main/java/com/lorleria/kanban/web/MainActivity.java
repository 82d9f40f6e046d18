/*
 * Full-screen kanban screen that loads the board page in a WebView only after an update check
 * succeeds, then keeps checking every hour. initViewAndEvent shows a blocking progress dialog and
 * starts the first check. CheckUpdateCallback and CheckUpdateFailCallback then load the page,
 * start an APK download, or post UpdateRunnable for another try. InstallApk gets the downloaded
 * file, or null, and installs only an APK whose package and signatures match this app. onPause
 * ends the process on all models except those whose name contains "rk", where the touchHome and
 * isUpdate flags decide.
 */
package com.lorleria.kanban.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.KeyEvent;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorleria.kanban.web.entity.BaseEntity;
import com.lorleria.kanban.web.entity.UpdateEntity;
import com.lorleria.kanban.web.mvp.presenter.MainPresenter;
import com.lorleria.kanban.web.mvp.view.MainView;
import com.lorleria.kanban.web.receiver.HomeReceiver;
import com.lorleria.kanban.web.webview.BrowserView;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * WebView显示页面
 */
public class MainActivity extends BaseActivity<MainPresenter> implements MainView {
	BrowserView myWebView;
	private ProgressDialog mProgressDialog;
	/**
	 * Guards the one-time page load so later hourly checks do not reload the board.
	 */
	private boolean isFirst=false;
	/**
	 * Set while a new version downloads so onPause on rk models exits instead of throwing; cleared
	 * on resume and when an install is rejected.
	 */
	private boolean isUpdate=false;
	private int tryCount=0;
	private Handler UpdateHandler;
	/**
	 * 60*60*1000 = 3,600,000 ms, the delay before every repeated check, including those after
	 * failures.
	 */
	private final long updateLoopTime=60*60*1000;//自动更新检测循环时间
	private Runnable UpdateRunnable=new Runnable() {
		@Override
		public void run() {
			mvpPresenter.CheckUpdate(Constant.AppCode, AppUtils.getAppVersionName());
		}
	};

	HomeReceiver homeReceiver;

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViewAndEvent() {
		LogUtils.e("deviceId->"+DeviceUtils.getAndroidID());
		initReceiver();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在检测网络");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		//检测更新
		UpdateHandler=new Handler();
		myWebView=findViewById(R.id.web_view);
		myWebView.setLifecycleOwner(this);
		// First check: the dialog stays up until a reply with status 1 arrives, so the page is
		// never loaded before the server answers.
		mvpPresenter.CheckUpdate(Constant.AppCode,AppUtils.getAppVersionName());

	}

	//初始化广播接收者
	private void initReceiver(){
		homeReceiver=new HomeReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//如果可以返回就返回上一页
			if(myWebView.canGoBack()) {
				myWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}
	/**
	 * Date.toString makes each load URL unique; since the query starts here, the caller appends
	 * the device id with "&".
	 */
	private String getTime(){
		return "?t="+new Date().toString();
	}

	@Override
	public void CheckUpdateCallback(BaseEntity<UpdateEntity> response) {
		// Any other status counts as a failed check, which is retried after an hour.
		if(response.getD().getStatus()==1){
			if (!isFirst){
				myWebView.loadUrl(Constant.HOST+"kanban/index.html"+getTime()+"&deviceId="+DeviceUtils.getAndroidID());
				mProgressDialog.cancel();
				isFirst=true;
			}

			if(response.getD().getData()!=null){
				if(!response.getD().getData().getLast()){
					String apkUrl=response.getD().getData().getFileUrl();
					// E.g. version 1.2 gives MSFKunShanKB_1.2.apk; fileUrl is appended directly
					// after DownloadHost, whose default ends with a slash.
					String apkName=Constant.AppCode+"_"+response.getD().getData().getVer()+".apk";
					ToastUtils.showLong("检测到新版本，正在自动下载！"+response.getD().getData().getVer());
					isUpdate=true;
					// No further check is posted on this branch; the hourly loop restarts only
					// when InstallApk rejects the file or receives null.
					mvpPresenter.DownloadApk(this,Constant.DownloadHost+apkUrl,apkName);
				}else{
					ToastUtils.showLong("当前最新版本!v"+ AppUtils.getAppVersionName());
					UpdateHandler.postDelayed(UpdateRunnable,updateLoopTime);
				}
			}else {
				UpdateHandler.postDelayed(UpdateRunnable,updateLoopTime);
			}
		}else{
			CheckUpdateFailCallback("status "+response.getD().getStatus());
		}
	}

	@Override
	public void CheckUpdateFailCallback(String response) {
		// tryCount counts every failure since start and is shown in the dialog, which stays open
		// only until the first successful check.
		tryCount++;
		ToastUtils.showLong(Constant.DownloadHost+"检查更新失败");
		mProgressDialog.setMessage("正在重试第"+tryCount+"次...");
		UpdateHandler.postDelayed(UpdateRunnable,updateLoopTime);
	}

	@Override
	public void DownloadProgress(int progress) {
	}

	@Override
	public void InstallApk(File apkFile) {
		if(apkFile!=null){
			if(isSignedLikeThisApp(apkFile)){
				AppUtils.installApp(apkFile);
			}else{
				LogUtils.e("apk package or signature mismatch: "+apkFile.getAbsolutePath());
				apkFile.delete();
				ToastUtils.showLong("更新包校验失败");
				isUpdate=false;
				UpdateHandler.postDelayed(UpdateRunnable,updateLoopTime);
			}
		}else{
			// The download failed: the hourly check resumes.
			isUpdate=false;
			UpdateHandler.postDelayed(UpdateRunnable,updateLoopTime);
		}
	}

	//校验安装包的包名和签名与当前应用一致
	private boolean isSignedLikeThisApp(File apkFile){
		PackageManager pm=getPackageManager();
		// Reads the package name and signatures from the file without installing it; null means
		// the file could not be parsed as a package.
		PackageInfo archive=pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),PackageManager.GET_SIGNATURES);
		if(archive==null || !getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed=pm.getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
			Signature[] archiveSignatures=archive.signatures;
			Signature[] installedSignatures=installed.signatures;
			// Signatures are compared as sets, so their order does not matter, and an archive with
			// no signatures is rejected.
			return archiveSignatures!=null && installedSignatures!=null && archiveSignatures.length>0
					&& new HashSet<>(Arrays.asList(archiveSignatures)).equals(new HashSet<>(Arrays.asList(installedSignatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(homeReceiver!=null){
			unregisterReceiver(homeReceiver);     //销毁广播
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constant.touchHome=false;
		isUpdate=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On models whose name contains "rk", a pause ends the process only after a home press or
		// during an update, and any other pause throws from onPause.
		if(DeviceUtils.getModel().contains("rk")){
			if(Constant.touchHome || isUpdate){
				//放行
				System.exit(0);
			}else {
				//拦截：抛出异常以触发崩溃后自启
				throw new NullPointerException("触发崩溃自启");
			}
		}else{
			System.exit(0);
		}

	}

	@Override
	protected MainPresenter createPresenter() {
		return new MainPresenter(this);
	}
}
