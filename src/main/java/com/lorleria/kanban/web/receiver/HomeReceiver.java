/*
 * Sets the static Constant.touchHome when a broadcast's reason extra matches the home-key value;
 * this code only ever sets it to true.
 */
package com.lorleria.kanban.web.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorleria.kanban.web.Constant;

/**
 * 监听系统对话框关闭广播，按下Home键时记下Constant.touchHome
 */
public class HomeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is on the left, so a missing extra (null) is simply not a match.
		if (Constant.SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(Constant.SYSTEM_DIALOG_REASON_KEY))) {
			Constant.touchHome = true;
		}
	}
}
