/*
 * Adds one preference to a settings screen that opens the system subtype screen for this app's
 * input method and shows its enabled languages. init must run first: it finds the method, stores
 * the manager and info that refresh reads, and adds the preference. refresh then fills the
 * summary, doing nothing if init found no method.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.latin.R;

import java.util.List;

public class SettingsHelper {
    private Context context;
    private InputMethodManager imm;
    private InputMethodInfo imi;
    private Preference languagesPref;

    /** Adds the input-languages preference for this app's input method, if it is installed. */
    public void init(Context context, PreferenceScreen screen) {
        this.context = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imi = null;
        // Takes the first input method in the list whose package matches the app's.
        for (InputMethodInfo info : imm.getInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                imi = info;
                break;
            }
        }
        if (imi == null) {
            return;
        }
        // The extra limits the system screen to this app's input method.
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imi.getId());
        // Starts the system screen in a separate task from this settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        languagesPref = new Preference(context);
        languagesPref.setTitle(R.string.language_selection_title);
        languagesPref.setIntent(intent);
        screen.addPreference(languagesPref);
    }

    /** Shows the enabled subtypes of this app's input method as the preference's summary. */
    public void refresh() {
        if (languagesPref == null) {
            return;
        }
        StringBuilder summary = new StringBuilder();
        // Passing true includes subtypes the system picks implicitly, so the summary can list
        // languages the user never chose explicitly.
        List<InputMethodSubtype> subtypes = imm.getEnabledInputMethodSubtypeList(imi, true);
        if (subtypes != null) {
            for (InputMethodSubtype subtype : subtypes) {
                // Separates display names with commas, e.g. "English (US), Deutsch"; with no
                // subtypes the summary is empty.
                if (summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(subtype.getDisplayName(context, imi.getPackageName(),
                        imi.getServiceInfo().applicationInfo));
            }
        }
        languagesPref.setSummary(summary);
    }
}
