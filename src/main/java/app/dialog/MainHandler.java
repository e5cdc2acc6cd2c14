/*
 * Shared handler that posts work onto the main thread's looper.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;

// 主线程handler
public class MainHandler {
    public static Handler handler = new Handler(Looper.getMainLooper());
}
