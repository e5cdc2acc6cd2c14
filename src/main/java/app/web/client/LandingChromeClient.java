/*
 * Connects a landing WebView to its LandingActivity. The page title fills the title view only when
 * the activity has no titleText of its own.
 */
package app.web.client;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dajing.main.activity.LandingActivity;

public class LandingChromeClient extends WebChromeClient {

    public final LandingActivity activity;

    public LandingChromeClient(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (activity.titleText == null) {
            activity.titleView.setText(title);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so none reaches the default
        // logging.
        return true;
    }
}
