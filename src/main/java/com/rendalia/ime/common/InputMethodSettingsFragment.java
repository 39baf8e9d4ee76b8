/*
 * Builds an empty preference screen for the hosting activity when the fragment is created, passes
 * it to a SettingsHelper through init, and calls the helper's refresh on every resume.
 */
package com.rendalia.ime.common;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import unnamed.SettingsHelper;

public abstract class InputMethodSettingsFragment extends PreferenceFragment {
    private final SettingsHelper settingsHelper = new SettingsHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        // The screen has to be set first, because init reads it back through
        // getPreferenceScreen().
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(activity));
        settingsHelper.init(activity, getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsHelper.refresh();
    }
}
