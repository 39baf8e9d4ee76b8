/*
 * Shows the splash layout, hands the screen to SplashController, and initializes the keyboard's
 * content and analytics libraries on the main thread inside onCreate. After that, a delayed
 * runnable on handler opens MainActivity, and onDestroy clears the handler so a closed splash
 * opens nothing.
 */
package com.rendalia.ime.latin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rendalia.ime.latin.R;
import com.google.android.gms.rouse.RouseSdk;
import com.nineoldandroids.animation.ValueAnimator;

import unnamed.GiphyServiceApi;
import unnamed.SplashController;
import unnamed.DbManager;
import unnamed.ImojiManager;
import unnamed.StickerManager;
import unnamed.EmojiManager;
import unnamed.KeyboardManager;
import unnamed.EditManager;
import unnamed.Analytics;
import unnamed.ResourcePreloader;

public class SplashScreenActivity extends Activity {

    private static final String TAG = "SplashScreenActivity";
    /**
     * The delay is counted from when initSdks returns, so the splash shows for the init time plus
     * this many milliseconds.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 5000;
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        SplashController.getInstance().attach(this);
        SplashController.getInstance().start();
        initSdks();

        // MainActivity starts 5000 ms after onCreate, and the splash finishes so back does not
        // return to it. A splash destroyed before then opens nothing.
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                SplashScreenActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void initSdks() {
        // Each group below is timed from its own start and logged in milliseconds.
        long start = System.currentTimeMillis();
        GiphyServiceApi.getInstance().init("http://api.giphy.com/v1/gifs/search");
        Log.i(TAG, "GiphyServiceApi.init used:" + (System.currentTimeMillis()-start)+"ms");

        start = System.currentTimeMillis();
        // Animations of the nineoldandroids library step every 25 ms, about 40 frames per second.
        ValueAnimator.setFrameDelay(25);
        Log.i(TAG, "ValueAnimator.setFrameDelay used:" + (System.currentTimeMillis()-start)+"ms");

        start = System.currentTimeMillis();
        ImojiManager.init();
        KeyboardManager.init();
        // The return values are discarded; these calls matter only for what getInstance does when
        // it runs.
        StickerManager.getInstance();
        EmojiManager.getInstance();
        EmojiManager.getInstance().load();
        Log.i(TAG, "ImojiSDK.init used:" + (System.currentTimeMillis()-start)+"ms");

        start = System.currentTimeMillis();
        RouseSdk.setDebugMode(false);
        // Events the Rouse SDK reports are forwarded unchanged to Analytics.
        RouseSdk.init(this, new RouseSdk.StatProvider() {
            @Override
            public void sendEvent(String category, String action, String label, Long value, String rate) {
                Analytics.sendEvent(category, action, label, value, rate);
            }

            @Override
            public void sendCountableEvent(String eventName, String event, String label) {
                Analytics.sendCountableEvent(eventName, event, label);
            }
        });
        Log.i(TAG, "RouseSdk.init used:" + (System.currentTimeMillis()-start)+"ms");

        // Preloading and the last two singletons run after the Rouse timing and are not logged.
        ResourcePreloader.preload();
        EditManager.getInstance();
        DbManager.getInstance();
    }
}
