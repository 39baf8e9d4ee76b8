/*
 * Adds a name field and an error line to the tip dialog. The constructor makes the field visible,
 * and callers read the trimmed text and set errors through the returned views.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/* TipDialog with a name field and an error line under it (hidden until shown). */
public class SkinNameDialog extends TipDialog {

    public SkinNameDialog(Context context) {
        super(context);
        getInputView().setVisibility(View.VISIBLE);
    }

    /**
     * Sends the title to the layout's own title view, because the window title is turned off.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleRes(titleId);
    }

    public EditText getInputView() {
        return findViewById(R.id.dialog_input);
    }

    public TextView getErrorView() {
        return findViewById(R.id.dialog_error);
    }

    /**
     * Trimmed, so a name of only spaces reads as empty.
     */
    public String getInputText() {
        return getInputView().getText().toString().trim();
    }
}
