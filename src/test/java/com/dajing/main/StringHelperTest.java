/*
 * Checks StringHelper's builders and log helpers under Robolectric. Each concat variant joins its
 * parts in order; appendUrl writes an HTML link; appendRecyclerView and appendParserPosition add
 * the view's and the parser's descriptions. The two log helpers log a prefix plus the throwable
 * under the given tag.
 */
package com.dajing.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.text.StringHelper;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    @Test
    public void buildersJoinTheirParts() throws Exception {
        assertEquals("a1", StringHelper.concatInt("a", 1));
        assertEquals("a2b", StringHelper.concatIntSuffix("a", 2, "b"));
        assertEquals("a3", StringHelper.concatLong("a", 3L));
        Fragment fragment = new Fragment();
        // The fragment is joined through its toString between the two strings.
        assertEquals("<" + fragment + ">", StringHelper.concatFragment("<", fragment, ">"));
        assertEquals("ab", StringHelper.concat("a", "b"));
        assertEquals("abc", StringHelper.concatThree("a", "b", "c"));
        assertEquals("xy", StringHelper.newBuilder("x").append("y").toString());
        // Only the start is checked: the text opens with an anchor whose href is the url.
        assertTrue(StringHelper.appendUrl("https://a.example", StringHelper.newBuilder("see ")).startsWith("see <a href=\"https://a.example\""));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The list's text includes its context, so only that marker is checked.
        assertTrue(StringHelper.appendRecyclerView(list, StringHelper.newBuilder("list")).contains("context:"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<a/>"));
        // next moves the parser onto the element, and the expected text reads the same position
        // description that StringHelper appends.
        parser.next();
        assertEquals("at " + parser.getPositionDescription() + "!", StringHelper.appendParserPosition(parser, StringHelper.newBuilder("at "), "!"));

        StringHelper.logError("failed: ", new IllegalStateException("x"), "Helper");
        StringHelper.logThrowable("broke: ", new Error("y"), "Helper");
        // Each message is the prefix plus the throwable's toString, that is class name, colon and
        // message; both an Exception and an Error are accepted.
        assertEquals("failed: java.lang.IllegalStateException: x", ShadowLog.getLogsForTag("Helper").get(0).msg);
        assertEquals("broke: java.lang.Error: y", ShadowLog.getLogsForTag("Helper").get(1).msg);
    }
}
