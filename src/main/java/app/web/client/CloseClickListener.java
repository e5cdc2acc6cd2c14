/*
 * Finishes the given LandingActivity when the attached view is clicked.
 */
package app.web.client;

import android.view.View;

import com.dajing.main.activity.LandingActivity;

public class CloseClickListener implements View.OnClickListener {
    public final LandingActivity activity;

    public CloseClickListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
