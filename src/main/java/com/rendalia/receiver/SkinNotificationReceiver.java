package com.rendalia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SkinManager;
import unnamed.TextUtils2;

/** Tap on the "skin downloaded" notification: installs the package file the intent names. */
public class SkinNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("path");
        if (!TextUtils2.isEmpty(path)) {
            SkinManager.getInstance().installPendingSkinNow(path, true);
        }
    }
}
