package unnamed;

import android.util.Log;

import com.rendalia.ime.MainApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiManager {
    private static final String TAG = "EmojiManager";
    private static final String EMOJI_ASSET = "emoji/emoji.txt";
    private static final EmojiManager sInstance = new EmojiManager();
    private volatile List<String> emojis = Collections.emptyList();

    public static EmojiManager getInstance() {
        return sInstance;
    }

    /** Reads the shipped emoji list, one emoji per line. */
    public void load() {
        InputStream in = null;
        try {
            in = MainApp.getInstance().getAssets().open(EMOJI_ASSET);
            List<String> list = new ArrayList<>();
            for (String line : TextUtils2.readString(in, "UTF-8").split("\n")) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
            emojis = Collections.unmodifiableList(list);
        } catch (Exception e) {
            Log.w(TAG, "load " + EMOJI_ASSET, e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public List<String> getEmojis() {
        return emojis;
    }
}
