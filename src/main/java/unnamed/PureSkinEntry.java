package unnamed;

/** A normal skin of the online catalogue (catalogue JSON, by Gson). */
public class PureSkinEntry {

    int id;
    String name;
    SkinPackage packageInfo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SkinPackage getPackageInfo() {
        return packageInfo;
    }
}
