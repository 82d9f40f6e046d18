/*
 * Base for full-screen activities driven by a presenter. onCreate builds the presenter, drops the
 * title bar, keeps the screen on, hides the status bar, inflates the subclass layout and only then
 * calls initViewAndEvent, so subclasses can use mvpPresenter and their views there.
 */
package com.lorleria.kanban.web;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.lorleria.kanban.web.mvp.BasePresenter;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
	protected P mvpPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so the presenter exists before any subclass hook runs.
		mvpPresenter=createPresenter();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, which is why this
		// comes before the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//app运行时保持屏幕高亮，不锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
				.FLAG_FULLSCREEN);//隐藏顶部状态栏
		setContentView(getContentViewLayoutID());
		Utils.init(getApplication());
		ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);//toast居中
		initViewAndEvent();
	}

	@Override
	public void setContentView(int layoutResID) {
		if (layoutResID == 0) {
			throw new IllegalArgumentException("必须返回正确的id");
		}
		super.setContentView(layoutResID);
	}

	//返回布局文件
	protected abstract int getContentViewLayoutID();

	//初始化界面和事件
	protected abstract void initViewAndEvent();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected abstract P createPresenter();

}
