/*
 * Packs an Android colour into a 16-bit RGB565 value, keeping the top 5, 6 and 5 bits of red,
 * green and blue and dropping alpha.
 */
package com.caltenex.util;

import android.graphics.Color;

/**
 * 颜色转换
 *
 */
public class ColorConverter {

    private static final int BYTE_BITS = 8;

    private static final int RED_BITS = 5;
    private static final int GREEN_BITS = 6;
    private static final int BLUE_BITS = 5;

    private static final int RESERVED_RGB565 = 0x0821;

    private ColorConverter() {
    }

    public static int toRgb565(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int rgb565 =
                scaleChannel(red, RED_BITS) << (GREEN_BITS + BLUE_BITS)
                        | scaleChannel(green, GREEN_BITS) << BLUE_BITS
                        | scaleChannel(blue, BLUE_BITS);

        // The single value 0x0821 is never returned; it becomes 0x0822.
        return rgb565 == RESERVED_RGB565 ? rgb565 + 1 : rgb565;
    }

    private static int scaleChannel(int value, int bits) {
        // Keeps the high bits of the channel, e.g. 200 at 5 bits gives 200 >> 3 = 25.
        return (value >> (BYTE_BITS - bits)) & 0xFF;
    }
}
