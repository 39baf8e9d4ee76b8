package unnamed;

/** DB record of a downloadable normal skin. */
public class NormalSkin extends SkinRecordLoader<PureSkinEntry> {

    public NormalSkin() {
        super(PureSkinEntry.class);
    }
}
