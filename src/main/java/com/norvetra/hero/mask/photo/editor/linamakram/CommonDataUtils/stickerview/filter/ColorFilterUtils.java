package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjustment bars. Every factory returns the identity filter for 0 (for
 * adjustColor: white, the temperature bar's middle colour).
 */
public class ColorFilterUtils {

    private ColorFilterUtils() {
    }

    /** value -100..100 shifts every channel by up to half the channel range. */
    public static ColorMatrixColorFilter adjustBrightness(int value) {
        float offset = value * 1.275f;
        return filter(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** value -100..100 scales the distance from mid grey by 0..2. */
    public static ColorMatrixColorFilter adjustContrast(int value) {
        float scale = 1f + value / 100f;
        float offset = 128f * (1f - scale);
        return filter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** value -100..100: -100 gives grey, 100 doubles the saturation. */
    public static ColorMatrixColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f + value / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** value -100..100 is -1..+1 photographic stop (channels times 0.5..2). */
    public static ColorMatrixColorFilter adjustExposure(float value) {
        float scale = (float) Math.pow(2, value / 100f);
        return filter(new float[]{
                scale, 0, 0, 0, 0,
                0, scale, 0, 0, 0,
                0, 0, scale, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Rotates the hue by value degrees, keeping the luminance. */
    public static ColorMatrixColorFilter adjustHue(float value) {
        if (value == 0) {
            return new ColorMatrixColorFilter(new ColorMatrix());
        }
        double radians = Math.toRadians(value);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        return filter(new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG),
                lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f,
                lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * lumG,
                lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints with the temperature bar's colour: each channel is multiplied by red/255, green/255
     * and blue/255, so white (the bar's middle) changes nothing.
     */
    public static ColorMatrixColorFilter adjustColor(int red, int green, int blue) {
        return filter(new float[]{
                red / 255f, 0, 0, 0, 0,
                0, green / 255f, 0, 0, 0,
                0, 0, blue / 255f, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrixColorFilter filter(float[] values) {
        return new ColorMatrixColorFilter(new ColorMatrix(values));
    }
}
