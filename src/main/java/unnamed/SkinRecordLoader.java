/*
 * Keeps one database row per catalogue skin, keyed by the entry id as text. sync writes catalogue
 * entries into new or matching records, and the download calls set or clear the local file state.
 * The entry itself is stored as JSON and parsed back lazily by getDeserialized, which caches the
 * result until sync replaces the JSON. The toBundle helpers copy a record's id and name, plus
 * progress, reason and message, or path values, into a Bundle. Equality is by exact class and id,
 * and addTo relies on it to replace a record in a list.
 */
package unnamed;

import android.os.Bundle;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** DB record of a catalogue skin: the entry it was made from (as JSON) and its download state. */
public abstract class SkinRecordLoader<E extends PureSkinEntry> {

    /**
     * The catalogue entry id as text; sync matches records on it, and equals and hashCode use it.
     */
    private String id;
    private String name;
    private String md5;
    private String url;
    private long length;
    private String localPath;
    private boolean downloaded;
    private long downloadedTime;
    private boolean preloaded;
    /**
     * The entry as JSON, rewritten by each sync and parsed by getDeserialized.
     */
    private String entryJson;

    /**
     * Transient, so Java and Gson serialization skip it; it is set once by the subclass
     * constructor.
     */
    private final transient Class<E> entryClass;
    /**
     * Cache of the parsed entry, cleared by sync whenever the JSON is replaced.
     */
    private transient E deserialized;

    protected SkinRecordLoader(Class<E> entryClass) {
        this.entryClass = entryClass;
    }

    /**
     * A DbException is logged and yields an empty list, so to callers a failed read looks the same
     * as an empty table.
     */
    public static <T extends SkinRecordLoader<?>> List<T> loadAll(DbUtils db, Class<T> type) {
        try {
            return db.findAll(type);
        } catch (DbException e) {
            AppUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /** Writes the catalogue entries: new ones as new records, known ones updated keeping their download state. */
    public static <T extends PureSkinEntry, R extends SkinRecordLoader<T>> void sync(DbUtils db, Vector<T> entries,
            List<R> records, Class<T> entryClass, Class<R> recordClass) throws DbException {
        for (T entry : entries) {
            String id = String.valueOf(entry.getId());
            SkinRecordLoader<T> record = null;
            // There is no break, so if several records share the id, the last one in the list is
            // updated.
            for (R r : records) {
                if (id.equals(r.getId())) {
                    record = r;
                }
            }
            try {
                if (record == null) {
                    // Needs a declared no-argument constructor that is reachable from here. A
                    // reflective failure becomes a DbException and stops the loop, so later
                    // entries are not written.
                    record = recordClass.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
            // Only catalogue fields are overwritten; the download state and the preloaded flag
            // carry over from a matched record.
            record.id = id;
            record.name = entry.getName();
            SkinPackage p = entry.getPackageInfo();
            // An entry without a package gets a null md5 and url and a length of 0.
            record.md5 = p != null ? p.getMd5() : null;
            record.url = p != null ? p.getUrl() : null;
            record.length = p != null ? p.getLength() : 0;
            record.entryJson = JsonUtils.GSON.toJson(entry, entryClass);
            // Forces the next getDeserialized to parse the new JSON instead of returning the old
            // entry.
            record.deserialized = null;
            db.saveOrUpdate(record);
        }
    }

    /**
     * Starts a new Bundle when given null. Id and name are added only when the item is a record,
     * so any other item leaves the bundle as it was.
     */
    public static Bundle toBundle(Bundle b, Object item) {
        if (b == null) {
            b = new Bundle();
        }
        if (item instanceof SkinRecordLoader) {
            b.putString("id", ((SkinRecordLoader<?>) item).id);
            b.putString("name", ((SkinRecordLoader<?>) item).name);
        }
        return b;
    }

    /**
     * For example, progress 512 and total 2048 are stored as two longs beside the id and name.
     */
    public static Bundle toBundle(Bundle b, Object item, long progress, long total) {
        b = toBundle(b, item);
        b.putLong("progress", progress);
        b.putLong("total", total);
        return b;
    }

    public static Bundle toBundle(Bundle b, Object item, boolean reason, String msg) {
        b = toBundle(b, item);
        b.putBoolean("reason", reason);
        b.putString("msg", msg);
        return b;
    }

    public static Bundle toBundle(Bundle b, Object item, String path) {
        b = toBundle(b, item);
        b.putString("path", path);
        return b;
    }

    public E getDeserialized() {
        // Parsing happens once. A failed parse is logged and returns null, and the next call tries
        // again because the cache stays null.
        if (deserialized == null && entryJson != null) {
            try {
                deserialized = JsonUtils.GSON.fromJson(entryJson, entryClass);
            } catch (RuntimeException e) {
                AppUtils.logException(e);
            }
        }
        return deserialized;
    }

    /**
     * Sets the state in memory first, then writes the whole record.
     */
    public void onDownloaded(DbUtils db, String path) throws DbException {
        downloaded = true;
        localPath = path;
        downloadedTime = System.currentTimeMillis();
        db.saveOrUpdate(this);
    }

    public void deleteFile() {
        deleteFile(localPath);
    }

    /**
     * Clears the download state only in memory; call update to store it. The result of the file
     * delete is not checked.
     */
    public void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
        downloaded = false;
        localPath = null;
        downloadedTime = 0;
    }

    public void update(DbUtils db) throws DbException {
        db.update(this);
    }

    /** Replaces the element with this id, or adds this. */
    @SuppressWarnings("unchecked")
    public <T extends SkinRecordLoader<?>> void addTo(List<T> list) {
        // indexOf uses equals, so a match needs the same class and id. A record with a null id
        // never matches and is appended on every call.
        int i = list.indexOf(this);
        if (i >= 0) {
            list.set(i, (T) this);
        } else {
            list.add((T) this);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The exact class comparison keeps records of different subclasses apart even when their
        // ids are equal. A record with a null id equals nothing, itself included.
        return o != null && o.getClass() == getClass() && id != null && id.equals(((SkinRecordLoader<?>) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because such records equal
        // nothing.
        return id != null ? id.hashCode() : 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public boolean isPreloaded() {
        return preloaded;
    }
}
