/*
 * Static helpers for the web and dialog code: reading a color string from an Intent extra with a
 * fallback, building ids from the clock plus a shared counter, tinting the status bar, and testing
 * a web request's scheme. The color and status-bar helpers catch any error, log it, and then
 * return the default or do nothing.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;

import java.util.concurrent.atomic.AtomicLong;

/**
 * CommonUtils
 */
public class CommonUtils {
    /**
     * Counter shared by every call to newUniqueId; getAndAdd is atomic, so concurrent callers each
     * get a distinct suffix, starting at 1.
     */
    public static AtomicLong sequence = new AtomicLong(1);

    /**
     * Returns the color from extra specified by the key;
     */
    public static int getColorFromIntent(Intent intent, String key, int defColor) {
        // A null intent or an empty key skips the lookup and yields defColor, as do an empty extra
        // and a string that Color.parseColor rejects.
        if (null != intent && !TextUtils.isEmpty(key)) {
            String value = intent.getStringExtra(key);
            if (TextUtils.isEmpty(value)) {
                return defColor;
            }
            try {
                return Color.parseColor(value);
            } catch (Throwable e) {
                Log.e("CommonUtils", "getColorFromIntent error", e);
                return defColor;
            }
        }
        return defColor;
    }

    public static String newUniqueId() {
        // Time and counter are joined with no separator, e.g. time 1000 and counter 7 give
        // "10007".
        StringBuilder id = new StringBuilder();
        id.append(System.currentTimeMillis()).append(sequence.getAndAdd(1));
        return id.toString();
    }

    /**
     * 设置沉浸式状态栏
     */
    public static void setWindowStatusBarColor(Activity activity, int color, boolean darkmode) {
        try {
            Window window = activity.getWindow();
            // The window paints the status bar background only when this flag is set, so
            // setStatusBarColor depends on it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

            // True requests dark status-bar icons from API 23 on; false writes
            // SYSTEM_UI_FLAG_VISIBLE, which replaces every visibility flag set earlier on the
            // decor view.
            if (darkmode) {
                // 只能作用于6.0以上的系统
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        } catch (Throwable e) {
            Log.e("CommonUtils", "setWindowStatusBarColor error", e);
        }
    }

    public static boolean isHttpRequest(WebResourceRequest request) {
        if (null == request) {
            return false;
        }
        // The comparison is exact, so only the schemes "http" and "https" pass; file, data and
        // other schemes give false.
        return (TextUtils.equals(request.getUrl().getScheme(), "http") || TextUtils.equals(request.getUrl().getScheme(), "https"));
    }
}
