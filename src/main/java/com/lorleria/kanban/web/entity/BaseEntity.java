/*
 * A generic wrapper that Gson fills from the service answer; the type of data is fixed by the type
 * passed when parsing.
 */
package com.lorleria.kanban.web.entity;

/**
 * 接口应答：{"d":{"status":1,"data":...}}，status为1表示成功
 */
public class BaseEntity<T> {
	private Data<T> d;

	public Data<T> getD() {
		return d;
	}

	public static class Data<T> {
		private int status;
		private T data;

		public int getStatus() {
			return status;
		}

		public T getData() {
			return data;
		}
	}
}
