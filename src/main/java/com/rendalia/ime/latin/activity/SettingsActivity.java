package com.rendalia.ime.latin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rendalia.ime.common.InputMethodSettingsFragment;

/** The IME settings screen: what SettingsHelper adds for this app's input method. */
public class SettingsActivity extends Activity {

    public static class Settings extends InputMethodSettingsFragment {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new Settings()).commit();
        }
    }
}
