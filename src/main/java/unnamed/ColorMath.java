package unnamed;

import android.graphics.Color;

public class ColorMath {

    /** Squared distance of two colours in RGB space. */
    public static long colorDistance(int a, int b) {
        long r = Color.red(a) - Color.red(b);
        long g = Color.green(a) - Color.green(b);
        long bl = Color.blue(a) - Color.blue(b);
        return r * r + g * g + bl * bl;
    }
}
