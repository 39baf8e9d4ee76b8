package unnamed;

import android.util.Log;

/** The app's one event sink: every event is logged. */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void sendEvent(String category, String action, String label, Long value, String rate) {
        Log.i(TAG, category + "/" + action + "/" + label + "/" + value + "/" + rate);
    }

    public static void sendCountableEvent(String eventName, String event, String label) {
        Log.i(TAG, eventName + "#" + event + "/" + label);
    }

    static void skin(String action, Object label) {
        sendEvent("skin", action, String.valueOf(label), null, null);
    }

    public static void onCameraClick() {
        skin("camera_click", null);
    }

    public static void onGalleryClick() {
        skin("gallery_click", null);
    }

    public static void onSkinSaveClick() {
        skin("save_click", null);
    }

    public static class SkinEvents {
        public static void onFontColorSelected(int type, String id) {
            skin("font_color_selected", type + ":" + id);
        }
    }
}
