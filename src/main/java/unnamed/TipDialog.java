/*
 * Builds a platform dialog without a title bar from one layout, and fills its title, message and
 * buttons by view id. The message view becomes visible only when text is set, and each button gets
 * its label and click listener in one call.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/* A dialog with a title, a message and two buttons: negative on the left, positive on the right. */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform refuses window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
    }

    public void setTitleRes(int resId) {
        ((TextView) findViewById(R.id.dialog_title)).setText(resId);
    }

    /**
     * Visibility is set only here, so a dialog whose message is never set keeps whatever
     * visibility the layout gives that view.
     */
    public void setMessageRes(int resId) {
        TextView message = findViewById(R.id.dialog_message);
        message.setText(resId);
        message.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonColor(int color) {
        ((TextView) findViewById(R.id.dialog_left)).setTextColor(color);
    }

    public void setRightButtonColor(int color) {
        ((TextView) findViewById(R.id.dialog_right)).setTextColor(color);
    }

    public void setNegativeButton(int label, View.OnClickListener listener) {
        setButton(R.id.dialog_left, label, listener);
    }

    public void setPositiveButton(int label, View.OnClickListener listener) {
        setButton(R.id.dialog_right, label, listener);
    }

    /**
     * Replaces any earlier listener. Nothing here dismisses the dialog on click, so a listener
     * that should close it must call dismissDialog.
     */
    private void setButton(int id, int label, View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(label);
        button.setOnClickListener(listener);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
