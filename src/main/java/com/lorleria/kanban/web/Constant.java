package com.lorleria.kanban.web;

/**
 * 常量
 */
public class Constant {
	//应用代号
	public final static String AppCode="MSFKunShanKB";
	public final static String DownloadHost="http://10.163.0.55:8019/";
	public final static String HOST="http://10.163.0.55:8013/";
	//系统广播截获到关键字
	public final static String SYSTEM_DIALOG_REASON_KEY = "reason";
	public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/**
	 * Mutable global. MainActivity.onResume clears it, and onPause reads it to decide how to
	 * leave.
	 */
	public static boolean touchHome=false;

}
