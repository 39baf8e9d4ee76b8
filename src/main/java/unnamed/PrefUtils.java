/*
 * Thin wrappers that look up the preference store on each call and read or write one typed value.
 * One-argument getters default to null, 0, 0L or false. Writes use apply, so they update memory at
 * once and reach disk later without reporting errors.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rendalia.ime.MainApp;

/** Reads and writes the app's default preferences, or a named preference file when one is given. */
public class PrefUtils {

    /**
     * Store used by every overload without a file name, and so by ListPrefs and SkinAnalytics.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
    }

    /**
     * File private to this app, named by the pref argument.
     */
    static SharedPreferences prefs(String name) {
        return MainApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String getString(String pref, String key, String def) {
        return prefs(pref).getString(key, def);
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor does for putString.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(String pref, String key, String value) {
        prefs(pref).edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Reading a key stored with another type throws ClassCastException from SharedPreferences.
     */
    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static int getInt(String pref, String key, int def) {
        return prefs(pref).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(String pref, String key, int value) {
        prefs(pref).edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static boolean getBoolean(String pref, String key, boolean def) {
        return prefs(pref).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean contains(String pref, String key) {
        return prefs(pref).contains(key);
    }
}
