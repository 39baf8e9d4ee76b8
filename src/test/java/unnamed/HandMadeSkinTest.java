/*
 * Two test cases run against the SkinManager singleton and the DbUtils database behind it. The
 * first one takes a hand-made skin through save, listing, lookup by id, apply, resave and removal,
 * checking the skin file on disk at each step. The second one runs SkinRecordLoader.sync twice
 * with a changed catalogue entry and checks that the download state recorded between the two syncs
 * survives. It then checks that download-status rows are keyed by skin id: a second save replaces
 * the first, and a delete removes it.
 */
package unnamed;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HandMadeSkinTest {

    /**
     * getInstance returns one shared instance, so what a test saves here is visible through every
     * later call on it.
     */
    SkinManager manager = SkinManager.getInstance();

    @Test
    public void handMadeSkinIsSavedListedAppliedResavedAndRemoved() throws Exception {
        // The skin starts as a copy of the default skin and changes only its type, set to 3, and
        // its name.
        SkinInfo info = new SkinInfo.Builder(manager.getDefaultSkin()).setType(3).setName("Mine").build();
        HandMadeSkin saved = manager.saveHandMakeSkin(null, info);
        File first = new File(saved.getLocalPath());
        // A positive id shows that a database row was created, and the file check shows that the
        // skin was written to its local path.
        assertTrue(saved.getId() > 0 && first.exists());
        assertEquals(1, manager.getHandMadeSkins().size());

        HandMadeSkin loaded = manager.getHandMadeSkin((int) saved.getId());
        assertEquals("Mine", loaded.getName());
        assertTrue(manager.applyHandMadeSkin(loaded));
        assertTrue(manager.isCurrentHandMadeSkin(loaded));
        assertEquals("Mine", manager.getCurrentSkin().name);

        Thread.sleep(5); // the file name is the save time in ms
        // A resave keeps the id but writes a new file and deletes the old one. The pause above
        // makes sure the two millisecond file names differ.
        HandMadeSkin again = manager.saveHandMakeSkin(loaded, new SkinInfo.Builder(info).setName("Mine 2").build());
        assertEquals(saved.getId(), again.getId());
        assertFalse(first.exists());
        assertTrue(new File(again.getLocalPath()).exists());
        List<HandMadeSkin> all = manager.getHandMadeSkins();
        assertEquals(1, all.size());
        assertEquals("Mine 2", all.get(0).getName());

        // Removal deletes the file and the row, so a later lookup by the same id returns null.
        manager.removeHandMadeSkin(again);
        assertFalse(new File(again.getLocalPath()).exists());
        assertTrue(manager.getHandMadeSkins().isEmpty());
        assertNull(manager.getHandMadeSkin((int) saved.getId()));
    }

    @Test
    public void catalogueSyncKeepsDownloadStateAndStatusRowIsReplacedById() throws Exception {
        DbUtils db = DbManager.getInstance().getDbUtils();
        ExternalSkinEntry entry = new ExternalSkinEntry();
        entry.id = 7;
        entry.name = "A";
        entry.packageName = "com.iskin.a";
        Vector<ExternalSkinEntry> entries = new Vector<>();
        entries.add(entry);
        // The first sync runs against whatever ExternalSkin rows already exist and inserts a
        // record for entry 7.
        SkinRecordLoader.sync(db, entries, SkinRecordLoader.loadAll(db, ExternalSkin.class), ExternalSkinEntry.class, ExternalSkin.class);
        // Marks the stored record as downloaded to a local path, so that the second sync can be
        // checked for keeping it.
        SkinRecordLoader.loadAll(db, ExternalSkin.class).get(0).onDownloaded(db, "/x/a.apk");
        entry.name = "B";
        // Only the name changes between the two syncs. One row with the new name plus the old
        // download path shows that sync updated the record in place rather than replacing it.
        SkinRecordLoader.sync(db, entries, SkinRecordLoader.loadAll(db, ExternalSkin.class), ExternalSkinEntry.class, ExternalSkin.class);
        List<ExternalSkin> all = SkinRecordLoader.loadAll(db, ExternalSkin.class);
        assertEquals(1, all.size());
        ExternalSkin skin = all.get(0);
        assertEquals("B", skin.getName());
        assertTrue(skin.isDownloaded());
        assertEquals("/x/a.apk", skin.getLocalPath());
        // The catalogue entry's package name is read back through getDeserialized, so the stored
        // record still holds the whole entry.
        assertEquals("com.iskin.a", skin.getDeserialized().getPackageName());

        // A status of 2 counts as complete and a status of 1 does not. The second save for the
        // same skin replaces the row, so the lookup returns 60.
        manager.saveDownloadStatus(skin, 2, 40);
        assertTrue(manager.isDownloadComplete("7"));
        manager.saveDownloadStatus(skin, 1, 60);
        assertFalse(manager.isDownloadComplete("7"));
        assertEquals(60, manager.findDownloadStatus("7").getDownloadPercent());
        manager.deleteDownloadStatus("7");
        assertNull(manager.findDownloadStatus("7"));
    }
}
