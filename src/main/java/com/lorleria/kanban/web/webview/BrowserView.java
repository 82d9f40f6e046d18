/*
 * WebView set up for the kanban pages. The constructor turns on JavaScript, zoom, DOM storage, app
 * cache and multiple windows. It installs a client that reports each finished load to the listener
 * and swaps 404 HTML pages for a bundled error page, and it exposes a WebViewError object to page
 * scripts. setLifecycleOwner ties the view's resume, pause and destroy to a host lifecycle, so the
 * host need not forward these calls itself.
 */
package com.lorleria.kanban.web.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorleria.kanban.web.WebViewLoadListener;

/**
 * 自定义WebView，页面404时显示本地错误页
 */
public class BrowserView extends WebView {

    /**
     * Optional; while null, finished loads are not reported.
     */
    private WebViewLoadListener loadListener;

    private Context mContext;

    public BrowserView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        WebSettings websettings = getSettings();

        // 启用支持javascript
        websettings.setJavaScriptEnabled(true);
        // 支持缩放
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(false);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 启用缓存
        websettings.setAppCacheEnabled(true);
        // 自动加载图片
        websettings.setLoadsImagesAutomatically(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);

        websettings.setSupportMultipleWindows(true);

        // 设置默认编码
        websettings.setDefaultTextEncodingName("utf-8");

        //开启 DOM storage API 功能
        websettings.setDomStorageEnabled(true);

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // 设置缓存路径及缓存大小80M
        websettings.setAppCacheMaxSize(1024 * 1024 * 80);

        String cacheDirPath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(cacheDirPath);
        getSettings().setAllowFileAccess(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(loadListener!=null){
                    loadListener.PageLoadFinish();
                }
            }

            // This callback also fires for failed sub-resources such as scripts and images; only
            // URLs ending in .html with status 404 are redirected, so one missing asset does not
            // replace the whole page.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains("?")) {
                        // 只取"?"之前的部分判断扩展名
                        String path = url.substring(0, url.indexOf("?"));
                        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
                        if ("html".equals(extension) && errorResponse.getStatusCode() == 404) {
                            // The failing URL is passed to the error page in its refurl query
                            // parameter.
                            view.loadUrl("file:///android_asset/404/404.html?refurl=" + url);
                        }
                    } else {
                        String extension = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
                        if ("html".equals(extension) && errorResponse.getStatusCode() == 404) {
                            view.loadUrl("file:///android_asset/404/404.html?refurl=" + url);
                        }
                    }
                } else {
                    // On older versions every reported HTTP error loads the error page, using the
                    // view's current URL instead of the request URL.
                    view.loadUrl("file:///android_asset/404/404.html?refurl=" + view.getUrl());
                }
            }
        });

        // 设置WebChromeClient类
        setWebChromeClient(new WebChromeClient());

        // 向页面注入名为WebViewError的JS对象，提供回退和Toast方法
        this.addJavascriptInterface(new WebViewErrorJSInterface(this), "WebViewError");
    }

    public void setLoadListener(WebViewLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    //跟随宿主的生命周期恢复、暂停和销毁
    public void setLifecycleOwner(LifecycleOwner owner) {
        // The view pauses and resumes with the host and is destroyed on ON_DESTROY, after which it
        // must not be used again.
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void resume() {
                onResume();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void pause() {
                onPause();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                // Qualified call: an unqualified destroy() would resolve to this observer method
                // and call itself.
                BrowserView.this.destroy();
            }
        });
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, not on the UI thread.
     */
    private class WebViewErrorJSInterface {

        WebView view;

        public WebViewErrorJSInterface(WebView webView) {
            this.view = webView;
        }

        /**
         * 不带参数 与HTML页面交互
         */
        @JavascriptInterface
        public void goBack() {
            // WebView navigation must run on the UI thread, so goBack is posted there.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.goBack();
                }
            });

        }

        /**
         * 带参数 与HTML页面交互
         *
         * @param message 要显示的消息
         */
        @JavascriptInterface
        public void showToast(String message) {
            ToastUtils.showShort(message);
        }
    }

}
