/*
 * Stand-in for the start of the analytics SDK (no registry here serves it):
 * it remembers which app started analytics, so that MobclickAgent reports only after that.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static Context started;

    public static void init(Context context) {
        started = context.getApplicationContext();
    }

    public static boolean isStarted(Context context) {
        return null != started && started == context.getApplicationContext();
    }
}
