/*
 * Turns OkHttp headers into a JSONObject for the web bridge, giving null for null headers or any
 * failure.
 */
package app.web.bridge;

import android.util.Log;

import okhttp3.Headers;

import org.json.JSONObject;

public class DataUtils {
    public static JSONObject headersToJson(Headers headers) {
        if (null == headers) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            for (String name : headers.names()) {
                // Headers.get returns the last value of a repeated name, so only that one is kept.
                obj.put(name, headers.get(name));
            }
            return obj;
        } catch (Throwable e) {
            Log.e("DataUtils", "headersToJson error", e);
            return null;
        }
    }
}
