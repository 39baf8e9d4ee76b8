/*
 * Stand-in for the RouseSdk ad/statistics SDK (not available as a library): it only keeps the debug
 * flag, the context and the StatProvider that the SDK would report its events through.
 */
package com.google.android.gms.rouse;

import android.content.Context;

public class RouseSdk {
    private static boolean sDebugMode;
    private static Context sContext;
    private static StatProvider sStatProvider;

    public interface StatProvider {
        void sendEvent(String category, String action, String label, Long value, String rate);

        void sendCountableEvent(String eventName, String event, String label);
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void init(Context context, StatProvider provider) {
        sContext = context.getApplicationContext();
        sStatProvider = provider;
    }
}
