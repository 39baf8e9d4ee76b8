package unnamed;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.MainApp;

/** Holds the app's one database. */
public class DbManager {

    static final String DB_NAME = "skins.db";

    private static DbManager sInstance;

    private final Context app;
    private final DbUtils dbUtils;

    private DbManager(Context app) {
        this.app = app;
        dbUtils = new DbUtils(app, DB_NAME);
    }

    public static synchronized DbManager getInstance() {
        Context app = MainApp.getInstance();
        // a new application object (a fresh process, or a test) gets its own database
        if (sInstance == null || sInstance.app != app) {
            sInstance = new DbManager(app);
        }
        return sInstance;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }
}
