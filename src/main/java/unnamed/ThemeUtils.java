/*
 * Tells from the application's current configuration whether night mode is on, reading it afresh
 * on every call.
 */
package unnamed;

import android.content.res.Configuration;

import com.rendalia.ime.MainApp;

public class ThemeUtils {

    private static final ThemeUtils INSTANCE = new ThemeUtils();

    public static ThemeUtils getInstance() {
        return INSTANCE;
    }

    /** True when the system runs in night mode. */
    public boolean isDarkTheme() {
        // The mask keeps only the night bits of uiMode and drops the device-type bits.
        int mode = MainApp.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
