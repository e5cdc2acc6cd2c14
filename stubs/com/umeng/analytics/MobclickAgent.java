/*
 * Stand-in for the analytics SDK's event reporting (no registry here serves it):
 * once UMConfigure started it, each event is written to the log with its id and values.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        if (UMConfigure.isStarted(context)) {
            Log.i("MobclickAgent", "event " + eventId + " " + params);
        }
    }
}
