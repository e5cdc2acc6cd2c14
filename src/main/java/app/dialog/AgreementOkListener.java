/*
 * Dialog click handler that records acceptance in the private "agreement" preferences under
 * "privacy_v1" and then calls v.a(); any error is only logged.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import b.b.k.v;

import com.dajing.main.activity.MyApplication;

// 协议同意弹窗监听器
public final class AgreementOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SharedPreferences sp = MyApplication.appContext.getSharedPreferences("agreement", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("privacy_v1", true);
            // commit writes synchronously, so the flag is stored before v.a() runs.
            editor.commit();

            v.a();
        } catch (Throwable e) {
            Log.e("AgreementUtils", "show error", e);
        }
    }
}
