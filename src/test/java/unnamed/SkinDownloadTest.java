/*
 * Drives real downloads of normal skins and skin packages from a local SkinServer, then checks
 * what SkinManager reports through broadcasts, notifications and started activities. setUp runs
 * the catalogue requests made at start to completion against this server. It also puts the
 * launcher at the top of the task list, so the install check does not find the installer in front.
 * Work runs on background threads, the task scheduler and the paused main looper. The helpers
 * await and drain move these forward: await idles the looper and sleeps until a condition holds,
 * and drain waits until a marker posted to a TaskQueue has run. The tests cover success, failure,
 * cancel, the install queue, notifications, silent push downloads, package-added handling and the
 * choice of push skin.
 */
package unnamed;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import skinserver.SkinServer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SkinManager.*;

/** Against the stubs/ skin server: normal skins 101-103, packages 201-203. */
@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest {

    SkinManager manager = SkinManager.getInstance();
    MainApp app = MainApp.getInstance();
    SkinServer server;
    /**
     * Holds the server's base URL, so tests can point a skin at a missing file on the same server.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        server = new SkinServer();
        base = "http://127.0.0.1:" + server.start(0);
        PrefUtils.putString(AppConfig.KEY_SERVER_URL, base);
        for (int i = 0; i < 4; i++) { // the start's chained catalogue requests, against this server
            shadowOf(getMainLooper()).idle();
            // Each round first runs the callbacks posted to the main looper, then waits for the
            // scheduler. A callback may post the next request, so the two steps must alternate,
            // and four rounds are expected to cover the whole chain.
            drain(app.getTaskScheduler());
        }
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.launcher", "Home"); // not the installer
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void normalSkinDownloadAppliesItAndRemoveDeletesIt() throws Exception {
        assertTrue(manager.downloadNormalSkinById("101"));
        // The filter keeps only the download broadcasts, whose action strings contain
        // ACTION_SKIN_DOWNLOAD.
        await(() -> actions("ACTION_SKIN_DOWNLOAD").contains(ACTION_SKIN_DOWNLOAD_SUCCESS));
        // Exactly one progress broadcast is expected, between the start and the success.
        assertEquals(asList(ACTION_SKIN_DOWNLOAD_START, ACTION_SKIN_DOWNLOAD_PROGRESS, ACTION_SKIN_DOWNLOAD_SUCCESS),
                actions("ACTION_SKIN_DOWNLOAD"));
        NormalSkin skin = normal("101");
        File file = new File(skin.getLocalPath());
        assertTrue(skin.isDownloaded());
        // The progress extra is a byte count, and the last one equals the size of the saved file.
        assertEquals(file.length(), last(ACTION_SKIN_DOWNLOAD_PROGRESS).getLongExtra("progress", 0));
        // A finished normal-skin download is applied at once, making its skin the current one.
        assertEquals("Ocean", manager.getCurrentSkin().name);

        assertTrue(manager.removeNormalSkin("101"));
        assertFalse(file.exists());
        assertFalse(skin.isDownloaded());
    }

    @Test
    public void missingFileFailsAndCancelStopsARunningDownload() throws Exception {
        // Points skin 102 at a file the server does not have, so the download fails on the server
        // side, not by a cancel.
        normal("102").getDeserialized().getPackageInfo().url = base + "/files/missing.skn";
        assertTrue(manager.downloadNormalSkinById("102"));
        await(() -> actions("").contains(ACTION_SKIN_DOWNLOAD_FAILED));
        assertFalse(last(ACTION_SKIN_DOWNLOAD_FAILED).getBooleanExtra("reason", true)); // not a cancel

        try (ServerSocket mute = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) { // never answers
            normal("103").getDeserialized().getPackageInfo().url = "http://127.0.0.1:" + mute.getLocalPort() + "/s";
            manager.downloadNormalSkinById("103");
            // The second START broadcast belongs to skin 103, because the failed 102 download sent
            // the first one.
            await(() -> Collections.frequency(actions(""), ACTION_SKIN_DOWNLOAD_START) == 2);
            // The connection is accepted but no response ever arrives, so the download is still
            // running when the cancel comes.
            assertTrue(manager.cancelNormalDownload("103"));
            assertFalse(isNormalSkinDownloading("103"));
            await(() -> Collections.frequency(actions(""), ACTION_SKIN_DOWNLOAD_FAILED) == 2);
            // A reason of true marks the failure as a cancel, unlike the false checked for skin
            // 102 above.
            assertTrue(last(ACTION_SKIN_DOWNLOAD_FAILED).getBooleanExtra("reason", false));
            assertFalse(normal("103").isDownloaded());
        }
    }

    @Test
    public void packageDownloadQueuesItAndTheInstallCheckOpensTheInstaller() throws Exception {
        assertTrue(manager.downloadExternalSkinById("201"));
        // canInstall turns false once the downloaded package has been queued and the installer has
        // been opened for it.
        await(() -> !manager.canInstall);
        // The cached file is named after the package's MD5, and that same path is the only entry
        // in the install queue.
        String path = manager.getCachedSkinPath(manager.findExternalSkinById("201").getMd5());
        assertEquals(asList(path), manager.getPendingInstallPaths());
        assertTrue(new File(path).exists());
        assertInstallerOpened(path);
    }

    @Test
    public void withNotificationsOnItsTapInstalls() throws Exception {
        // The notification switch is turned on in both places, the manager's own preferences file
        // and PrefUtils.
        app.getSharedPreferences(manager.notificationSkinKey, 0).edit().putBoolean(manager.isNotificationKey, true).commit();
        PrefUtils.putBoolean(SkinConfigManager.KEY_NOTIFICATION, true);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(manager.downloadExternalSkinById("202"));
        // The notification id matches the skin id, 202.
        await(() -> shadowOf(nm).getNotification(202) != null);
        Notification notification = shadowOf(nm).getNotification(202);
        assertEquals(R.layout.layout_new_skin_notification_white, notification.contentView.getLayoutId());
        // With notifications on, the installer waits for a tap instead of opening straight away.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Sending the content intent stands in for a tap. The idle lets the main looper run
        // whatever the tap posts.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        assertInstallerOpened(manager.getCachedSkinPath(manager.findExternalSkinById("202").getMd5()));
    }

    @Test
    public void silentDownloadFillsPushListsAndAFailureStoresItsPercent() throws Exception {
        // The true flag makes this a silent download, which fills the push lists and leaves the
        // install queue empty.
        assertTrue(manager.downloadExternalSkinWithFlag("203", true));
        await(() -> ListPrefs.getList(PUSH_SKIN_NAME).contains("Galaxy")); // written after the packages
        assertEquals(asList("com.iskin.galaxy"), ListPrefs.getList(PUSH_SKIN_PACK));
        assertTrue(manager.getPendingInstallPaths().isEmpty());

        SkinPackage pkg = manager.findExternalSkinById("201").getDeserialized().getPackageInfo();
        File part = new File(manager.getCachedSkinPath(pkg.getFileName()));
        // The partial file is half the package length. For example, with a length of 1000 bytes,
        // 500 are written, so the stored percent is 50.
        Files.write(part.toPath(), new byte[(int) pkg.getLength() / 2]); // half came, then the link broke
        // The new URL has nothing behind it, so the resumed download fails and records how far it
        // got.
        pkg.url = base + "/files/gone.apk";
        assertTrue(manager.downloadExternalSkinById("201"));
        await(() -> manager.findDownloadStatus("201") != null);
        assertEquals(50, manager.findDownloadStatus("201").getDownloadPercent());
    }

    @Test
    public void skinPackageAddedMovesInstallQueueAndClearsFirstLaunch() throws Exception {
        // A package that is not a skin leaves the first-launch flag set.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
        shadowOf(getMainLooper()).idle();
        assertTrue(manager.isFirstLaunch());

        CountDownLatch done = new CountDownLatch(1); // the manager's own onSuccess runs before this one's
        assertTrue(manager.downloadExternalSkin("201", true, new DownloadManager.Listener() {
            public void onStart(DownloadManager.Task task) {}
            public void onProgress(DownloadManager.Task task, long progress) {}
            // Returning true from onDownloaded lets the manager go on to its own success handling.
            public boolean onDownloaded(DownloadManager.Task task) { return true; }
            public void onSuccess(DownloadManager.Task task) { done.countDown(); }
            public void onFailed(DownloadManager.Task task, boolean reason, String msg) {}
        }));
        // The latch only proves this listener ran, and the comment above shows that the manager's
        // own onSuccess ran before it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ListPrefs.getList(PUSH_SKIN_NAME).contains("Neon")); // a silent download fills the push lists
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.iskin.marble")));
        shadowOf(getMainLooper()).idle();
        // Marble was not downloaded in this test, so its install logs no installed-after-download
        // event.
        assertFalse(installedAfterDownload("com.iskin.marble"));
        manager.setPendingInstallPaths(new ArrayList<>(asList("/b.apk", "/c.apk"))); // the installer of b is open
        // Sets up the installer for b as already open, with c waiting next in the queue.
        manager.canInstall = false;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.iskin.neon")));
        shadowOf(getMainLooper()).idle();
        // Neon was just downloaded, so its install logs the event, clears the first-launch flag
        // and the push lists, and removes the head of the queue. The installer then opens for c.
        assertTrue(installedAfterDownload("com.iskin.neon"));
        assertFalse(manager.isFirstLaunch());
        assertEquals(asList("/c.apk"), manager.getPendingInstallPaths());
        assertTrue(ListPrefs.getList(PUSH_SKIN_PACK).isEmpty());
        assertTrue(ListPrefs.getList(PUSH_SKIN_NAME).isEmpty());
        assertInstallerOpened("/c.apk");
    }

    @Test
    public void updateCurrentExternalSkinAppliesThePackagesSkinFile() {
        File file = new File(app.getCacheDir(), "neon.skn");
        // The skin file is built from the default skin with a new name and background colour, and
        // written to the cache directory.
        assertTrue(new SkinInfo.Builder(manager.getDefaultSkin()).setName("Neon").setBackgroundColor(0xFF00FF00).build()
                .saveTo(file.getPath()));
        assertTrue(manager.updateCurrentExternalSkin("com.iskin.neon", file));
        // Applying a package's skin file sets the current skin's type to 4 and copies the name and
        // colour from the file.
        assertEquals(4, manager.getCurrentSkin().type);
        assertEquals("Neon", manager.getCurrentSkin().name);
        assertEquals(0xFF00FF00, manager.getCurrentSkin().backgroundColor);
        // The file is copied under the package name plus .skn, and the package name is recorded in
        // preferences.
        assertTrue(new File(manager.getExternalSkinPath("com.iskin.neon.skn")).exists());
        assertEquals("com.iskin.neon", PrefUtils.getString(PREF, EXTERNAL_PACKAGE_NAME, null));
    }

    @Test
    public void pushSkinAfterFirstDelayIsTheFirstHotPackageNotInstalled() throws Exception {
        PackageInfo marble = new PackageInfo();
        marble.packageName = "com.iskin.marble"; // hot packages: 202 (this), 203, 201
        shadowOf(app.getPackageManager()).installPackage(marble);
        manager.refreshPushSkin(); // first push time is this start: too early
        // Waits until the refresh work posted to pushTaskQueue has run, before the result is read.
        drain(manager.pushTaskQueue);
        assertFalse(manager.hasUnclickedPush());

        // Moves the first push time back two days, which is 2 × 24 × 3600 × 1000 = 172,800,000 ms,
        // past the first delay.
        PrefUtils.putLong(PREF_KEY_PUSH_FIRST, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        manager.refreshPushSkin();
        drain(manager.pushTaskQueue);
        // Marble, hot package 202, is installed, so the next hot package, 203, is chosen.
        assertEquals("203", manager.getPushSkin().getId());
        assertTrue(manager.hasUnclickedPush());
    }

    /**
     * Looks through Robolectric's captured log lines under the Analytics tag for the
     * installed-after-download entry of one package.
     */
    static boolean installedAfterDownload(String pkg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains("installed_after_download/" + pkg + "/")) return true;
        }
        return false;
    }

    NormalSkin normal(String id) {
        return CollectionUtils.find(manager.getNormalSkins(), id, NormalSkin::getId);
    }

    /**
     * Reading the next started activity also removes it from the shadow's list, so each call
     * checks a newer start.
     */
    void assertInstallerOpened(String path) {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
    }

    /**
     * Collects the action of every broadcast sent so far whose action contains part, in sending
     * order. An empty part matches them all. A null action is turned into the text "null", so the
     * contains test does not throw.
     */
    List<String> actions(String part) {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (String.valueOf(i.getAction()).contains(part)) actions.add(i.getAction());
        }
        return actions;
    }

    /**
     * Since actions("") keeps every broadcast in order, its indexes line up with the sent list. An
     * action that was never sent gives -1, and then get throws.
     */
    Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(actions("").lastIndexOf(action));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds with 25 ms sleeps, about 10 s in all. The looper is idled each round,
        // so callbacks posted from background threads run while the test waits.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle before the assertion, so the condition is checked with every posted
        // callback run. The test fails if the condition still does not hold.
        shadowOf(getMainLooper()).idle();
        assertTrue(done.call());
    }

    static void drain(TaskQueue queue) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The marker task only counts the latch down. If it has not run within 10 seconds, the
        // test fails.
        queue.post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
