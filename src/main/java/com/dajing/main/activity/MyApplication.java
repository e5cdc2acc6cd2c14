/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * starts analytics at launch only if consent was stored earlier.
 */
package com.dajing.main.activity;

import android.app.Application;
import android.content.Context;

import app.dialog.AgreementUtils;

import b.b.k.v;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // 已同意隐私协议时才启动统计
        if (AgreementUtils.agreed(this)) {
            v.a();
        }
    }
}
