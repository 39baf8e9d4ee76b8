/*
 * Keeps one cached bitmap of the current skin drawn as a three-row letter keyboard. prepare draws
 * it only when none exists, while refresh, show and takeScreenshot all redraw it from
 * SkinManager's current skin, so each reflects the latest skin. Sizes come from the display width
 * and KeyboardManager's height.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.rendalia.ime.MainApp;

/* Draws SkinManager's current skin as a keyboard picture (screen width x keyboard height). */
public class KeyboardPreview {

    private static final String[] ROWS = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private static Bitmap preview;

    public static synchronized void prepare() {
        if (preview == null) {
            refresh();
        }
    }

    public static synchronized void refresh() {
        preview = draw(SkinManager.getInstance().getCurrentSkin());
    }

    public static void show() {
        refresh();
    }

    public static synchronized Bitmap takeScreenshot() {
        refresh();
        return preview;
    }

    private static Bitmap draw(SkinInfo skin) {
        int width = MainApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        int height = KeyboardManager.getInstance().getKeyboardHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null skin yields a blank, fully transparent bitmap of full size.
        if (skin == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        if (skin.backgroundBitmap != null) {
            canvas.drawBitmap(skin.backgroundBitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            canvas.drawColor(skin.backgroundColor);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin.fontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rows split the height in three and keys are a tenth of the width, for the ten-letter top
        // row; e.g. width 1080 gives 108-pixel keys, and the nine-letter row starts at (1080 -
        // 972) / 2 = 54.
        float rowHeight = height / (float) ROWS.length;
        float keyWidth = width / 10f;
        paint.setTextSize(rowHeight / 2);
        // Zero counts as no shadow, so a fully transparent shadow colour draws none.
        if (skin.shadowColor != 0) {
            paint.setShadowLayer(rowHeight / 16, 0, rowHeight / 32, skin.shadowColor);
        }
        for (int r = 0; r < ROWS.length; r++) {
            String row = ROWS[r];
            float left = (width - row.length() * keyWidth) / 2;
            for (int k = 0; k < row.length(); k++) {
                // Each letter is centred in its key, with its baseline 68% of the way down its
                // row.
                canvas.drawText(row.substring(k, k + 1), left + (k + 0.5f) * keyWidth, (r + 0.68f) * rowHeight, paint);
            }
        }
        return bitmap;
    }
}
