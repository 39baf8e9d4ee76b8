package unnamed;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/** DB record of a skin the user made: its file and times. */
public class HandMadeSkin {

    private long id;
    private String name;
    private String localPath;
    private long createAt;
    private long updateAt;

    public static HandMadeSkin load(DbUtils db, long id) {
        try {
            return db.findById(HandMadeSkin.class, id);
        } catch (DbException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static List<HandMadeSkin> loadAll(DbUtils db) {
        try {
            return db.findAll(HandMadeSkin.class);
        } catch (DbException e) {
            AppUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /** Inserts (binding the new id) or updates this record. */
    public boolean save(DbUtils db) {
        try {
            db.saveOrUpdate(this);
            return true;
        } catch (DbException e) {
            AppUtils.logException(e);
            return false;
        }
    }

    public void delete(DbUtils db) throws DbException {
        db.delete(this);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
