package com.rendalia.skin.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.SkinManager;

/** Each start checks whether a downloaded skin package is due to be pushed. */
public class SkinPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SkinManager.getInstance().refreshPushSkin();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
