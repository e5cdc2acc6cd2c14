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

import e.b0;
import e.c0;
import e.d0;
import e.f0;
import e.j0.h.f_2;
import e.v;
import e.z;

import f.g;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsRootBridge {

    public final WeakReference<WorkerWebView> listenerRef;

    public JsRootBridge(WorkerWebView listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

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
        final String id = CommonUtils.newUniqueId();
        try {
            final JSONArray array = new JSONArray(workers);
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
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
            JSONObject params = new JSONObject(json);
            String url = params.optString("url");
            if (TextUtils.isEmpty(url)) {
                Log.e("JsbRoot", "httpRequest no url");
                return null;
            }
            b0.a_2 builder = new b0.a_2();
            builder.b(url);
            String method = params.optString("method", "GET");
            c0 body = null;
            if (f_2.a(method)) {
                byte[] bytes = params.optString("body", "").getBytes();
                // all default arguments: no content type, whole array
                body = c0.a_2.a(c0.a, bytes, null, 0, 0, 7);
            }
            builder.a(method, body);
            JSONObject headers = params.optJSONObject("headers");
            v headersObj = null;
            if (headers != null) {
                try {
                    Iterator<String> keys = headers.keys();
                    v.a_2 headersBuilder = new v.a_2();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        headersBuilder.a(key, headers.optString(key));
                    }
                    headersObj = headersBuilder.a();
                } catch (Throwable e) {
                    Log.e("DataUtils", "jsonToMap error", e);
                }
            }
            if (headersObj != null) {
                builder.c_4 = headersObj.a();
            }
            final b0 request = builder.a();
            z.a_2 clientBuilder = new z.a_2();
            JSONObject custom = params.optJSONObject("custom");
            if (custom != null) {
                int connectTimeout = custom.optInt("connectTimeout", -1);
                if (connectTimeout != -1) {
                    clientBuilder.x = e.j0.c_2.a("timeout", connectTimeout, TimeUnit.MILLISECONDS);
                }
                int readTimeout = custom.optInt("readTimeout", -1);
                if (readTimeout != -1) {
                    clientBuilder.y = e.j0.c_2.a("timeout", readTimeout, TimeUnit.MILLISECONDS);
                }
                int writeTimeout = custom.optInt("writeTimeout", -1);
                if (writeTimeout != -1) {
                    clientBuilder.z_2 = e.j0.c_2.a("timeout", writeTimeout, TimeUnit.MILLISECONDS);
                }
                int callTimeout = custom.optInt("callTimeout", -1);
                if (callTimeout != -1) {
                    clientBuilder.w = e.j0.c_2.a("timeout", callTimeout, TimeUnit.MILLISECONDS);
                }
            }
            final z client = new z(clientBuilder);
            final String id = CommonUtils.newUniqueId();
            e.j0.g.e_2 call = new e.j0.g.e_2(client, request, false);
            call.a(new e.f_2() {
                @Override
                public void a(e.e_2 call, IOException e) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("success", false);
                        ret.put("error", e.toString());
                        notifyListener(id, ret);
                    } catch (Throwable e1) {
                        Log.e("JsbRoot", "httpRequest onFailure error", e1);
                        notifyListener(id, null);
                    }

                }

                @Override
                public void a(e.e_2 call, d0 response) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("success", true);
                        ret.put("code", response.d_4);
                        JSONObject responseHeaders = DataUtils.headersToJson(response.f);
                        if (responseHeaders != null) {
                            ret.put("headers", responseHeaders);
                        }
                        String responseBody = "";
                        f0 body = response.g;
                        if (body != null) {
                            // read the whole body as text, closing the source afterwards
                            try (g source = body.i()) {
                                responseBody = source.a(e.j0.c_2.a(source, body.a()));
                            }
                        }
                        ret.put("body", responseBody);
                        notifyListener(id, ret);
                    } catch (Throwable e) {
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
            final String content = params.optString("text");
            if (content == null) {
                return;
            }
            MainHandler.handler.post(new Runnable() {
                @Override
                public void run() {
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
            LandingActivity.startFromJson(p);
        } catch (Throwable e) {
            Log.e("JsbRoot", "setWorkers error", e);
        }
    }

    @JavascriptInterface
    public String getInfo() {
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
