/*
 * Robolectric tests that application start launches SkinPushService and then CopyPasteService.
 * They also check that CopyPasteService records clipboard copies into EditManager's clip list only
 * while it is running, between create and destroy.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.rendalia.service.CopyPasteService;
import com.rendalia.skin.push.SkinPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SkinServicesTest {

    @Test
    public void appStartStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes started services in order, so the two asserts also fix
        // SkinPushService as first.
        assertEquals(SkinPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CopyPasteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void copiesAreRecordedOnlyWhileServiceRuns() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // create and then startCommand with flags 0 and start id 1 bring the service to its
        // running state before any copy.
        ServiceController<CopyPasteService> service = Robolectric.buildService(CopyPasteService.class).create().startCommand(0, 1);
        cm.setPrimaryClip(ClipData.newPlainText("t", "copied while running"));
        // Running the main looper delivers the clipboard change so the service can record it
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(EditManager.getInstance().getClips().contains("copied while running"));

        // After destroy, a new copy must not reach the clip list; the looper is run again so a
        // late delivery would still be caught.
        service.destroy();
        cm.setPrimaryClip(ClipData.newPlainText("t", "copied after stop"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(EditManager.getInstance().getClips().contains("copied after stop"));
    }
}
