/*
 * Holds a result code and one page of skins, with normal and external skins in separate vectors.
 */
package unnamed;

import java.util.Vector;

public class SkinPageResponse {
    int code;
    Vector<PureSkinEntry> normalSkins;
    Vector<ExternalSkinEntry> externalSkins;

    public Vector<PureSkinEntry> getNormalSkins() {
        return normalSkins;
    }

    public Vector<ExternalSkinEntry> getExternalSkins() {
        return externalSkins;
    }
}
