/*
 * Converts dp to whole pixels, rounding to nearest, e.g. 30dp at density 2.75 → 83.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dragSnapView;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
