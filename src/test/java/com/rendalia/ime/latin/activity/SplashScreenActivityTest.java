/*
 * Checks that the launcher intent resolves to SplashScreenActivity, that the splash screen shows
 * the product name and has loaded emoji and colour resources, and that MainActivity opens only
 * once the 5 s delay has passed. Robolectric's paused main looper is advanced by hand, so the test
 * controls exactly when the delayed launch can run. A second test destroys the splash screen
 * before the delay ends and checks that nothing is started afterwards.
 */
package com.rendalia.ime.latin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EmojiManager;
import unnamed.ResourcePreloader;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherShowsSplashThenOpensMain() {
        // Limiting the launcher query to this app's own package means the resolved activity can
        // only come from this manifest.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashScreenActivity.class.getName(), ri.activityInfo.name);

        // The time is taken before setup runs, so the wait below is measured from a moment no
        // later than onCreate.
        long t0 = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        TextView name = splash.findViewById(R.id.splash_name);
        assertEquals(splash.getString(R.string.product_name), name.getText().toString());
        assertTrue(EmojiManager.getInstance().getEmojis().contains("😀"));
        assertNotNull(ResourcePreloader.getColor(R.color.emoji_category_bg));

        // MainActivity opens 5 s after onCreate (which ran after t0), not before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 4990 - SystemClock.uptimeMillis()));
        // The content view is still fully opaque here. For example, if setup took 30 ms, the idle
        // above covered 4960 ms and the clock now reads t0 + 4990.
        assertEquals(1f, splash.findViewById(android.R.id.content).getAlpha(), 0f);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more second moves the clock to t0 + 5990, which is past the 5 s mark, so the delayed
        // launch has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingSplashEarlyOpensNothing() {
        // The activity goes through its whole lifecycle before the clock moves. Idling 6 s then
        // goes past the 5 s delay, so any launch still posted would have run.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
