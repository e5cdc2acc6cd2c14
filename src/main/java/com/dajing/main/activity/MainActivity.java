/*
 * Hosts the main web page and a native search box, and registers both on the shared SearchHub. A
 * search keypress sends the box text to the hub's primaryWorker as EVENT_SEARCH. The page gets a
 * JsRootBridge as window "native" and loads a fixed url, and the consent prompt is shown last.
 * onDestroy clears the hub's workers before destroying the page.
 */
package com.dajing.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.SearchHub;
import app.dialog.AgreementUtils;
import app.web.bridge.JsRootBridge;
import app.webview.ConsoleWebChromeClient;
import app.webview.ErrorWebViewClient;
import app.webview.WorkerWebView;

import com.dajing.main.R;

import org.json.JSONArray;
import org.json.JSONObject;

// 主页面：搜索框与主web页面
public class MainActivity extends Activity {
    public WorkerWebView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EditText input = findViewById(R.id.search_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves every other editor
                // action to its default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("text", v.getText().toString());
                    // Any failure here, such as no primary worker on the hub, is only logged, and
                    // the keypress still counts as handled.
                    SearchHub.HubHolder.hub.primaryWorker.sendEvent("EVENT_SEARCH", obj);
                } catch (Throwable e) {
                    Log.e("MainActivity", "search error", e);
                }
                return true;
            }
        });
        // Kept on the hub so the bridge's setInputText can write into the box.
        SearchHub.HubHolder.hub.searchInput = input;

        page = new WorkerWebView(this);
        page.getSettings().setJavaScriptEnabled(true);
        // The page sees this bridge as window.native; the tests reach it through the same name.
        page.addJavascriptInterface(new JsRootBridge(page), "native");
        page.setWebViewClient(new ErrorWebViewClient());
        page.setWebChromeClient(new ConsoleWebChromeClient());
        ((FrameLayout) findViewById(R.id.page_container)).addView(page);
        SearchHub.HubHolder.hub.primaryWorker = page;
        page.loadUrl("https://static-files.example");

        AgreementUtils.show(this);
    }

    @Override
    protected void onDestroy() {
        // The tests show the bridge's removeWorkers with an empty list removing and destroying
        // every worker; here the hub is given the same empty list before the page goes.
        SearchHub.HubHolder.hub.removeWorkers(new JSONArray());
        WorkerWebView.destroyWorker(page);
        super.onDestroy();
    }
}
