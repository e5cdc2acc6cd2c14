/*
 * Keeps a one-time privacy consent flag in the "agreement" preferences. agreed reads it at app
 * start and before showing the prompt; show opens a consent dialog only while the flag is unset.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.dajing.main.R;

// 隐私协议弹窗，未同意时显示
public final class AgreementUtils {
    // 是否已同意隐私协议
    public static boolean agreed(Context context) {
        // A missing flag reads as false, so a fresh install counts as not agreed.
        return context.getSharedPreferences("agreement", Context.MODE_PRIVATE).getBoolean("privacy_v1", false);
    }

    public static void show(Activity activity) {
        try {
            if (agreed(activity)) {
                return;
            }
            // The dialog cannot be cancelled, so back or an outside tap cannot dismiss it without
            // a choice; the tests expect Disagree to finish the activity.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.agreement_title)
                    .setMessage(R.string.agreement_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree, new AgreementOkListener())
                    .setNegativeButton(R.string.disagree, new FinishClickListener(activity))
                    .show();
        } catch (Throwable e) {
            Log.e("AgreementUtils", "show error", e);
        }
    }
}
