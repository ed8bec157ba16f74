/*
 * Decodes brush stamp bitmaps lazily and caches them per position in one process-wide instance
 * that holds the application's AssetManager. getBrush fills the SparseArray on the first request
 * for a position and returns that same list on every later request, so callers share the bitmaps,
 * and a change to a returned list shows up in later calls. getInstance and getBrush are both
 * synchronized, so two first calls for one position decode the brush only once.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the stamp pictures of the magic brushes. Brush position i (thumbnail brushthumb/b(i+1).png)
 * has its stamps in the asset folder brush/b(i+1)/, taken in name order. Each brush is decoded
 * once and kept.
 */
public class BrushLoader {

    private static final String BRUSH_FOLDER = "brush/b";
    private static BrushLoader instance;

    private final AssetManager assetManager;
    private final SparseArray<ArrayList<Bitmap>> brushes = new SparseArray<ArrayList<Bitmap>>();

    private BrushLoader(Context context) {
        // Taking the assets from the application context means the singleton keeps no reference to
        // the screen that first asked for it.
        assetManager = context.getApplicationContext().getAssets();
    }

    public static synchronized BrushLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BrushLoader(context);
        }
        return instance;
    }

    /** The stamps of brush position 0..9; an empty list when the brush has none. */
    public synchronized ArrayList<Bitmap> getBrush(int position) {
        ArrayList<Bitmap> stamps = brushes.get(position);
        if (stamps == null) {
            stamps = new ArrayList<Bitmap>();
            // Position 0 reads the folder "brush/b1", position 9 reads "brush/b10".
            String folder = BRUSH_FOLDER + (position + 1);
            try {
                String[] names = assetManager.list(folder);
                if (names != null) {
                    // Sorting fixes the stamp order by name; it is lexical, so "s10.png" comes
                    // before "s2.png".
                    Arrays.sort(names);
                    for (String name : names) {
                        InputStream in = assetManager.open(folder + "/" + name);
                        try {
                            Bitmap stamp = BitmapFactory.decodeStream(in);
                            // Files that BitmapFactory cannot decode are skipped instead of
                            // leaving null entries.
                            if (stamp != null) {
                                stamps.add(stamp);
                            }
                        } finally {
                            in.close();
                        }
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
            // The list is cached even when it is empty or an IOException stopped it part-way, so a
            // failed brush is not retried on later calls.
            brushes.put(position, stamps);
        }
        return stamps;
    }
}
