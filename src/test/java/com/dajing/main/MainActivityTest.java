/*
 * Exercises MainActivity and its JavaScript bridge under Robolectric: the consent gate and
 * analytics, the main page's clients, search text in both directions, worker web views and their
 * status events, HTTP requests and device helpers. Answers from the native side are read as the
 * last JavaScript evaluated in a web view, after the main looper has run. SearchHub's holder is
 * static state that each start rewrites with the new page and search box.
 */
package com.dajing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.SearchHub;
import app.web.bridge.JsNativeBridge;
import app.web.bridge.JsRootBridge;
import app.webview.ConsoleWebChromeClient;
import app.webview.WorkerWebView;

import com.dajing.main.activity.LandingActivity;
import com.dajing.main.activity.MainActivity;
import com.dajing.main.activity.MyApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Casting this to MyApplication works only because it is the app's declared application class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        // setup runs create, start, resume and visible, so the consent prompt is already showing
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void agreedEarlier() {
        // commit writes synchronously, so the flag is there before the next read.
        app.getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("privacy_v1", true).commit();
    }

    private static WorkerWebView page() {
        // This is the page that the latest MainActivity onCreate registered.
        return SearchHub.HubHolder.hub.primaryWorker;
    }

    private static JsRootBridge bridge() {
        return (JsRootBridge) shadowOf(page()).getJavascriptInterface("native");
    }

    private static String js(WebView view) {
        // Runs pending main-looper tasks first, so that any script they post is evaluated before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    // the data that the page's callback id was given
    private static JSONObject answer(String id) throws Exception {
        String js = js(page());
        // An answer script contains window.native.callback['id'](json)}catch…; for id "7" and text
        // callback['7']({"a":1})}catch…, the substring between head and ")}catch" is {"a":1}.
        String head = "window.native.callback['" + id + "'](";
        assertTrue(js, js.contains(head));
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.indexOf(")}catch")));
    }

    private static JSONObject answerWhenDone(String id) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, until the page's last script mentions
        // the id; String.valueOf turns a null script into "null" instead of throwing.
        for (int i = 0; i < 200 && !String.valueOf(js(page())).contains(id); i++) {
            Thread.sleep(50);
        }
        return answer(id);
    }

    @Test
    public void firstStartAsksForAgreementThenAnalyticsStartAndLaterStartsDoNotAsk() {
        start();
        // A fresh preference store means the latest dialog is the consent prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        bridge().reportEvent("before", "{}");
        // Before consent, events leave nothing in the analytics log.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is drained from the looper before the stored flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("privacy_v1", false));
        bridge().reportEvent("search", "{\"q\":\"cats\"}");
        assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").size());
        // Event values are logged as a map, so the JSON {"q":"cats"} shows as {q=cats}.
        assertEquals("event search {q=cats}", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);

        // Clearing the recorded dialogs lets the null check prove that the second start asked
        // nothing.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect is seen only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsStartWithTheAppAfterEarlierConsent() {
        // Consent is stored before the application's onCreate runs again, so analytics starts the
        // way it does on a launch after earlier consent.
        agreedEarlier();
        ((MyApplication) app).onCreate();
        start();
        bridge().reportEvent("open", "{}");
        assertEquals("event open {}", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
    }

    @Test
    public void mainPageLoadsWithRootBridgeAndShowsErrorPageForItsOwnUrlOnly() throws Exception {
        MainActivity activity = start();
        WorkerWebView page = page();
        assertSame(activity.page, page);
        assertEquals("https://static-files.example", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebChromeClient() instanceof ConsoleWebChromeClient);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error for another url leaves the page as it was.
        client.onReceivedError(page, Requests.get("https://other.example"), null);
        assertEquals("https://static-files.example", shadowOf(page).getLastLoadedUrl());
        client.onReceivedError(page, Requests.get("https://static-files.example"), null);
        // An error for the page's own url loads the bundled error asset, which must exist and not
        // be empty.
        assertEquals("file:///android_asset/find-error.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(app.getAssets().open("find-error.html").available() > 0);
    }

    @Test
    public void searchInputBothWays() {
        start();
        // The page side sets the native box text; the looper is drained before the box is read.
        bridge().setInputText("{\"text\":\"cats\"}");
        js(page());
        assertEquals("cats", SearchHub.HubHolder.hub.searchInput.getText().toString());

        SearchHub.HubHolder.hub.searchInput.setText("dogs");
        // Fires MainActivity's listener with the search action, which forwards the text to the
        // page through window.native.receive as EVENT_SEARCH.
        SearchHub.HubHolder.hub.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(js(page()).contains("window.native.receive('EVENT_SEARCH',{\"text\":\"dogs\"})"));
    }

    @Test
    public void workersAreCreatedListedSetAndRemoved() throws Exception {
        start();
        SearchHub hub = SearchHub.HubHolder.hub;
        // createWorkers answers with an object keyed by the new worker ids, one entry per worker;
        // a worker may also give a user agent ("ua") and a script to evaluate ("eval").
        JSONObject created = answer(bridge().createWorkers("[{\"url\":\"https://a.example/\"},{\"url\":\"https://b.example/\",\"ua\":\"UA-b\",\"eval\":\"x=1\"}]"));
        assertEquals(2, created.length());
        String a = null;
        String b = null;
        // Worker ids are not known in advance, so they are matched to workers by the url each one
        // loaded.
        for (String id : hub.workers.keySet()) {
            String url = shadowOf(hub.workers.get(id)).getLastLoadedUrl();
            if ("https://a.example/".equals(url)) a = id;
            if ("https://b.example/".equals(url)) b = id;
        }
        assertEquals("https://a.example/", created.getJSONObject(a).getString("url"));
        WorkerWebView workerB = hub.workers.get(b);
        assertEquals("UA-b", workerB.getSettings().getUserAgentString());
        assertEquals("x=1", js(workerB));

        assertEquals("https://b.example/", answer(bridge().getWorkers()).getJSONObject(b).getString("url"));
        // setWorkers takes an object keyed by worker id and reloads that worker at its new url.
        bridge().setWorkers("{\"" + a + "\":{\"url\":\"https://c.example/\"}}");
        js(page());
        WorkerWebView workerA = hub.workers.get(a);
        assertEquals("https://c.example/", shadowOf(workerA).getLastLoadedUrl());

        // Removing by id destroys only that worker; the empty list that follows removes and
        // destroys all the rest.
        bridge().removeWorkers("[\"" + a + "\"]");
        js(page());
        assertTrue(shadowOf(workerA).wasDestroyCalled());
        assertFalse(hub.workers.containsKey(a));
        assertTrue(hub.workers.containsKey(b));
        bridge().removeWorkers("[]");
        js(page());
        assertTrue(hub.workers.isEmpty());
        assertTrue(shadowOf(workerB).wasDestroyCalled());
    }

    @Test
    public void workerStatusAndWorkerBridgeReachTheMainPage() throws Exception {
        start();
        String id = answer(bridge().createWorkers("[{\"url\":\"https://w.example/\"}]")).keys().next();
        WorkerWebView worker = SearchHub.HubHolder.hub.workers.get(id);
        WebViewClient client = shadowOf(worker).getWebViewClient();
        // Each client callback of a worker reaches the main page as EVENT_WORKER_STATUS with the
        // worker id and a type.
        client.onPageStarted(worker, "https://w.example/", null);
        assertTrue(js(page()).contains("'EVENT_WORKER_STATUS',{\"id\":\"" + id + "\",\"type\":\"page_started\""));
        client.onPageFinished(worker, "https://w.example/");
        assertTrue(js(page()).contains("\"type\":\"page_finished\""));
        client.onReceivedHttpError(worker, Requests.get("https://w.example/x"), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0])));
        // Slashes in the url come escaped as \/, the way org.json writes strings.
        assertTrue(js(page()).contains("\"type\":\"http_error\",\"url\":\"https:\\/\\/w.example\\/x\",\"code\":404"));
        client.shouldOverrideUrlLoading(worker, Requests.get("https://w.example/y"));
        assertTrue(js(page()).contains("\"type\":\"override_url\""));

        // Workers get their own bridge, also named native, of a different class from the main
        // page's root bridge.
        JsNativeBridge nativeBridge = (JsNativeBridge) shadowOf(worker).getJavascriptInterface("native");
        nativeBridge.callMain("{\"hello\":1}");
        assertTrue(js(page()).contains("window.native.receive('EVENT_WORKER_MSG',{\"hello\":1})"));
        // deepLink ends in a VIEW intent for the link, started through the application.
        nativeBridge.deepLink("app://open/1");
        js(page());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("app://open/1", view.getDataString());
        // getOnlyId gives a new value on each call.
        assertNotEquals(nativeBridge.getOnlyId(), nativeBridge.getOnlyId());

        // a page of another origin, reached by a link, gets nothing through the bridge
        shadowOf(worker).pushEntryToHistory("https://other.example/");
        nativeBridge.callMain("{\"hello\":2}");
        nativeBridge.deepLink("app://open/2");
        // Checked only after the looper runs, so a late post would still be caught.
        assertFalse(js(page()).contains("{\"hello\":2}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void httpRequestAnswersStatusHeadersAndBody() throws Exception {
        start();
        // Port 0 on loopback lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the body and returns the method and X-Token in response headers, so
        // one answer shows every part of the request.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Method", exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Got", exchange.getRequestHeaders().getFirst("X-Token"));
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            // httpRequest returns the callback id at once and the answer arrives later, so it is
            // polled for; the custom timeouts are in milliseconds.
            JSONObject ret = answerWhenDone(bridge().httpRequest("{\"url\":\"" + url + "\",\"method\":\"POST\",\"body\":\"hello\",\"headers\":{\"X-Token\":\"t1\"},"
                    + "\"custom\":{\"connectTimeout\":3000,\"readTimeout\":3000,\"writeTimeout\":3000,\"callTimeout\":5000}}"));
            assertTrue(ret.getBoolean("success"));
            assertEquals(201, ret.getInt("code"));
            assertEquals("POST", ret.getJSONObject("headers").getString("Method"));
            assertEquals("t1", ret.getJSONObject("headers").getString("Got"));
            assertEquals("hello", ret.getString("body"));
        } finally {
            server.stop(0);
        }

        int closedPort;
        // The socket is closed as soon as its port is known, so connecting to that port is very
        // likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject refused = answerWhenDone(bridge().httpRequest("{\"url\":\"http://127.0.0.1:" + closedPort + "/\"}"));
        assertFalse(refused.getBoolean("success"));
        // A refused connection answers success false with an error text that mentions Connect.
        assertTrue(refused.getString("error").contains("Connect"));
        // A request with no url gives no id at all.
        assertNull(bridge().httpRequest("{}"));
    }

    @Test
    public void vibratorInfoAndLandingPage() throws Exception {
        start();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A time of zero does not vibrate; a positive time vibrates for that many milliseconds, as
        // the next call shows.
        bridge().vibrator("{\"time\":0}");
        assertFalse(shadowOf(vibrator).isVibrating());
        bridge().vibrator("{\"time\":50}");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        // getInfo returns JSON whose package field is the app's package name.
        assertEquals("com.dajing.main", new JSONObject(bridge().getInfo()).getString("package"));
        assertNotNull(bridge().getFindPageUrl());

        // The call ends in a LandingActivity intent that carries the url and title as extras.
        bridge().openLandingPage("{\"url\":\"https://landing.example/\",\"title\":\"Deals\"}");
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://landing.example/", landing.getStringExtra("url"));
        assertEquals("Deals", landing.getStringExtra("title"));
    }
}
