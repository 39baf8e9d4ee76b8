package unnamed;

import com.rendalia.ime.MainApp;

import java.io.File;

public class ImojiManager {

    /** Prepares the cache directory for imoji images. */
    public static void init() {
        new File(MainApp.getInstance().getCacheDir(), "imoji").mkdirs();
    }
}
