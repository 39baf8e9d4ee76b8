/*
 * Lazily creates a single holder for the keyboard height in pixels, read once from the app's
 * dimension resources; getInstance builds it on first use.
 */
package unnamed;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

public class KeyboardManager {

    private static KeyboardManager instance;
    private final int keyboardHeight;

    private KeyboardManager() {
        keyboardHeight = MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.keyboard_height);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new KeyboardManager();
        }
    }

    public static KeyboardManager getInstance() {
        init();
        return instance;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }
}
