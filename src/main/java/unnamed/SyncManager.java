/*
 * Each kind of sync has a preference key that holds the time of its last success in milliseconds.
 * The should-sync check compares that time with now, and the on-synced call stamps it, so callers
 * check, then sync, then report.
 */
package unnamed;

/** Lets each catalogue sync run at most once a day; the last sync times are kept in preferences. */
public class SyncManager {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String KEY_PACKAGES = "last_sync_skin_packages";
    private static final String KEY_LIST = "last_sync_skin_list";
    private static final SyncManager INSTANCE = new SyncManager();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldSyncSkinPackages() {
        return isDue(KEY_PACKAGES);
    }

    public void onSkinPackagesSynced() {
        PrefUtils.putLong(KEY_PACKAGES, System.currentTimeMillis());
    }

    public boolean shouldSyncSkinList() {
        return isDue(KEY_LIST);
    }

    public void onSkinListSynced() {
        PrefUtils.putLong(KEY_LIST, System.currentTimeMillis());
    }

    private boolean isDue(String key) {
        // A missing key reads as 0, so the first check is due. If the clock moves back, the
        // difference can turn negative and the sync waits longer.
        return System.currentTimeMillis() - PrefUtils.getLong(key, 0L) >= INTERVAL;
    }
}
