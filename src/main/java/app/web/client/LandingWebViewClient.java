/*
 * Lets the WebView load a request itself only when CommonUtils.isHttpRequest accepts it. Returning
 * true cancels every other request.
 */
package app.web.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.CommonUtils;

import com.dajing.main.activity.LandingActivity;

public class LandingWebViewClient extends WebViewClient {
    public LandingWebViewClient(LandingActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return !CommonUtils.isHttpRequest(request);
    }
}
