package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapAdjuster {

    /* Seek bar value (0..2 * NEUTRAL) that leaves the picture unchanged. */
    public static final int NEUTRAL = 100;

    /* brightness shifts each channel by up to +-128; contrast scales around mid grey by 0..2. */
    public static Bitmap adjust(Bitmap source, int brightness, int contrast) {
        float scale = contrast / (float) NEUTRAL;
        float shift = 128 * (1 - scale) + (brightness - NEUTRAL) * 128f / NEUTRAL;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
