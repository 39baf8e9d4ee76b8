/*
 * Checks that MainActivity.open starts the main screen in a new task with the requested tab. It
 * also checks that the custom-skin button on that screen starts the skin-making screen.
 */
package com.rendalia.ime.latin.activity;

import android.app.Activity;
import android.content.Intent;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void openStartsMainScreenWhichLeadsToSkinMaking() {
        // Called with the application rather than an activity; starting an activity from such a
        // context needs the new-task flag checked below.
        MainActivity.open(MainApp.getInstance(), 2);
        Intent intent = shadowOf(MainApp.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of reading as 0.
        assertEquals(2, intent.getIntExtra(MainActivity.EXTRA_TAB, -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Built from the same intent, so the screen gets the tab extra exactly as open set it.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.btn_custom_skin).performClick();
        assertEquals(SkinMakeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
