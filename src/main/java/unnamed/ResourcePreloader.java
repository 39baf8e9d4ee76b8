/*
 * Serves skin colours and drawables from two caches that preload fills; keys not cached, including
 * any before the first preload, return null.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.rendalia.ime.MainApp;

import java.util.HashMap;
import java.util.Map;

public class ResourcePreloader {
    /**
     * Only ever replaced whole, so volatile publishes a fully built map to readers on other
     * threads.
     */
    private static volatile Map<Integer, Integer> sColors = new HashMap<>();
    private static volatile Map<Integer, Drawable> sDrawables = new HashMap<>();

    /** Resolves the current skin's colour and drawable maps into a cache. */
    public static void preload() {
        SkinInfo skin = SkinManager.getInstance().getCurrentSkin();
        if (skin == null) {
            // Without a skin the earlier caches stay as they were.
            return;
        }
        Resources res = MainApp.getInstance().getResources();
        Map<Integer, Integer> colors = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : SkinManager.getColorMap(skin).entrySet()) {
            // Keys stay as SkinManager gives them; values become resolved ARGB colours.
            colors.put(e.getKey(), res.getColor(e.getValue()));
        }
        Map<Integer, Drawable> drawables = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : SkinManager.getDrawableMap(skin).entrySet()) {
            drawables.put(e.getKey(), res.getDrawable(e.getValue()));
        }
        sColors = colors;
        sDrawables = drawables;
    }

    public static Integer getColor(int key) {
        return sColors.get(key);
    }

    public static Drawable getDrawable(int key) {
        return sDrawables.get(key);
    }
}
