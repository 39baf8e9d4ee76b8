/*
 * Holds the hot and new skin lists, each split into normal and external skins. The getters return
 * the stored lists themselves, not copies.
 */
package unnamed;

import java.util.List;

/** The server's hot and new lists, also what SkinManager caches in preferences. */
public class SkinListCache {
    /**
     * No setter exists, so each list stays null until code in the package sets it.
     */
    List<HotSkinEntry> normalHotList;
    List<HotSkinEntry> normalNewList;
    List<HotSkinEntry> externalHotList;
    List<HotSkinEntry> externalNewList;

    public List<HotSkinEntry> getNormalHotList() {
        return normalHotList;
    }

    public List<HotSkinEntry> getNormalNewList() {
        return normalNewList;
    }

    public List<HotSkinEntry> getExternalHotList() {
        return externalHotList;
    }

    public List<HotSkinEntry> getExternalNewList() {
        return externalNewList;
    }
}
