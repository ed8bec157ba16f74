/*
 * Drives MagicActivity under Robolectric through its filter strip, adjustment bars and magic
 * brush. Each check looks at the shown picture, the image view's colour filter, or what a Save
 * capture would draw. Every test starts with openMagic, which writes a uniform picture of COLOR,
 * waits for it to appear and fills the magic and picture fields that every helper reads. Helpers
 * tap views and then idle the main looper, so posted work finishes before each assertion. Colour
 * filters are compared against the identity matrix, and brush strokes are counted from the
 * captured frame's draw description.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MagicActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;

import org.junit.Test;

import java.time.Duration;

/**
 * Jobs 21-23 on MagicActivity opened as CropActivity opens it. Robolectric's legacy canvas copies
 * only bitmaps drawn at a point: colour filters and the brush's scaled stamps are recorded in the
 * captured bitmap's draw description instead of its pixels, so those checks read the description.
 */
public class MagicEffectsTest extends AppTest {
    /**
     * Single colour of the whole test picture. Because every pixel has it, one sampled pixel shows
     * what a filter did to the entire image.
     */
    private static final int COLOR = 0xFF4080FF;
    private MagicActivity magic;
    private ImageView picture;

    /**
     * Must run first in each test because it sets magic and picture, which the other helpers read.
     * The picture is 40 by 30, so the pixel sampled at (5, 5) lies inside it.
     */
    private void openMagic() throws Exception {
        Intent intent = new Intent(app, MagicActivity.class);
        intent.putExtra("image_uri", userPicture("magic.png", 40, 30, COLOR).getAbsolutePath());
        magic = open(MagicActivity.class, intent);
        picture = magic.findViewById(R.id.img_main_background);
        // The picture is not yet shown right after start, so the test waits until a drawable is
        // set instead of reading it at once.
        waitFor("picture", () -> picture.getDrawable() != null);
    }

    /**
     * After the click, 300 ms of main looper time lets posted runnables and short animations
     * finish before the caller checks visibilities or filters.
     */
    private void tap(int id) throws Exception {
        magic.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Assumes the image view holds a BitmapDrawable; any other drawable type makes the cast throw
     * a ClassCastException.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    /**
     * Opens a horizontal list by tapping its button. It then waits until the adapter is set and
     * more than two rows are laid out, so findViewHolderForAdapterPosition returns holders for the
     * early positions the tests click. items is the adapter size the screen must offer.
     */
    private RecyclerView strip(int tapId, int listId, int items) throws Exception {
        tap(tapId);
        RecyclerView strip = magic.findViewById(listId);
        waitFor("strip", () -> strip.getAdapter() != null && strip.getChildCount() > 2);
        assertEquals(items, strip.getAdapter().getItemCount());
        return strip;
    }

    /** The colour of COLOR after lookup table n, read from the table with the 8x8 tile rule. */
    private int lookedUp(int table) {
        // The drawable name is built at run time as lookup plus the table number, so lookedUp(1)
        // reads the resource named lookup1.
        Bitmap lookup = BitmapFactory.decodeResource(magic.getResources(),
                magic.getResources().getIdentifier("lookup" + table, "drawable", magic.getPackageName()));
        // Worked through COLOR: blue 255 gives tile 63, red 64 gives x = round(15.81) = 16 and
        // green 128 gives y = round(31.62) = 32. The pixel read is therefore at (7 * 64 + 16, 7 *
        // 64 + 32) = (464, 480).
        int tile = Math.round((COLOR & 0xff) * 63 / 255f);
        int x = Math.round((COLOR >> 16 & 0xff) * 63 / 255f);
        int y = Math.round((COLOR >> 8 & 0xff) * 63 / 255f);
        // Setting the alpha bits makes only the colour channels decide the comparison with the
        // opaque pixel read from the filtered picture.
        return lookup.getPixel(tile % 8 * 64 + x, tile / 8 * 64 + y) | 0xFF000000;
    }

    private void pick(RecyclerView strip, int position) throws Exception {
        // The old bitmap is kept so the wait can detect the switch by identity. Applying a filter
        // is therefore expected to install a new Bitmap object, not to change the old one in
        // place.
        Bitmap before = shown();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor("filter " + position, () -> shown() != before);
        // A further 100 ms lets the strip rebind its rows, so the selection marks read by marked
        // are current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A row counts as selected when its iv_selected child is VISIBLE. The row must be laid out,
     * otherwise the holder lookup returns null and this throws.
     */
    private boolean marked(RecyclerView strip, int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE;
    }

    /**
     * A missing filter counts as no change. Any non-null filter must be a ColorMatrixColorFilter,
     * or the cast throws.
     */
    private static boolean identity(ColorFilter filter) {
        if (filter == null) {
            return true;
        }
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        float[] values = matrix.getArray();
        float[] unit = new ColorMatrix().getArray();
        for (int i = 0; i < values.length; i++) {
            // The tolerance absorbs float rounding in matrices built from neutral bar positions,
            // which can differ from exact 1 and 0 by tiny amounts.
            if (Math.abs(values[i] - unit[i]) > 1e-4f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a three-event gesture straight to the view, with all events on the same y and 10 ms
     * apart: down at x1, one move at the midpoint, then up at x2. Each event is recycled right
     * after dispatch.
     */
    private static void drag(View view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0)};
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Brush stamps drawn in the frame as Save captures it. */
    private int stamps(RelativeLayout frame) {
        // Each "Bitmap at (" entry that follows a newline in the capture's description counts as
        // one stamp. Splitting with limit -1 keeps trailing empty pieces, so n occurrences always
        // give n + 1 pieces. The zero count checked before any stroke shows that the frame's other
        // drawing adds none.
        String drawn = shadowOf(ImageUtils.captureLayout(frame)).getDescription();
        return drawn.split("\nBitmap at \\(", -1).length - 1;
    }

    @Test
    public void filterStripAppliesLookupTables() throws Exception {
        openMagic();
        RecyclerView strip = strip(R.id.img_effect, R.id.effects_layout, 21);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.effects_hor).getVisibility());
        assertTrue(marked(strip, 0));

        pick(strip, 2);
        assertEquals(lookedUp(1), shown().getPixel(5, 5));
        assertTrue(marked(strip, 2));
        assertFalse(marked(strip, 0));

        pick(strip, 3);
        assertEquals("filters replace each other", lookedUp(2), shown().getPixel(5, 5));

        // Going back to position 0 restores the untouched colour. This shows that filters are
        // applied to the original picture rather than stacked on the last result.
        pick(strip, 0);
        assertEquals(COLOR, shown().getPixel(5, 5));
        assertTrue(marked(strip, 0));
        assertFalse(marked(strip, 3));
    }

    @Test
    public void adjustmentsFilterCancelAndApply() throws Exception {
        openMagic();
        tap(R.id.img_adj);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_adj).getVisibility());
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        View barLayout = magic.findViewById(R.id.ll_adjustSeekbar);
        int[] rows = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation,
                R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int row : rows) {
            tap(row);
            assertEquals(View.VISIBLE, barLayout.getVisibility());
            // 160 is away from the neutral position 100 that
            // neutralBarPositionsGiveIdentityFilters checks, so it must produce a non-identity
            // matrix.
            bar.setProgress(160);
            assertFalse(identity(picture.getColorFilter()));
            tap(R.id.img_cancel);
            assertTrue(identity(picture.getColorFilter()));
            assertEquals(View.GONE, barLayout.getVisibility());
        }

        // Temperature uses its own touch-driven bar. A down event near its right edge, halfway up,
        // must tint the picture.
        tap(R.id.ll_img_temp);
        View temp = magic.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        touch(temp, MotionEvent.ACTION_DOWN, temp.getWidth() - 2, temp.getHeight() / 2f);
        assertFalse(identity(picture.getColorFilter()));

        // Save must bake the filter into a new bitmap and then clear the view's filter.
        // Robolectric records filters instead of applying them, so the new bitmap's description is
        // searched for the ColorMatrixColorFilter draw.
        Bitmap before = shown();
        tap(R.id.img_saveEffect);
        assertNull(picture.getColorFilter());
        assertNotSame(before, shown());
        assertTrue("the adjusted drawing is kept", shadowOf(shown()).getDescription().contains("with ColorMatrixColorFilter"));
        assertEquals(View.GONE, barLayout.getVisibility());
    }

    @Test
    public void magicBrushPaintsUndoesClearsAndLocks() throws Exception {
        openMagic();
        // Opening the brush list hides the bottom menu. Brush 1 of 10 is then picked, and 600 ms
        // lets the brush panel finish setting up before any strokes.
        RecyclerView brushes = strip(R.id.img_magic_brush, R.id.brush_effects_layout, 10);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.GONE, magic.findViewById(R.id.bottom_menu).getVisibility());
        brushes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View overlay = magic.findViewById(R.id.brushoverlay);
        RelativeLayout frame = magic.findViewById(R.id.layout_main_frame);
        assertEquals(0, stamps(frame));

        // One stroke must add stamps and a second must add more. Undo removes only the last
        // stroke, bringing the count back to the first stroke's total, and delete clears every
        // stroke.
        drag(overlay, 20, 200, 20);
        int first = stamps(frame);
        assertTrue(first > 0);
        drag(overlay, 20, 100, 120);
        assertTrue(stamps(frame) > first);
        tap(R.id.layMagicBrushUndo);
        assertEquals(first, stamps(frame));
        drag(overlay, 20, 100, 120);
        tap(R.id.layMagicBrushDelete);
        assertEquals(0, stamps(frame));

        tap(R.id.layMagicBrushDone);
        assertEquals(View.GONE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());
        // After Done the overlay still receives the drag but must add nothing to the frame.
        drag(overlay, 20, 200, 20);
        assertEquals("drawing is locked after Done", 0, stamps(frame));
    }

    @Test
    public void neutralBarPositionsGiveIdentityFilters() throws Exception {
        // 100 is the neutral position for all five bars. Each bar is first moved to 30 so that
        // setting 100 is a real change; setting the current progress again would not notify the
        // listener, and the check would then depend on the bar's starting value.
        openMagic();
        tap(R.id.img_adj);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        int[] rows = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation,
                R.id.ll_img_exposure, R.id.ll_img_hue};
        for (int row : rows) {
            tap(row);
            bar.setProgress(30);
            bar.setProgress(100);
            ColorFilter neutral = picture.getColorFilter();
            assertTrue(neutral instanceof ColorMatrixColorFilter);
            assertTrue(identity(neutral));
        }
        // The shared bar is moved off neutral first, so the identity filter read after tapping
        // temperature must come from that tap and not from the last bar.
        bar.setProgress(30);
        tap(R.id.ll_img_temp);
        ColorFilter neutral = picture.getColorFilter();
        assertTrue(neutral instanceof ColorMatrixColorFilter);
        assertTrue("the colour bar's middle leaves the picture as it is", identity(neutral));
    }
}
