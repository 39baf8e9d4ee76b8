package unnamed;

import android.graphics.Bitmap;

public class BlurUtils {

    /* Box blur of the given radius (a horizontal then a vertical pass); canReuse lets it write into a mutable input. */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuse) {
        Bitmap out = canReuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        pass(pixels, temp, w, h, 1, w, radius);
        pass(temp, pixels, h, w, w, 1, radius);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /* Blurs `lines` lines of `len` pixels; step is the index distance of neighbours, stride that of lines. */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int stride, int r) {
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = 0; k <= Math.min(r, len - 1); k++) {
                int p = in[base + k * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                int n = Math.min(len - 1, i + r) - Math.max(0, i - r) + 1;
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
                if (i + r + 1 < len) {
                    int p = in[base + (i + r + 1) * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                if (i - r >= 0) {
                    int p = in[base + (i - r) * step];
                    a -= p >>> 24;
                    red -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                }
            }
        }
    }
}
