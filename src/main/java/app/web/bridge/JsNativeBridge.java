/*
 * Exposes calls to a worker page's JavaScript. Input is parsed on the calling thread, and each
 * action is then posted to the main thread. There it runs only if the owning WorkerWebView reports
 * itself trusted. Messages go to the hub's primary worker, and URLs are opened as VIEW intents.
 */
package app.web.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.common.CommonUtils;
import app.common.SearchHub;
import app.dialog.MainHandler;
import app.webview.WorkerWebView;

import com.dajing.main.activity.MyApplication;

import org.json.JSONObject;

public class JsNativeBridge {
    public final WorkerWebView worker;

    public JsNativeBridge(WorkerWebView worker) {
        this.worker = worker;
    }

    @JavascriptInterface
    public void callMain(String json) {
        try {
            // Parsing happens before posting, so malformed JSON is logged here and nothing is
            // queued.
            JSONObject event = new JSONObject(json);
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Trust is checked when the posted task runs, not when the JavaScript call
                    // arrives.
                    if (!worker.isTrusted()) {
                        return;
                    }
                    SearchHub.HubHolder.hub.primaryWorker.sendEvent("EVENT_WORKER_MSG", event);
                }
            });
        } catch (Throwable e) {
            Log.e("JsbNative", "callMain error", e);
        }
    }

    @JavascriptInterface
    public void deepLink(String url) {
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!worker.isTrusted()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.appContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String getOnlyId() {
        return CommonUtils.newUniqueId();
    }
}
