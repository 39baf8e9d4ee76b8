package unnamed;

/** A skin package (an installable app) of the online catalogue (catalogue JSON, by Gson). */
public class ExternalSkinEntry extends PureSkinEntry {

    String packageName;

    public String getPackageName() {
        return packageName;
    }
}
