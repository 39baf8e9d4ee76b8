package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EditManager {
    private static final EditManager sInstance = new EditManager();
    private final List<String> clips = new ArrayList<>();

    public static EditManager getInstance() {
        return sInstance;
    }

    public synchronized void addClip(String text) {
        if (!TextUtils2.isEmpty(text)) {
            clips.add(text);
        }
    }

    public synchronized List<String> getClips() {
        return new ArrayList<>(clips);
    }
}
