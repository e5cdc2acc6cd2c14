/*
 * Builds strings by concatenation. Each helper either returns a new String from its operands in
 * order, or appends one value to a caller's StringBuilder and returns the builder's whole
 * contents. The helpers share no state.
 */
package app.util.text;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.commonsdk.debug.UMLogUtils;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    public static String appendRecyclerView(RecyclerView v, StringBuilder builder) {
        // The builder is changed in place, so the caller's builder keeps whatever l() returned
        // after this call.
        builder.append(v.l());
        return builder.toString();
    }


    public static String concatInt(String s1, int s2) {
        // Concatenation writes the int as decimal text, so "id=" and 7 give "id=7".
        return s1 + s2;
    }


    public static String concatIntSuffix(String s1, int s2, String s3) {
        return s1 + s2 + s3;
    }


    public static String concatLong(String s1, long s2) {
        return s1 + s2;
    }

    public static String concatFragment(String s1, Fragment f, String s2) {
        // The fragment is rendered through its toString(), and a null fragment becomes the text
        // "null".
        return s1 + f + s2;
    }

    public static String concat(String s1, String s2) { return s1 + s2; }

    public static String concatThree(String s1, String s2, String s3) { return s1 + s2 + s3; }

    public static String appendUrl(String s1, StringBuilder builder) {
        builder.append(UMLogUtils.makeUrl(s1));
        return builder.toString();
    }


    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String s3) {
        builder.append(parser.getPositionDescription());
        builder.append(s3);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String init) {
        return new StringBuilder().append(init);
    }

    public static void logError(String prefix, Exception ex, String tag) {
        // The exception is rendered by toString, so the log gets its class and message but no
        // stack trace.
        Log.e(tag, prefix + ex);
    }

    public static void logThrowable(String prefix, Throwable throwable, String tag) {
        Log.e(tag, prefix + throwable);
    }
}
