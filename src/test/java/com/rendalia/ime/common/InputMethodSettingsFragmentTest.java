/*
 * Checks the settings screen reached from the main screen. When this app's input method is
 * installed, the screen shows one preference that lists the enabled subtypes, refreshes that list
 * on resume and opens the system subtype settings on click. Without it, the screen has no
 * preferences. A Robolectric shadow supplies the enabled subtypes that the system would report.
 */
package com.rendalia.ime.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.activity.SettingsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputMethodSettingsFragmentTest.ShadowImm.class)
public class InputMethodSettingsFragmentTest {

    /** The system's enabled-subtype list, which plain Robolectric leaves empty. */
    @Implements(InputMethodManager.class)
    public static class ShadowImm extends ShadowInputMethodManager {
        /**
         * Static and never reset, so values set by one test remain for the next.
         */
        static InputMethodInfo owner;
        static List<InputMethodSubtype> enabled;

        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean implicit) {
            // An identity comparison: only the object stored in owner gets the list, and any other
            // input method gets null.
            return imi == owner ? enabled : null;
        }
    }

    @Test
    public void mainScreenOpensInputLanguagesOfThisIme() {
        Context app = RuntimeEnvironment.getApplication();
        // Using this app's package name makes this entry the app's own input method.
        InputMethodInfo mine = new InputMethodInfo(app.getPackageName(), "a.Ime", "Mine", null);
        ShadowImm.owner = mine;
        ShadowImm.enabled = Arrays.asList(
                new InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build(),
                new InputMethodSubtypeBuilder().setSubtypeLocale("fr").build());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The other input method comes first, so the screen has to find this app's entry rather
        // than take the first one.
        shadowOf(imm).setInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("other.pkg", "o.Ime", "Other", null), mine));

        ActivityController<SettingsActivity> settings = openFromMainScreen();
        Preference pref = screen(settings.get()).getPreference(0);
        assertEquals("Input languages", pref.getTitle().toString());
        // The locale codes en_US and fr appear as display names joined by a comma and a space.
        assertEquals("English (United States), French", pref.getSummary().toString());

        // subList(1, 2) leaves only the French subtype.
        ShadowImm.enabled = ShadowImm.enabled.subList(1, 2); // English switched off in the system
        // Pausing and resuming makes the screen read the subtype list again, and the same
        // preference object then shows the new summary.
        settings.pause().resume();
        assertEquals("French", pref.getSummary().toString());

        // performClick takes the screen that the preference belongs to.
        pref.performClick(screen(settings.get()));
        Intent click = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, click.getAction());
        // The extra names this app's input method by its id.
        assertEquals(mine.getId(), click.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
    }

    @Test
    public void noPreferenceWithoutThisIme() {
        shadowOf((InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Arrays.asList(new InputMethodInfo("other.pkg", "o.Ime", "Other", null)));
        // With only the other input method installed, the screen holds no preference.
        assertEquals(0, screen(openFromMainScreen().get()).getPreferenceCount());
    }

    /**
     * Opens settings through the main screen's settings button, so the screen gets the intent the
     * app builds.
     */
    static ActivityController<SettingsActivity> openFromMainScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static PreferenceScreen screen(Activity activity) {
        // The preference fragment sits in the activity's content container.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
    }
}
