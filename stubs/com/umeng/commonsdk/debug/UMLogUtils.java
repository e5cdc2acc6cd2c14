/*
 * Stand-in for the analytics SDK's log helper (no registry here serves it): makeUrl makes an HTML link of its text.
 */
package com.umeng.commonsdk.debug;

import android.text.TextUtils;

public class UMLogUtils {
    public static String makeUrl(String text) {
        String encoded = TextUtils.htmlEncode(text);
        return "<a href=\"" + encoded + "\">" + encoded + "</a>";
    }
}
