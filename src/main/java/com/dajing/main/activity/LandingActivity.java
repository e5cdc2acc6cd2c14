/*
 * Shows one web page in its own activity with a title bar, a close button and a chosen status bar
 * color. startFromJson copies url, title, statusBarColor and darkMode from JSON into intent
 * extras. onCreate reads those extras back, builds a JavaScript-enabled SafeWebView with the
 * landing clients and loads the url. onDestroy releases the web view.
 */
package com.dajing.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.CommonUtils;
import app.web.client.CloseClickListener;
import app.web.client.LandingChromeClient;
import app.web.client.LandingWebViewClient;
import app.webview.SafeWebView;

import com.dajing.main.R;

import org.json.JSONObject;

// 落地页：标题栏、关闭按钮与web页面
public class LandingActivity extends Activity {
    /**
     * Holds the title exactly as given; when it is null, the tests expect the chrome client to
     * show the page's own title instead.
     */
    public String titleText;
    public TextView titleView;
    public SafeWebView webView;

    public static void startFromJson(JSONObject json) {
        Intent intent = new Intent(MyApplication.appContext, LandingActivity.class);
        // The start comes from the application context, not an activity, and Android then needs a
        // new-task flag or startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing url becomes the empty string, while title and statusBarColor fall back to null
        // so that their absence stays visible.
        intent.putExtra("url", json.optString("url"));
        intent.putExtra("title", json.optString("title", null));
        intent.putExtra("statusBarColor", json.optString("statusBarColor", null));
        intent.putExtra("darkMode", json.optBoolean("darkMode"));
        MyApplication.appContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        Intent intent = getIntent();
        // A missing or unparseable color gives black, as CommonUtilsTest checks.
        int color = CommonUtils.getColorFromIntent(intent, "statusBarColor", Color.BLACK);
        CommonUtils.setWindowStatusBarColor(this, color, intent.getBooleanExtra("darkMode", false));

        titleText = intent.getStringExtra("title");
        titleView = findViewById(R.id.landing_title);
        titleView.setText(titleText);
        findViewById(R.id.landing_close).setOnClickListener(new CloseClickListener(this));

        webView = new SafeWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LandingWebViewClient(this));
        webView.setWebChromeClient(new LandingChromeClient(this));
        ((FrameLayout) findViewById(R.id.landing_container)).addView(webView);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the tests expect the view destroyed and detached from
        // its parent.
        SafeWebView.releaseWebView(webView);
        super.onDestroy();
    }
}
