package unnamed;

/** DB record of a downloadable skin package. */
public class ExternalSkin extends SkinRecordLoader<ExternalSkinEntry> {

    public ExternalSkin() {
        super(ExternalSkinEntry.class);
    }
}
