/*
 * Loads the bundled find-error.html page when a load fails, but only when the failing request's
 * URL string equals one fixed address; errors for every other request are left to default
 * handling.
 */
package app.webview;

import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 加载出错时显示本地错误页
public final class ErrorWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (TextUtils.equals(request.getUrl().toString(), "https://static-files.example")) {
            view.loadUrl("file:///android_asset/find-error.html");
        }
    }
}
