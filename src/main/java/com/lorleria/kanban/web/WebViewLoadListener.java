package com.lorleria.kanban.web;

/**
 * Called from BrowserView's onPageFinished for each finished page load, including the local error
 * page.
 */
public interface WebViewLoadListener {
    /**
     * 页面加载完成
     */
     void PageLoadFinish();
}
