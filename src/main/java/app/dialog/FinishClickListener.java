/*
 * Finishes the activity passed in whenever a button of the dialog is pressed, whichever button it
 * is.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 弹窗popup的关闭点击事件
 * <p>
 * 说明：这东西的目标是为了销毁activity
 * <p>
 */
public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
