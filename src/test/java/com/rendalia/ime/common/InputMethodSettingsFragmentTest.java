package com.rendalia.ime.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputMethodSettingsFragmentTest.ShadowImm.class)
public class InputMethodSettingsFragmentTest {

    /** The system's enabled-subtype list, which plain Robolectric leaves empty. */
    @Implements(InputMethodManager.class)
    public static class ShadowImm extends ShadowInputMethodManager {
        static InputMethodInfo owner;
        static List<InputMethodSubtype> enabled;

        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean implicit) {
            return imi == owner ? enabled : null;
        }
    }

    public static class Settings2 extends InputMethodSettingsFragment {
    }

    @Test
    public void showsInputLanguagesOfThisIme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputMethodInfo mine = new InputMethodInfo(activity.getPackageName(), "a.Ime", "Mine", null);
        ShadowImm.owner = mine;
        ShadowImm.enabled = Arrays.asList(
                new InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build(),
                new InputMethodSubtypeBuilder().setSubtypeLocale("fr").build());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("other.pkg", "o.Ime", "Other", null), mine));

        Settings2 fragment = new Settings2();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        Preference pref = fragment.getPreferenceScreen().getPreference(0);
        assertEquals("Input languages", pref.getTitle().toString());
        assertEquals("English (United States), French", pref.getSummary().toString());
        pref.performClick(fragment.getPreferenceScreen());
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, click.getAction());
        assertEquals(mine.getId(), click.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
    }

    @Test
    public void noPreferenceWithoutThisIme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Arrays.asList(new InputMethodInfo("other.pkg", "o.Ime", "Other", null)));
        Settings2 fragment = new Settings2();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(0, fragment.getPreferenceScreen().getPreferenceCount());
    }
}
