package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.rendalia.ime.MainApp;

public class ImeState {

    /* Whether the selected input method is one of this app's ("package/.Service"). */
    public static boolean isActive() {
        Context context = MainApp.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return id != null && id.startsWith(context.getPackageName() + "/");
    }
}
