/*
 * Starts LandingActivity the way the app does: it calls startFromJson, takes the intent the
 * application recorded, and builds the activity from it. It then checks the loaded url, the status
 * bar color, how the title is chosen, which urls stay in the web view, and the close and destroy
 * path.
 */
package com.dajing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.dajing.main.activity.LandingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private static ActivityController<LandingActivity> open(String json) throws Exception {
        LandingActivity.startFromJson(new JSONObject(json));
        // startFromJson starts from the application context, so the intent is recorded on the
        // application's shadow rather than on an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LandingActivity.class, intent).setup();
    }

    @Test
    public void titledPageLoadsStaysOnHttpClosesAndReleases() throws Exception {
        ActivityController<LandingActivity> controller = open("{\"url\":\"https://landing.example/a\",\"title\":\"Deals\",\"statusBarColor\":\"#ff0000\"}");
        LandingActivity activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("https://landing.example/a", web.getLastLoadedUrl());
        // "#ff0000" from the JSON ends up as Color.RED on the window.
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        web.getWebChromeClient().onReceivedTitle(activity.webView, "Page title");
        // A title from the JSON wins over the page's own title.
        assertEquals("Deals", activity.titleView.getText().toString());
        // A non-HTTP scheme is taken over by the client (true), while an https url loads in place
        // (false).
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, Requests.get("market://details?id=x")));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, Requests.get("https://landing.example/b")));

        activity.findViewById(R.id.landing_close).performClick();
        // The close button only finishes the activity; the web view is released once the
        // controller runs destroy.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
        assertNull(activity.webView.getParent());
    }

    @Test
    public void untitledPageShowsThePageTitle() throws Exception {
        LandingActivity activity = open("{\"url\":\"https://landing.example/a\"}").get();
        // Without a title key the extra is null rather than empty, which is what lets the page
        // title through.
        assertNull(activity.titleText);
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "Page title");
        assertEquals("Page title", activity.titleView.getText().toString());
    }
}
