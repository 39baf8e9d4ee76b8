/*
 * Non-cancelable progress dialog showing the loading text; it stays until code dismisses it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.rendalia.ime.latin.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.screens_loading));
        setCancelable(false);
    }
}
