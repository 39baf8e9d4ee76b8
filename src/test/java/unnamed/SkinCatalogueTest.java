/*
 * Runs SkinManager's catalogue and list syncs against a local SkinServer whose URL is written into
 * preferences before each test. The tests check the skin ids and their order after a sync, the
 * new-skin counts, and the caching of the new and hot lists. That cache lets a fresh SkinManager
 * rebuild the lists without the server. They also cover the fallback order when the server is gone
 * and nothing is cached, and the pending skin id that openSkinSelector sets.
 */
package unnamed;

import android.content.Intent;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import skinserver.SkinServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue sync against the stubs/ skin server (catalogue.json: normal 101-103, packages 201-203). */
@RunWith(RobolectricTestRunner.class)
public class SkinCatalogueTest {

    SkinManager manager = SkinManager.getInstance();
    /**
     * A new server is started before each test and stopped after it, so no test depends on a
     * server left over from another.
     */
    SkinServer server;

    @Before
    public void startServer() throws Exception {
        server = new SkinServer();
        // Passing port 0 lets the server pick a free port. The port that start returns is built
        // into the URL that the manager reads from preferences.
        PrefUtils.putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncFillsSkinsAndNewCounts() {
        long now = System.currentTimeMillis(); // an earlier sync opened the new-skin period
        manager.setNormalLastResetTime(now);
        manager.setExternalLastResetTime(now);
        // Because the new-skin period starts now, all three normal skins and all three packages
        // count as new.
        manager.syncSkinRecords(true);
        assertEquals(asList("101", "102", "103"), ids(manager.getNormalSkins()));
        assertEquals(asList("201", "202", "203"), ids(manager.getExternalSkins()));
        assertEquals("com.iskin.marble", manager.getExternalSkins().get(1).getDeserialized().getPackageName());
        assertEquals(3, manager.getNormalNewCount());
        assertEquals(3, manager.getExternalNewCount());
        // The red marker is expected to be on when both new counts are above zero.
        assertTrue(manager.hasNewSkinRed());
    }

    @Test
    public void listSyncIsCachedForALaterStartWithoutServer() {
        manager.syncSkinRecords(true);
        manager.syncSkinListRecord(true);
        // The server's own list order is checked first, so the cached copy can be compared against
        // it.
        assertLists(manager);
        server.stop();
        // A separate instance, not the singleton, so anything it shows must come from initSkins
        // reading storage, not from state held in memory.
        SkinManager later = new SkinManager();
        later.initSkins(MainApp.getInstance());
        later.syncSkinRecords(false); // synced today: the DB and the cached lists only
        assertLists(later);
    }

    @Test
    public void withoutServerSyncKeepsSkinsAndNoCacheOrdersByDefaultList() {
        manager.syncSkinRecords(true);
        server.stop();
        // The sync fails with the server stopped, yet the skins from the first sync stay in place.
        manager.syncSkinRecords(true);
        assertEquals(asList("101", "102", "103"), ids(manager.getNormalSkins()));
        assertEquals(asList("201", "202", "203"), ids(manager.getExternalSkins()));
        manager.syncSkinListRecord(true);
        // With no list sync ever cached, the order falls back to a default. This differs from the
        // server's order checked in assertLists, for example 203, 201, 202 here against 202, 203,
        // 201 from the server.
        assertEquals(asList("203", "201", "202"), ids(manager.getExternalNewSkins()));
        assertEquals(asList("201", "202", "203"), ids(manager.getExternalHotSkins()));
    }

    @Test
    public void openSkinSelectorOpensMainActivityWithPendingSkin() {
        manager.syncSkinRecords(true);
        manager.syncSkinListRecord(true);
        manager.openSkinSelector();
        Intent intent = shadowOf(MainApp.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The selector is opened through MainActivity, and the manager keeps skin 201 as pending
        // for it.
        assertEquals("201", manager.getPendingSkinId());
    }

    /**
     * These are the list orders the stub server returns. The hot lists hold two ids each, while
     * the new lists hold all three.
     */
    static void assertLists(SkinManager m) {
        assertEquals(asList("103", "101", "102"), ids(m.getNormalNewSkins()));
        assertEquals(asList("102", "103"), ids(m.getNormalHotSkins()));
        assertEquals(asList("202", "203", "201"), ids(m.getExternalNewSkins()));
        assertEquals(asList("203", "201"), ids(m.getExternalHotSkins()));
    }

    /**
     * Keeps only the ids, in list order, so whole orderings can be compared with asList.
     */
    static List<String> ids(List<? extends SkinRecordLoader<?>> skins) {
        List<String> ids = new ArrayList<>();
        for (SkinRecordLoader<?> skin : skins) {
            ids.add(skin.getId());
        }
        return ids;
    }
}
