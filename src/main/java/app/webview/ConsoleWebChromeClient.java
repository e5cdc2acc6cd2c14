/*
 * Returning true marks every console message as handled, so WebView does not log it itself.
 */
package app.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

// 拦截控制台消息
public final class ConsoleWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        return true;
    }
}
