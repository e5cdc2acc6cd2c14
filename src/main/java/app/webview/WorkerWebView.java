/*
 * Background WebView that loads pages, runs scripts and pushes JSON events back to a primary page.
 * createWorker exposes a bridge object to page script as "native" and installs a WebViewClient
 * that sends page start, finish, errors and navigations to SearchHub's primaryWorker through
 * sendEvent as EVENT_WORKER_STATUS, tagged with the worker's id. set() applies a config from the
 * hub, and a "url" there also records trustedUrl, which isTrusted compares with the current page.
 * sendCallback and sendEvent deliver data into the page by evaluating generated JavaScript, and
 * destroyWorker and resetWorker clear the view.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.common.SearchHub;
import app.web.bridge.JsNativeBridge;

import b.b.k.v;

import com.dajing.main.activity.MyApplication;

import java.util.Iterator;

import org.json.JSONObject;

public class WorkerWebView extends WebView {
    // 主页面设置的url，只有与它同源的页面可以调用bridge
    public String trustedUrl;

    public WorkerWebView(Context context) {
        super(context);
    }

    /**
     * 创建新的web页面
     */
    public static WorkerWebView createWorker(final String id) {
        // 创建页面
        final WorkerWebView webview = new WorkerWebView(MyApplication.appContext);
        // The view is built on the application context, so it belongs to no activity; the
        // match-parent params take effect only once some layout adds the view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(params);

        // web组件背景色
        webview.setBackgroundColor(Color.TRANSPARENT);

        // 注入js与native对接的bridge
        webview.addJavascriptInterface(new JsNativeBridge(webview), "native");

        // 核心组件配置
        WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Pages in the worker cannot read local files, and file pages cannot reach other origins
        // or other files.
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);

        // 监听器
        webview.setWebChromeClient(new ConsoleWebChromeClient());
        // Each callback builds {id, type, url, ...}, e.g.
        // {"id":"10007","type":"page_finished","url":...}, and sends it to the primary worker
        // before calling super; any failure, such as an unset primary worker, is logged and
        // default handling still runs.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The primary worker is looked up on every callback rather than captured, so
                    // one set after this worker was created still receives events.
                    WorkerWebView primaryWorker = SearchHub.HubHolder.hub.primaryWorker;
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("type", "page_finished");
                    obj.put("url", url);
                    primaryWorker.sendEvent("EVENT_WORKER_STATUS", obj);
                } catch (Throwable e) {
                    Log.e("SearchWeb", "createWorker onPageFinished error", e);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    WorkerWebView primaryWorker = SearchHub.HubHolder.hub.primaryWorker;
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("type", "page_started");
                    obj.put("url", url);
                    primaryWorker.sendEvent("EVENT_WORKER_STATUS", obj);
                } catch (Throwable e) {
                    Log.e("SearchWeb", "createWorker onPageStarted error", e);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                try {
                    WorkerWebView primaryWorker = SearchHub.HubHolder.hub.primaryWorker;
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("type", "web_error");
                    obj.put("url", request.getUrl());
                    // WebResourceError's code and description exist only from API 23, so older
                    // devices get the event without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        obj.put("code", error.getErrorCode());
                        obj.put("msg", error.getDescription());
                    }
                    primaryWorker.sendEvent("EVENT_WORKER_STATUS", obj);
                } catch (Throwable e) {
                    Log.e("SearchWeb", "createWorker onReceivedError error", e);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    WorkerWebView primaryWorker = SearchHub.HubHolder.hub.primaryWorker;
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("type", "http_error");
                    obj.put("url", request.getUrl());
                    // The HTTP status, e.g. 404, is sent; unlike web_error, this fires when a
                    // server did answer.
                    obj.put("code", errorResponse.getStatusCode());
                    primaryWorker.sendEvent("EVENT_WORKER_STATUS", obj);
                } catch (Throwable e) {
                    Log.e("SearchWeb", "createWorker onReceivedHttpError error", e);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WorkerWebView primaryWorker = SearchHub.HubHolder.hub.primaryWorker;
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("type", "override_url");
                    obj.put("url", request.getUrl());
                    primaryWorker.sendEvent("EVENT_WORKER_STATUS", obj);
                } catch (Throwable e) {
                    Log.e("SearchWeb", "createWorker shouldOverrideUrlLoading error", e);
                }
                // The navigation is only reported; returning the default result lets the worker
                // load it itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        return webview;
    }

    /**
     * 销毁webview组件
     */
    public static void destroyWorker(WorkerWebView webview) {
        if (null == webview) {
            return;
        }
        // Same teardown order as SafeWebView.releaseWebView: blank content, both clients dropped,
        // detached from its parent, and destroyed last.
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webview.setWebViewClient(null);
        webview.setWebChromeClient(null);
        ViewParent parent = webview.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webview);
        }
        webview.destroy();
    }

    public static void resetWorker(WorkerWebView webview) {
        if (null == webview) {
            return;
        }
        // Blanks the page and drops back history but keeps the view, its clients, settings and
        // trustedUrl, so a later set() can reuse it.
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webview.clearHistory();
    }

    /**
     * 向webview发送回调
     */
    public void sendCallback(String callback, Object data) {
        try {
            // The script calls the page's registered callback with an empty object and deletes it
            // in finally, so each registration runs at most once; errors in the page are caught
            // and printed to the console, which ConsoleWebChromeClient swallows.
            String js = "(function(){" +
                    "try{" +
                    "window.native.callback['" + callback + "']({})}catch(e){console.log('native callback error '+e)}finally{delete window.native.callback['" + callback + "']}" +
                    "})();";
            // When v.c(data) is true, data.toString() is spliced in as a script literal, e.g. a
            // JSONObject {"a":1} with callback "cb1" becomes
            // window.native.callback['cb1']({"a":1}).
            if (v.c(data)) {
                js = "(function(){" +
                        "try{" +
                        "window.native.callback['" + callback + "'](" + data.toString() + ")}catch(e){console.log('native callback error '+e)}finally{delete window.native.callback['" + callback + "']}" +
                        "})();";
            }
            // evaluateJavascript must be called on the UI thread; the null callback discards the
            // script's result.
            this.evaluateJavascript(js, null);

        } catch (Throwable e) {
            Log.e("SearchWeb", "sendMsg error", e);
        }
    }

    public void sendEvent(String event, Object data) {
        try {
            // Unlike sendCallback, nothing is deleted afterwards, so window.native.receive handles
            // any number of events; e.g. a status event runs
            // window.native.receive('EVENT_WORKER_STATUS', {...}).
            String js = "(function(){" +
                    "try{" +
                    "window.native.receive('" + event + "',{})}catch(e){console.log('native receive error '+e)}" +
                    "})();";
            if (v.c(data)) {
                js = "(function(){" +
                        "try{" +
                        "window.native.receive('" + event + "'," + data.toString() + ")}catch(e){console.log('native receive error '+e)}" +
                        "})();";
            }
            this.evaluateJavascript(js, null);
        } catch (Throwable e) {
            Log.e("SearchWeb", "sendMsg error", e);
        }
    }

    /**
     * 当前页面是否与主页面设置的url同源
     */
    public boolean isTrusted() {
        // With no page loaded or no url set yet, the result is false.
        String url = getUrl();
        if (null == url || null == trustedUrl) {
            return false;
        }
        Uri current = Uri.parse(url);
        Uri trusted = Uri.parse(trustedUrl);
        // Only scheme, host and port are compared, so paths and queries are ignored; getPort gives
        // -1 when no port is written, so an explicit default port such as :443 does not match its
        // absence.
        return TextUtils.equals(current.getScheme(), trusted.getScheme()) && TextUtils.equals(current.getHost(), trusted.getHost()) && current.getPort() == trusted.getPort();
    }

    /**
     * 读取数据
     */
    public JSONObject get() {
        // Before any load, getUrl is null and JSONObject.put with null removes the key, so the
        // result is {}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", getUrl());
        } catch (Throwable e) {
            Log.e("SearchWeb", "get error", e);
        }
        return obj;
    }

    /**
     * 设置url、执行js或设置ua
     */
    public void set(JSONObject data) {
        if (null == data) {
            return;
        }

        // Keys are applied in the object's iteration order, and an error on one key is swallowed
        // while the rest still apply.
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            try {
                String name = it.next();
                Object value = data.get(name);
                // Only "url", "eval" and "ua" are recognized, each with a string value; others,
                // including JSONObject.NULL, are ignored. For "url", trustedUrl is set before the
                // load starts, so the new page passes isTrusted.
                if ("url".equals(name) && value.getClass() == String.class) {
                    trustedUrl = (String) value;
                    loadUrl((String) value);
                } else if ("eval".equals(name) && value.getClass() == String.class) {
                    evaluateJavascript((String) value, null);
                } else if ("ua".equals(name) && value.getClass() == String.class) {
                    // The new user agent applies to later requests, so key order in one config
                    // decides whether a "url" in the same object loads with it.
                    getSettings().setUserAgentString((String) value);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
