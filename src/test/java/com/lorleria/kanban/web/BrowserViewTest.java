/*
 * Robolectric tests of BrowserView as MainActivity lays it out: 404 handling, the WebViewError
 * bridge, the back key, and lifecycle plus load reporting. The shadow web view loads nothing, so
 * the tests call the registered WebViewClient directly and read back the last URL passed to
 * loadUrl. httpError builds the request with a dynamic proxy, because the client reads only getUrl
 * from it.
 */
package com.lorleria.kanban.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BrowserViewTest extends AppTestBase {

    /** Delivers an HTTP error for the url to the view's WebViewClient, as Android does. */
    void httpError(String url, int status) {
        // Every method of the proxy answers with the parsed Uri, so only getUrl is meant to be
        // called on this request.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // Passes the response with the given status, which is what onReceivedHttpError compares
        // against 404.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request,
                new WebResourceResponse("text/html", "utf-8", status, "Error", null, null));
    }

    @Test
    public void a404PageShowsTheLocalErrorPageButA404ImageDoesNot() throws Exception {
        start();
        // The query is cut off before the extension check, so this still counts as .html, and the
        // full URL including "?t=1" becomes refurl.
        String page = Constant.HOST + "kanban/index.html?t=1";
        httpError(page, 404);
        assertEquals("file:///android_asset/404/404.html?refurl=" + page, shadowOf(webView).getLastLoadedUrl());
        // Resets the last loaded URL to the page, so the next assertion can show that the image
        // error loaded nothing.
        webView.loadUrl(page);
        // The extension here is "png", so no error page is loaded.
        httpError(Constant.HOST + "kanban/logo.png", 404);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset proves the error page exists; if it were missing, open would throw and
        // fail the test.
        activity.getAssets().open("404/404.html").close();
    }

    @Test
    public void theErrorPageBridgeToastsAndGoesBack() throws Exception {
        start();
        // The bridge is an instance of a private inner class, so its public methods need
        // setAccessible before they can be invoked from here.
        Object bridge = shadowOf(webView).getJavascriptInterface("WebViewError");
        Method showToast = bridge.getClass().getMethod("showToast", String.class);
        showToast.setAccessible(true);
        showToast.invoke(bridge, "x");
        // utilcode shows the toast in its own view; toastText reads the message text out of it.
        assertEquals("x", toastText());
        shadowOf(webView).setCanGoBack(true);
        Method goBack = bridge.getClass().getMethod("goBack");
        goBack.setAccessible(true);
        goBack.invoke(bridge);
        // The shadow counts goBack calls, including the one the bridge passes to the UI thread.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void theBackKeyGoesBackInTheWebView() {
        start();
        ShadowWebView view = shadowOf(webView);
        view.setCanGoBack(true);
        // Expects the activity to consume the back key and turn it into one goBack while the view
        // can go back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, view.getGoBackInvocations());
    }

    @Test
    public void theViewFollowsTheActivityAndReportsFinishedPages() {
        start();
        // setup() resumed the activity; this expects the lifecycle observer to have forwarded that
        // to the view's onResume.
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        boolean[] finished = {false};
        // A one-element array lets the lambda record the call; the lambda implements the
        // listener's single PageLoadFinish method.
        webView.setLoadListener(() -> finished[0] = true);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, Constant.HOST + "kanban/index.html");
        assertTrue(finished[0]);
    }
}
