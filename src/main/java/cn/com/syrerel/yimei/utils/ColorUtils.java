/*
 * Builds a color filter that paints every pixel one solid color while keeping each pixel's own
 * alpha.
 */
package cn.com.syrerel.yimei.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {

    public static ColorFilter getColorFilter(int color) {

        // Pulls each channel into a 0–255 value by division; a color of 0x800000 gives red 128.
        int red = (color & 0xFF0000) / 0xFFFF;
        int green = (color & 0xFF00) / 0xFF;
        int blue = color & 0xFF;

        // Every input coefficient for the color rows is zero, so output red, green and blue come
        // only from the offset column, while alpha passes through unchanged.
        float[] matrix = { 0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0 };

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

        return colorFilter;
    }
}
