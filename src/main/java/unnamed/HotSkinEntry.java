package unnamed;

/** Position of a catalogue skin in a hot or new list. */
public class HotSkinEntry {

    String id;
    int index;

    public HotSkinEntry(String id, int index) {
        this.id = id;
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }
}
