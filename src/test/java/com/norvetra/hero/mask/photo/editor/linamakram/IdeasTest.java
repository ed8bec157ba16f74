/*
 * Drives the idea pictures in Robolectric: the category dialog on the home screen, the paged
 * six-cell grid (ideaGrid) and the single-picture viewer (IdeaWall) with its navigation, pinch
 * zoom and save, set-as, share and delete buttons. Pictures come from the test server under
 * /idea/<category>/. Most checks read the URL of the Glide request attached to an ImageView, then
 * wait until that request completes and a drawable is shown. Save checks work on the app's picture
 * folder under AppConstants.externalAppPath and empty it first, so the single new file can be told
 * apart.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.IdeaWall;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.ideaGrid;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** Jobs 7-9: idea categories and grid, one idea picture, and its download / set as / share / delete. */
public class IdeasTest extends AppTest {
    /**
     * The six grid cells in display order: cell i of a page must show picture first + i.
     */
    private static final int[] CELLS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    @Test
    public void ideasButtonOpensCategoryGridOfSixWithPaging() throws Exception {
        SplashActivity home = open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.img_ideas).performClick();
        // The dialog appears only after the tap's work runs, so the test polls until the latest
        // dialog holds the love row.
        waitFor("category dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_love) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_love).performClick();
        // Choosing a category closes the dialog and passes the category name to the grid as
        // url_path.
        assertFalse(dialog.isShowing());
        Intent started = nextStarted();
        assertEquals(ideaGrid.class.getName(), started.getComponent().getClassName());
        assertEquals("love", started.getStringExtra("url_path"));

        ideaGrid grid = open(ideaGrid.class, started);
        // Pages step by six: the first page shows pictures 1-6, next shows 7-12, and previous
        // returns to 1-6.
        assertPage(grid, "love", 1);
        grid.findViewById(R.id.frm_next).performClick();
        assertPage(grid, "love", 7);
        grid.findViewById(R.id.frm_previous).performClick();
        assertPage(grid, "love", 1);
    }

    @Test
    public void gridCellOpensIdeaWallWithNextPreviousAndPinchZoom() throws Exception {
        ideaGrid grid = open(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", "hug"));
        grid.findViewById(R.id.frm_next).performClick();
        // After one next the page starts at 7, so the third cell is picture 9. imgposition carries
        // 9, and imgurl_name carries the URL prefix that url("hug", 9) completes with the number
        // and ".jpg".
        grid.findViewById(R.id.frmImage03).performClick();
        Intent started = nextStarted();
        assertEquals(IdeaWall.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("imgposition", 0));
        assertEquals(server.base() + "/idea/hug/1%20(", started.getStringExtra("imgurl_name"));

        IdeaWall wall = open(IdeaWall.class, started);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        waitShown(photo, url("hug", 9));
        wall.findViewById(R.id.img_next).performClick();
        waitShown(photo, url("hug", 10));
        // Two previous taps from 10 land on 8, one step per tap.
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.img_previous).performClick();
        waitShown(photo, url("hug", 8));

        float before = scale(photo);
        touch(photo, MotionEvent.ACTION_DOWN, 140, 200);
        // The fingers start 40 px apart (140 and 180) and spread to 120 px apart (100 and 220), so
        // the matrix scale must grow by 120 / 40 = 3. The second pointer's actions carry index 1
        // in their pointer-index bits.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 200, 180, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 100, 200, 220, 200);
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 220, 200);
        touch(photo, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(3f, scale(photo) / before, 0.01f);
        // Moving to another picture must bring the matrix back to its scale from before the pinch.
        wall.findViewById(R.id.img_next).performClick();
        waitShown(photo, url("hug", 9));
        assertEquals("the next picture starts unzoomed", before, scale(photo), 0.01f);
    }

    @Test
    public void ideaWallWrapsFromFirstPictureToCategoryLastAndBack() throws Exception {
        IdeaWall wall = wall("Hindi", R.id.frmImage01);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        // Previous on picture 1 wraps to Hindi's last picture, 60, and next from there wraps back
        // to 1.
        wall.findViewById(R.id.img_previous).performClick();
        waitShown(photo, url("Hindi", 60));
        wall.findViewById(R.id.img_next).performClick();
        waitShown(photo, url("Hindi", 1));
    }

    @Test
    public void ideaWallDownloadsSetsAsSharesAndDeletes() throws Exception {
        IdeaWall wall = wall("love", R.id.frmImage02);
        // The expected bytes are fetched straight from the server, so every saved file can be
        // compared byte for byte.
        byte[] picture = served("love", 2);

        File saved = download(wall, R.id.frmDownload);
        assertEquals(new File(AppConstants.externalAppPath, "Flash Hero Photo Editor"), saved.getParentFile());
        // The saved name ends with the two-digit picture number, here _02.jpg for picture 2.
        assertTrue(saved.getName().endsWith("_02.jpg"));
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // After a save the download button hides and delete shows; delete removes the file and
        // swaps the two back.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());

        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());

        saved = download(wall, R.id.frmSetAsWallpaper);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // After set-as the path recorded in MediaScanner.path must be the saved file, and a
        // chooser must offer an ATTACH_DATA intent for the file Uri.
        assertEquals(saved.getPath(), MediaScanner.path);
        Intent setAs = chosen(Intent.ACTION_ATTACH_DATA);
        assertEquals(Uri.fromFile(saved), setAs.getData());

        saved = download(wall, R.id.action_bar_icon_downloand);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // Sharing offers the saved file through a content Uri under the app's .provider authority,
        // ending in the file's name.
        Uri stream = chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertEquals(saved.getName(), stream.getLastPathSegment());
    }

    @Test
    public void nextPictureStartsNotDownloadedAndFailedDownloadSavesNothing() throws Exception {
        IdeaWall wall = wall("English", R.id.frmImage01);
        File saved = download(wall, R.id.frmDownload);
        wall.findViewById(R.id.img_next).performClick();
        // The next picture starts unsaved, so delete is hidden and tapping it must leave the
        // earlier file in place.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        wall.findViewById(R.id.frmdelete).performClick();
        assertTrue(saved.exists());

        // With the server stopped the download fails. Progress hides, the failure toast shows, the
        // download button stays, and the folder keeps only the earlier file.
        server.stop();
        wall.findViewById(R.id.frmDownload).performClick();
        waitFor("failed download", () -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(1, saved.getParentFile().listFiles().length);
    }

    @Test
    public void gridPagesEndOnEachCategoryLastPictureAndWrapAround() throws Exception {
        String[] categories = {"love", "English", "hug", "Hindi"};
        int[] counts = {90, 144, 144, 60};
        for (int c = 0; c < categories.length; c++) {
            ideaGrid grid = open(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", categories[c]));
            // Worked for love, 90 pictures: 90 / 6 = 15 pages, so 14 next taps reach the page
            // starting at 90 - 5 = 85. One more tap still shows 85-90, the tap after that wraps to
            // 1, and two previous taps from there are expected back at 85.
            for (int page = 1; page < counts[c] / 6; page++) {
                grid.findViewById(R.id.frm_next).performClick();
            }
            assertPage(grid, categories[c], counts[c] - 5);
            grid.findViewById(R.id.frm_next).performClick();
            assertPage(grid, categories[c], counts[c] - 5);
            grid.findViewById(R.id.frm_next).performClick();
            assertPage(grid, categories[c], 1);
            grid.findViewById(R.id.frm_previous).performClick();
            grid.findViewById(R.id.frm_previous).performClick();
            assertPage(grid, categories[c], counts[c] - 5);
        }
    }

    @Test
    public void offlineShowsConnectionMessageAndLoadsNothing() throws Exception {
        IdeaWall wall = wall("Hindi", R.id.frmImage04);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network info for mobile or Wi-Fi, the device has no network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        String offline = app.getString(R.string.connection_not_available);

        ideaGrid grid = open(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", "Hindi"));
        // Opened offline, the grid shows the connection dialog and starts no Glide request, so no
        // cell carries a request tag.
        assertEquals(offline, dialogMessage());
        for (int cell : CELLS) {
            assertNull(grid.findViewById(cell).getTag());
        }

        File folder = new File(AppConstants.externalAppPath, "Flash Hero Photo Editor");
        // The folder may not exist yet, in which case the count is 0. The offline download must
        // neither add a file nor reveal delete.
        int files = folder.exists() ? folder.list().length : 0;
        wall.findViewById(R.id.frmDownload).performClick();
        settle();
        assertEquals(offline, dialogMessage());
        assertEquals(files, folder.exists() ? folder.list().length : 0);
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String url(String category, int number) {
        // For example url("hug", 9) gives base + "/idea/hug/1%20(9).jpg", the form each cell and
        // the viewer are expected to load.
        return server.base() + "/idea/" + category + "/1%20(" + number + ").jpg";
    }

    /** Checks the URL Glide loads into the view and waits until its picture is shown. */
    private static void waitShown(ImageView view, String url) throws Exception {
        // The view's tag holds its Glide request. The request's model field, read by reflection,
        // is the URL being loaded and is compared before waiting for the load to finish.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        GenericRequest<?, ?, ?, ?> request = (GenericRequest<?, ?, ?, ?>) view.getTag();
        assertEquals(url, model.get(request));
        waitFor(url, () -> request.isComplete() && view.getDrawable() != null);
    }

    private void assertPage(Activity grid, String category, int first) throws Exception {
        // Checks that the six cells show pictures first to first + 5, in cell order.
        for (int i = 0; i < 6; i++) {
            waitShown(grid.findViewById(CELLS[i]), url(category, first + i));
        }
    }

    /** Opens the category grid as the home screen does and taps a cell of its first page. */
    private IdeaWall wall(String category, int cell) throws Exception {
        ideaGrid grid = open(ideaGrid.class, new Intent(app, ideaGrid.class).putExtra("url_path", category));
        grid.findViewById(cell).performClick();
        // The viewer is opened from the intent the tapped cell started; the wait ensures its
        // picture is drawn before any button is used.
        IdeaWall wall = open(IdeaWall.class, nextStarted());
        waitFor("picture", () -> ((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable() != null);
        return wall;
    }

    /** Taps a downloading button in an emptied app folder and returns the one file it saved. */
    private static File download(IdeaWall wall, int button) throws Exception {
        File folder = new File(AppConstants.externalAppPath, "Flash Hero Photo Editor");
        // listFiles returns null when the folder does not exist yet, which the loop allows. Old
        // files are deleted so that exactly one file must appear after the tap.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        wall.findViewById(button).performClick();
        // Progress must show right after the tap and hide when the save ends.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.progress00).getVisibility());
        waitFor("download", () -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    private byte[] served(String category, int number) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url(category, number)).openStream()) {
            byte[] buffer = new byte[4096];
            // Reads the stream in 4 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** The chooser the app started, and the intent it offers, which must have the given action. */
    private Intent chosen(String action) throws Exception {
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT is the intent offered to the chosen app; its action is
        // checked before it is returned.
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        return offered;
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        // The image matrix has nine values. MSCALE_X is the horizontal scale, which the pinch test
        // compares as a ratio.
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Dispatches a touch with one pointer per x, y pair. */
}
