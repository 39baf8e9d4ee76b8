package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.rendalia.ime.MainApp;

public class SkinSettings {

    private static final SkinSettings INSTANCE = new SkinSettings();

    public static SkinSettings getInstance() {
        return INSTANCE;
    }

    /** True when this app's input method is the default one. */
    public boolean isKeyboardActive() {
        Context context = MainApp.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName name = id == null ? null : ComponentName.unflattenFromString(id);
        return name != null && context.getPackageName().equals(name.getPackageName());
    }

    /** No input view of this app exists to report itself shown, so it is never visible. */
    public boolean isKeyboardVisible() {
        return false;
    }
}
