/*
 * Shared constants: the app code, server base URLs, broadcast keys, and the mutable touchHome flag
 * that MainActivity clears in onResume and reads in onPause.
 */
package com.lorleria.kanban.web;

/**
 * 常量
 */
public class Constant {
	//应用代号
	public final static String AppCode="MSFKunShanKB";
	//地址可由系统属性kanban.downloadHost、kanban.host改写
	public final static String DownloadHost=System.getProperty("kanban.downloadHost","http://10.163.0.55:8019/");
	public final static String HOST=System.getProperty("kanban.host","http://10.163.0.55:8013/");
	//系统广播截获到关键字
	public final static String SYSTEM_DIALOG_REASON_KEY = "reason";
	public final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	public static boolean touchHome=false;

}
