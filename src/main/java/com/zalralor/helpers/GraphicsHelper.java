/*
 * Blurs a bitmap region in software with a separable box blur: one pass averages along rows, a
 * second along columns, and the two share two pixel buffers.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphicsHelper {

    /**
     * Box-blurs the part of the source that is width x height at x, y (cut to what the source
     * holds) and returns it as a new bitmap.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int x, int y) {
        // Clips the region to the source: a source 100 wide with width 50 at x 70 gives w 30.
        int w = Math.min(width, source.getWidth() - x);
        int h = Math.min(height, source.getHeight() - y);
        // If nothing is left, for example when x lies beyond the source, the whole source is
        // blurred instead.
        if (w <= 0 || h <= 0) {
            x = 0;
            y = 0;
            w = source.getWidth();
            h = source.getHeight();
        }
        int[] pixels = new int[w * h];
        int[] rows = new int[w * h];
        source.getPixels(pixels, 0, w, x, y, w, h);
        // The row pass writes into rows. The column pass reads rows and writes back into pixels,
        // which therefore holds the result; there, step w walks down a column and lineStep 1 moves
        // to the next column.
        blurLines(pixels, rows, w, h, radius, 1, w);
        blurLines(rows, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Sets each pixel of each line to the mean of the pixels within radius along that line; the
     * line's end pixels stand in for those beyond it.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // Each output is a sum of count samples divided by count; at radius 1, i = 0 averages
        // pixels 0, 0 and 1 because of the clamp.
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = i - radius; k <= i + radius; k++) {
                    int pixel = in[start + Math.max(0, Math.min(length - 1, k)) * step];
                    // An unsigned shift, because an ARGB int with alpha 128 or more is negative
                    // and >> would carry the sign bit into the result.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
