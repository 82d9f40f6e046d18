/*
 * Gson fills these fields from the data of an update answer; only getters exist, so parsing alone
 * sets them.
 */
package com.lorleria.kanban.web.entity;

/**
 * 更新信息：last为true表示已是最新版本，fileUrl相对于Constant.DownloadHost
 */
public class UpdateEntity {
	private boolean last;
	private String ver;
	private String fileUrl;

	public boolean getLast() {
		return last;
	}

	public String getVer() {
		return ver;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
