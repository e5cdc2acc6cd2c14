/*
 * Serves a root page's JavaScript with calls that manage workers through the shared SearchHub,
 * send HTTP requests, report analytics events, set the search input, vibrate and open a landing
 * page. Calls whose result arrives later return an id at once. The work then runs on the main
 * thread or an OkHttp thread, and notifyListener hands the id and result to the WorkerWebView's
 * sendCallback. The page matches results to calls by that id.
 */
package app.web.bridge;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import app.common.CommonUtils;
import app.common.SearchHub;
import app.dialog.MainHandler;
import app.webview.WorkerWebView;

import com.dajing.main.activity.LandingActivity;
import com.dajing.main.activity.MyApplication;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsRootBridge {

    /**
     * Held weakly, so the bridge does not keep the webview alive. Once it is collected, results
     * are dropped without notice.
     */
    public final WeakReference<WorkerWebView> listenerRef;

    public JsRootBridge(WorkerWebView listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Can be called from any thread. Off the main looper it re-posts itself and returns, so
     * sendCallback only ever runs on the main thread.
     */
    public final void notifyListener(String key, Object notice) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(key, notice);
                }
            });
            return;
        }
        if (listenerRef == null) {
            return;
        }
        WorkerWebView listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.sendCallback(key, notice);
    }

    @JavascriptInterface
    public String createWorkers(String workers) {
        // The id is made before parsing, so malformed input still returns an id. In that case no
        // callback ever arrives for it.
        final String id = CommonUtils.newUniqueId();
        try {
            final JSONArray array = new JSONArray(workers);
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hub work runs on the main thread, and its result goes back to the page under
                    // the id already returned.
                    JSONObject ret = SearchHub.HubHolder.hub.createWorkers(array);
                    notifyListener(id, ret);
                }
            });
        } catch (Throwable e) {
            Log.e("JsbRoot", "createWorkers error", e);
            return id;
        }
        return id;
    }

    @JavascriptInterface
    public String getWorkers() {
        // Same pattern as createWorkers, with no input to parse, so a callback always follows the
        // returned id.
        final String id = CommonUtils.newUniqueId();
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = SearchHub.HubHolder.hub.getWorkers();
                notifyListener(id, ret);
            }
        });
        return id;
    }

    @JavascriptInterface
    public String httpRequest(String json) {
        try {
            // Returns null for a missing url or any setup error. Otherwise it returns an id whose
            // callback carries success, code, headers and body, or success false with an error.
            JSONObject params = new JSONObject(json);
            String url = params.optString("url");
            if (TextUtils.isEmpty(url)) {
                Log.e("JsbRoot", "httpRequest no url");
                return null;
            }
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // The method defaults to GET. OkHttp's permitsRequestBody is false for GET and HEAD,
            // so those get no body. POST without a "body" key sends an empty body.
            String method = params.optString("method", "GET");
            RequestBody body = null;
            if (HttpMethod.permitsRequestBody(method)) {
                byte[] bytes = params.optString("body", "").getBytes();
                // no content type, whole array
                body = RequestBody.create(bytes);
            }
            builder.method(method, body);
            JSONObject headers = params.optJSONObject("headers");
            Headers headersObj = null;
            if (headers != null) {
                // If adding a header throws, the error is logged and the request goes ahead with
                // no custom headers at all. Each value is taken as its string form via optString.
                try {
                    Iterator<String> keys = headers.keys();
                    Headers.Builder headersBuilder = new Headers.Builder();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        headersBuilder.add(key, headers.optString(key));
                    }
                    headersObj = headersBuilder.build();
                } catch (Throwable e) {
                    Log.e("DataUtils", "jsonToMap error", e);
                }
            }
            if (headersObj != null) {
                builder.headers(headersObj);
            }
            final Request request = builder.build();
            // A fresh client is built for each request, so these timeouts affect only this call.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            JSONObject custom = params.optJSONObject("custom");
            if (custom != null) {
                // -1 means "not given". Any other value, 0 included, is applied as milliseconds;
                // for example, 5000 sets five seconds.
                int connectTimeout = custom.optInt("connectTimeout", -1);
                if (connectTimeout != -1) {
                    clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                }
                int readTimeout = custom.optInt("readTimeout", -1);
                if (readTimeout != -1) {
                    clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
                }
                int writeTimeout = custom.optInt("writeTimeout", -1);
                if (writeTimeout != -1) {
                    clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
                }
                int callTimeout = custom.optInt("callTimeout", -1);
                if (callTimeout != -1) {
                    clientBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
                }
            }
            final OkHttpClient client = clientBuilder.build();
            // The id is created only after the request and client are built, so setup failures
            // return null instead of an id with no callback.
            final String id = CommonUtils.newUniqueId();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("success", false);
                        ret.put("error", e.toString());
                        notifyListener(id, ret);
                    } catch (Throwable e1) {
                        Log.e("JsbRoot", "httpRequest onFailure error", e1);
                        // A null payload is a last resort, so the page still gets a callback for
                        // this id.
                        notifyListener(id, null);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("success", true);
                        // Any status code, 404 or 500 included, counts as success here. Success
                        // only means a response arrived.
                        ret.put("code", response.code());
                        JSONObject responseHeaders = DataUtils.headersToJson(response.headers());
                        if (responseHeaders != null) {
                            ret.put("headers", responseHeaders);
                        }
                        String responseBody = "";
                        ResponseBody body = response.body();
                        if (body != null) {
                            // read the whole body as text in its charset, closing it afterwards
                            responseBody = body.string();
                        }
                        ret.put("body", responseBody);
                        notifyListener(id, ret);
                    } catch (Throwable e) {
                        // Failures while building the result, such as reading the body, are
                        // reported under the same id with success false.
                        try {
                            Log.e("JsbRoot", "httpRequest onResponse callback error", e);
                            JSONObject ret = new JSONObject();
                            ret.put("success", false);
                            ret.put("error", e);
                            notifyListener(id, ret);
                        } catch (Throwable e_) {
                            Log.e("JsbRoot", "httpRequest onResponse error", e_);
                            notifyListener(id, null);
                        }
                    }
                }
            });
            return id;
        } catch (Throwable e) {
            Log.e("JsbRoot", "httpRequest error", e);
            return null;
        }
    }

    @JavascriptInterface
    public void removeWorkers(String workers) {
        try {
            final JSONArray array = new JSONArray(workers);

            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchHub.HubHolder.hub.removeWorkers(array);
                }
            });
        } catch (Throwable e) {
            Log.e("JsbRoot", "removeWorkers error", e);
        }
    }

    @JavascriptInterface
    public void reportEvent(String eventId, String params) {
        try {
            // Each value is copied as stored in the JSON, so nested objects stay JSONObjects. If
            // copying fails, an empty map is sent so the event is still recorded.
            JSONObject object = new JSONObject(params);
            Map<String, Object> map;
            try {
                Iterator<String> keys = object.keys();
                map = new HashMap<>(object.length());
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.opt(key));
                }
            } catch (Throwable e) {
                Log.e("DataUtils", "jsonToMap error", e);
                map = new HashMap<>();
            }
            MobclickAgent.onEventObject(MyApplication.appContext, eventId, map);
        } catch (Throwable e) {
            Log.e("JsbRoot", "reportEvent error", e);
        }
    }

    @JavascriptInterface
    public void setInputText(String text) {
        try {
            JSONObject params = new JSONObject(text);
            // optString gives an empty string for a missing "text" key, which clears the input
            // field.
            final String content = params.optString("text");
            if (content == null) {
                return;
            }
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The search input may be unset, and then the text is dropped.
                    EditText input = SearchHub.HubHolder.hub.searchInput;
                    if (input != null) {
                        input.setText(content);
                    }
                }
            });
        } catch (Throwable e) {
            Log.e("JsbRoot", "setInputText error", e);
        }
    }

    @JavascriptInterface
    public void setWorkers(String workers) {
        try {
            // Unlike createWorkers and removeWorkers, which take a JSON array, this takes a single
            // JSON object.
            final JSONObject object = new JSONObject(workers);
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchHub.HubHolder.hub.setWorkers(object);
                }
            });
        } catch (Throwable e) {
            Log.e("JsbRoot", "setWorkers error", e);
        }
    }

    @JavascriptInterface
    public void vibrator(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // A missing or zero time returns without vibrating. Any other value is passed to
            // vibrate as milliseconds, on the calling thread rather than the main thread.
            int time = obj.optInt("time", 0);
            if (time == 0) {
                return;
            }
            Vibrator vibrator = (Vibrator) MyApplication.appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        } catch (Throwable e) {
            Log.e("JsbRoot", "vibrator error", e);
        }
    }

    @JavascriptInterface
    public String getFindPageUrl() {
        return "https://findpage.example";
    }

    @JavascriptInterface
    public void openLandingPage(String params) {
        try {
            JSONObject p = new JSONObject(params);
            // The whole parsed object is passed on, and LandingActivity reads its own fields from
            // it.
            LandingActivity.startFromJson(p);
        } catch (Throwable e) {
            Log.e("JsbRoot", "openLandingPage error", e);
        }
    }

    @JavascriptInterface
    public String getInfo() {
        // Returns a fixed JSON description of the app build. If building it fails, an empty string
        // is returned rather than null.
        try {
            JSONObject info = new JSONObject();
            info.put("os", "android");
            info.put("version", 4);
            info.put("versionName", "4.0");
            info.put("flavor", "vivo");
            info.put("debug", false);
            info.put("package", "com.dajing.main");
            info.put("buildType", "release");
            return info.toString();
        } catch (Throwable e) {
            Log.e("JsbRoot", "getInfo error", e);
            return "";
        }
    }
}
