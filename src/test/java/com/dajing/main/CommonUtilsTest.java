/*
 * Checks two CommonUtils helpers under Robolectric: reading a color from intent extras with a
 * fallback, and deciding which web requests count as HTTP.
 */
package com.dajing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import app.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void colourFromIntentFallsBackWhenMissingOrMalformed() {
        Intent intent = new Intent().putExtra("good", "#00ff00").putExtra("bad", "green-ish");
        // "#00ff00" parses to opaque green, which equals Color.GREEN.
        assertEquals(Color.GREEN, CommonUtils.getColorFromIntent(intent, "good", Color.BLACK));
        // A value that does not parse, a missing extra and a null intent all give the fallback.
        assertEquals(Color.BLACK, CommonUtils.getColorFromIntent(intent, "bad", Color.BLACK));
        assertEquals(Color.BLACK, CommonUtils.getColorFromIntent(intent, "missing", Color.BLACK));
        assertEquals(Color.BLACK, CommonUtils.getColorFromIntent(null, "good", Color.BLACK));
    }

    @Test
    public void onlyHttpAndHttpsAreHttpRequests() {
        assertTrue(CommonUtils.isHttpRequest(Requests.get("http://a.example/")));
        assertTrue(CommonUtils.isHttpRequest(Requests.get("https://a.example/")));
        // Any scheme other than http or https, such as intent, is rejected, and so is a null
        // request.
        assertFalse(CommonUtils.isHttpRequest(Requests.get("intent://a.example/")));
        assertFalse(CommonUtils.isHttpRequest(null));
    }
}
