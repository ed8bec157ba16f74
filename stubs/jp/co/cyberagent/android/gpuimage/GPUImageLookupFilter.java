// Stand-in for GPUImage 1.x's jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter (not served; OpenGL cannot
// run here): the colour lookup is done on the CPU with the standard 512x512 table of 8x8 tiles of 64x64
// (blue picks the tile, red the column and green the row in it, blended between the two nearest blue tiles).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap lookupTable;

    public void setBitmap(Bitmap bitmap) {
        lookupTable = bitmap;
    }

    @Override
    Bitmap apply(Bitmap source) {
        if (lookupTable == null)
            return super.apply(source);
        int tableWidth = lookupTable.getWidth();
        int tableHeight = lookupTable.getHeight();
        int[] table = new int[tableWidth * tableHeight];
        lookupTable.getPixels(table, 0, tableWidth, 0, 0, tableWidth, tableHeight);
        // Tiles are sized from the table's own size, while the real shader's offsets assume a
        // 512-pixel table.
        int cellWidth = tableWidth / 8;
        int cellHeight = tableHeight / 8;

        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int red = (color >> 16) & 0xff;
            int green = (color >> 8) & 0xff;
            float blue = (color & 0xff) * 63f / 255f;
            int tile1 = (int) Math.floor(blue);
            int tile2 = (int) Math.ceil(blue);
            float mix = blue - tile1;
            // Red and green are rounded to the nearest table cell, while the real shader samples
            // the table with linear filtering between neighbouring cells.
            int x = Math.round(red * (cellWidth - 1) / 255f);
            int y = Math.round(green * (cellHeight - 1) / 255f);
            int color1 = table[((tile1 / 8) * cellHeight + y) * tableWidth + (tile1 % 8) * cellWidth + x];
            int color2 = table[((tile2 / 8) * cellHeight + y) * tableWidth + (tile2 % 8) * cellWidth + x];
            pixels[i] = (color & 0xff000000)
                    | blend(color1 >> 16, color2 >> 16, mix) << 16
                    | blend(color1 >> 8, color2 >> 8, mix) << 8
                    | blend(color1, color2, mix);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int blend(int channel1, int channel2, float mix) {
        return Math.round((channel1 & 0xff) * (1 - mix) + (channel2 & 0xff) * mix);
    }
}
