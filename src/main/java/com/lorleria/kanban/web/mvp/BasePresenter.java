/*
 * Gives subclasses the view they report results to, set at construction.
 */
package com.lorleria.kanban.web.mvp;

/**
 * Presenter基类，持有回报结果的View
 */
public class BasePresenter<V> {
	protected V mvpView;

	public BasePresenter(V mvpView) {
		this.mvpView = mvpView;
	}
}
