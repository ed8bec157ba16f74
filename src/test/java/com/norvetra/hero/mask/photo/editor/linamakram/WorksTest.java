/*
 * Exercises the My Works grid and the full-screen viewer on pictures written to the app's folder
 * under Pictures. saved() gives each file a distinct opaque colour and a date one minute after the
 * previous one. Assertions can therefore tell pictures apart by their first pixel, and the
 * newest-first order is known in advance. Each test starts activities from intents read off the
 * shadows and calls settle() after clicks. Where a picture only appears later, the test polls with
 * waitFor. Deletion, the wallpaper and share intents, and the paging rules are all checked against
 * the list that saved() returns.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.ImageViewsActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MyWorksActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model.PhotoItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorksTest extends AppTest {
    /**
     * Serves as both the directory name and the prefix of every saved file name; the paging test
     * shows that files without this prefix are not listed.
     */
    private static final String FOLDER = "Flash Hero Photo Editor";

    /** n saved pictures in the app folder, oldest first (index i has colour 0xFF0000(10+i)). */
    private static List<File> saved(int n) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        dir.mkdirs();
        // Everything already in the folder is deleted first, so each call leaves exactly n
        // pictures from this run.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // System.nanoTime() keeps names distinct between calls within one test, so a path from an
        // earlier fixture never returns. The name also starts with the folder name.
        String run = FOLDER + "/" + FOLDER + "_" + System.nanoTime() + "_";
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Colour 0xFF000010 + i: with 11 files, index 10 is 0xFF00001A, which the grid must
            // show first.
            File f = userPicture(run + i + ".png", 40, 30, 0xFF000010 + i);
            // Dates step by one minute from a fixed base, so index n-1 is the newest.
            // setLastModified reports a failure as false, hence the assert.
            assertTrue(f.setLastModified(1500000000000L + i * 60000L));
            files.add(f);
        }
        return files;
    }

    /**
     * Reads the PhotoItem tag that the grid put on a cell; null means the cell is empty.
     */
    private static String slot(Activity a, int id) {
        PhotoItem item = (PhotoItem) a.findViewById(id).getTag();
        return item == null ? null : item.path;
    }

    /**
     * Returns the first pixel of the shown bitmap, or 0 when there is none yet. All test colours
     * are opaque and so never equal 0, which means waitFor keeps polling until the picture
     * arrives.
     */
    private static int colour(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    /** Taps a cell; the viewer intent the grid started (request 555). */
    private Intent tapCell(MyWorksActivity works, int cell) {
        // Besides the request for result 555, the same intent must also be the next started one.
        // filterEquals compares action, data, type, class and categories, but not extras.
        works.findViewById(cell).performClick();
        ShadowActivity.IntentForResult started = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(555, started.requestCode);
        assertTrue(started.intent.filterEquals(nextStarted()));
        return started.intent;
    }

    @Test
    public void myWorksGridShowsNinePerPageNewestFirst() throws Exception {
        List<File> files = saved(11);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity home = open(SplashActivity.class, launch);
        home.findViewById(R.id.imgSavedPhoto).performClick();
        Intent intent = nextStarted();
        assertEquals(MyWorksActivity.class.getName(), intent.getComponent().getClassName());
        MyWorksActivity works = open(MyWorksActivity.class, intent);
        settle();

        // With 11 pictures shown newest first, nine per page, page 1 runs from index 10 in image01
        // down to index 2 in image09.
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(files.get(10).getPath(), slot(works, R.id.image01));
        assertEquals(files.get(2).getPath(), slot(works, R.id.image09));
        final ImageView first = works.findViewById(R.id.image01);
        waitFor("newest picture in the first cell", () -> colour(first) == 0xFF00001A);

        // Page 2 holds only the two oldest pictures, index 1 then index 0, and leaves image03
        // empty.
        click(works, R.id.frm_next);
        assertEquals(files.get(1).getPath(), slot(works, R.id.image01));
        assertEquals(files.get(0).getPath(), slot(works, R.id.image02));
        assertNull(slot(works, R.id.image03));
        waitFor("second page", () -> colour(first) == 0xFF000011);

        click(works, R.id.frm_previous);
        assertEquals(files.get(10).getPath(), slot(works, R.id.image01));
    }

    @Test
    public void cellOpensViewerWithNextPreviousAndZoom() throws Exception {
        List<File> files = saved(3);
        MyWorksActivity works = open(MyWorksActivity.class, new Intent(app, MyWorksActivity.class));
        settle();
        // image02 holds the second newest picture, files.get(1). The viewer therefore gets the
        // zero-based start index "1" and the total as strings, plus the item as JSON under
        // FrameCategory.
        Intent started = tapCell(works, R.id.image02);
        assertEquals(ImageViewsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("start"));
        assertEquals("3", started.getStringExtra("total"));
        assertEquals(files.get(1).getPath(), new Gson().fromJson(started.getStringExtra("FrameCategory"), PhotoItem.class).path);

        ImageViewsActivity viewer = open(ImageViewsActivity.class, started);
        final ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitFor("tapped picture", () -> colour(photo) == 0xFF000011);
        // Next moves to older pictures: from newest-first index 1 to index 2, which is
        // files.get(0) (0xFF000010). Two previous steps then reach index 0, the newest.
        viewer.findViewById(R.id.frm_next).performClick();
        waitFor("next (older) picture", () -> colour(photo) == 0xFF000010);
        viewer.findViewById(R.id.frm_previous).performClick();
        viewer.findViewById(R.id.frm_previous).performClick();
        waitFor("previous (newest) picture", () -> colour(photo) == 0xFF000012);
        settle();

        // The fingers start 40 px apart and end 120 px apart, a threefold spread, so the scale
        // must more than double.
        float before = scale(photo.getImageMatrix());
        pinch(photo, 40, 120);
        assertTrue("pinch zooms in", scale(photo.getImageMatrix()) > before * 2);

        // started with the index alone, the viewer shows that picture once the list is read
        ImageViewsActivity byIndex = open(ImageViewsActivity.class, new Intent(app, ImageViewsActivity.class).putExtra("start", "2").putExtra("total", "3"));
        final ImageView indexed = byIndex.findViewById(R.id.imgFullPhoto);
        waitFor("picture at the start index", () -> colour(indexed) == 0xFF000010);
    }

    @Test
    public void deleteWallpaperAndShareTheSavedPicture() throws Exception {
        List<File> files = saved(3);
        MyWorksActivity works = open(MyWorksActivity.class, new Intent(app, MyWorksActivity.class));
        settle();
        // Cell image01 opens the newest picture, files.get(2) (0xFF000012).
        ImageViewsActivity viewer = open(ImageViewsActivity.class, tapCell(works, R.id.image01));
        final ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitFor("newest picture", () -> colour(photo) == 0xFF000012);
        // When the viewer is opened from My Works, the download slot shows a delete icon and
        // frmDownload deletes the current file.
        ImageView deleteIcon = viewer.findViewById(R.id.imgDownload);
        assertEquals(R.drawable.ic_delete, shadowOf(deleteIcon.getDrawable()).getCreatedFromResId());

        // Deleting the newest picture leaves files.get(1) in view, and the wallpaper and share
        // intents below must refer to that file.
        click(viewer, R.id.frmDownload);
        assertFalse(files.get(2).exists());
        waitFor("the picture that moved into place", () -> colour(photo) == 0xFF000011);

        click(viewer, R.id.frmSetAsWallpaper);
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(files.get(1).getPath(), setAs.getData().getPath());

        // A package named com.whatsapp is installed in the shadow package manager before sharing;
        // the second share then expects the WhatsApp entry to be visible.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        // The generic entry wraps an ACTION_SEND, with the file as EXTRA_STREAM, in a chooser.
        dialog.findViewById(R.id.share_other).performClick();
        chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(files.get(1).getName(), stream.getLastPathSegment());

        click(viewer, R.id.frmShare);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_whatup).getVisibility());
        // The WhatsApp entry sends straight to that package, without a chooser.
        dialog.findViewById(R.id.share_whatup).performClick();
        send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Two more deletes follow. The first leaves files.get(0) and keeps the viewer open; the
        // second empties the list, and the viewer finishes.
        click(viewer, R.id.frmDownload);
        waitFor("last picture", () -> colour(photo) == 0xFF000010);
        assertFalse(viewer.isFinishing());
        click(viewer, R.id.frmDownload);
        assertFalse(files.get(0).exists());
        assertTrue("leaves when none is left", viewer.isFinishing());
    }

    @Test
    public void myWorksPagingRules() throws Exception {
        // 18 pictures: two full pages, next on the last full page stays put; previous on page 1 stays.
        List<File> files = saved(18);
        // other.png has the newest date of all, so if it were listed it would sit in image01.
        userPicture(FOLDER + "/other.png", 4, 4, 0xFF000000).setLastModified(1600000000000L);
        MyWorksActivity works = open(MyWorksActivity.class, new Intent(app, MyWorksActivity.class));
        settle();
        assertEquals("only files named after the folder are listed", files.get(17).getPath(), slot(works, R.id.image01));
        click(works, R.id.frm_previous);
        assertEquals(files.get(17).getPath(), slot(works, R.id.image01));
        click(works, R.id.frm_next);
        // Page 2 runs from index 8 in image01 down to index 0 in image09, so nothing remains for a
        // third page.
        assertEquals(files.get(8).getPath(), slot(works, R.id.image01));
        assertEquals(files.get(0).getPath(), slot(works, R.id.image09));
        click(works, R.id.frm_next);
        assertEquals(files.get(8).getPath(), slot(works, R.id.image01));

        // 10 pictures, on the one-picture last page: that picture is deleted in the viewer, and the
        // return (555) goes back to the first page.
        files = saved(10);
        works = open(MyWorksActivity.class, new Intent(app, MyWorksActivity.class));
        settle();
        click(works, R.id.frm_next);
        // With 10 pictures, page 2 holds only index 0.
        assertEquals(files.get(0).getPath(), slot(works, R.id.image01));
        assertNull(slot(works, R.id.image02));
        click(works, R.id.frm_next);
        assertEquals(files.get(0).getPath(), slot(works, R.id.image01));
        Intent viewer = tapCell(works, R.id.image01);
        // The file is removed on disk, and the shadow then delivers the viewer's cancelled result.
        // The grid reloads page 1, indices 9 down to 1.
        assertTrue(files.get(0).delete());
        shadowOf(works).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(files.get(9).getPath(), slot(works, R.id.image01));
        assertEquals(files.get(1).getPath(), slot(works, R.id.image09));

        // Empty folder: the no-media text, no cell opens anything.
        saved(0);
        works = open(MyWorksActivity.class, new Intent(app, MyWorksActivity.class));
        settle();
        assertEquals(View.VISIBLE, works.findViewById(R.id.imgNoMedia).getVisibility());
        click(works, R.id.frm_next);
        works.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(works).getNextStartedActivityForResult());
    }

    /**
     * Only the horizontal scale entry of the image matrix is read.
     */
    private static float scale(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * Puts two fingers on the horizontal line through the centre and spreads them from the first
     * distance to the second. For POINTER_DOWN and POINTER_UP, the second pointer's index 1 is
     * shifted into the action bits. For 40 to 120, the fingers move from cx-20 and cx+20 to cx-60
     * and cx+60.
     */
    private static void pinch(View v, float from, float to) {
        float cx = v.getWidth() / 2f;
        float cy = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from / 2, cy, cx + from / 2, cy);
        touch(v, MotionEvent.ACTION_MOVE, cx - to / 2, cy, cx + to / 2, cy);
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to / 2, cy, cx + to / 2, cy);
        touch(v, MotionEvent.ACTION_UP, cx - to / 2, cy);
    }

}
