// Stand-in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageFilter (not served; OpenGL cannot run
// here): the plain filter leaves the picture as it is, so applying it gives a copy.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** Applies the filter on the CPU and returns a new bitmap; here a copy of the source. */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
