/*
 * WebView subclass whose static releaseWebView tears a view down: blank page, both clients
 * dropped, detached from its parent, then destroyed; null is ignored.
 */
package app.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

// webview组件，提供释放方法
public class SafeWebView extends WebView {

    public SafeWebView(final Context context) {
        super(context);
    }

    // 释放webview
    public static void releaseWebView(SafeWebView webView) {
        if (null == webView) {
            return;
        }
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        // destroy comes last because a WebView must be removed from the view hierarchy before it
        // is destroyed and cannot be used afterwards.
        webView.destroy();
    }
}
