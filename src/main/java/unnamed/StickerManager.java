/*
 * A single shared instance with no state or behaviour of its own.
 */
package unnamed;

public class StickerManager {
    private static final StickerManager sInstance = new StickerManager();

    private StickerManager() {
    }

    public static StickerManager getInstance() {
        return sInstance;
    }
}
