/*
 * Exercises MagicActivity's exchanges with other screens: the text and sticker pickers, gallery
 * pick and crop, stickers on the canvas, saving to the share screen, the back dialog, and settings
 * that arrive by local broadcast. Each test opens MagicActivity on a picture file and captures the
 * intent it starts for a result. It then opens or stands in for the receiving screen and feeds the
 * result back with receiveResult, so both sides of each exchange are checked. Small helpers read
 * the shown bitmap and the background's horizontal image translation.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.CropActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MagicActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SharePhoto;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.StickerActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.StikerEdit;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.TextActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MagicTest extends AppTest {

    /** MagicActivity as CropActivity starts it, once its picture is shown. */
    private MagicActivity magic(File picture) throws Exception {
        // The picture goes in the image_uri extra as a plain absolute file path, not as a URI
        // string.
        Intent intent = new Intent(app, MagicActivity.class).putExtra("image_uri", picture.getAbsolutePath());
        MagicActivity magic = open(MagicActivity.class, intent);
        ImageView background = magic.findViewById(R.id.img_main_background);
        // The wait is for a BitmapDrawable specifically because shown casts the drawable to that
        // type.
        waitFor("picture", () -> background.getDrawable() instanceof BitmapDrawable);
        return magic;
    }

    /** The screen the activity started for a result, checked against its request code. */
    private static Intent startedFor(Activity activity, int requestCode) {
        // Takes and consumes the next started-for-result intent, so consecutive calls see the
        // screens in the order they were started. A wrong request code fails here before any
        // extras are checked.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for " + requestCode, started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    private static Bitmap shown(MagicActivity magic) {
        return ((BitmapDrawable) ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable()).getBitmap();
    }

    private static void drag(View view, float dx) {
        // A horizontal drag of dx from (10, 10), delegating to the inherited five-argument drag
        // with the same y at both ends.
        drag(view, 10, 10, 10 + dx, 10);
    }

    private static float transX(ImageView view) {
        // The image matrix holds the pan, so its horizontal translation shows whether a drag moved
        // the picture.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void textBecomesStickerOnCanvas() throws Exception {
        MagicActivity magic = magic(userPicture("text.png", 200, 300, 0xff336699));
        magic.findViewById(R.id.img_textplus).performClick();
        // The text screen is started for a result with request code 444.
        Intent toText = startedFor(magic, 444);
        assertEquals(TextActivity.class.getName(), toText.getComponent().getClassName());

        // An empty text must be refused with a toast while the screen stays open. A fresh
        // TextActivity is then opened from the same intent for the real entry.
        TextActivity empty = open(TextActivity.class, toText);
        empty.findViewById(R.id.btnDone).performClick();
        settle();
        assertEquals("Please enter a text", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        TextActivity text = open(TextActivity.class, toText);
        ((EditText) text.findViewById(R.id.edtText)).setText("Hero");
        GridView fonts = text.findViewById(R.id.gridFont);
        // Picks the second font and the third colour by item click. The child views passed in must
        // already exist, so the grids have to be laid out by this point.
        fonts.performItemClick(fonts.getChildAt(1), 1, fonts.getItemIdAtPosition(1));
        GridView colors = text.findViewById(R.id.gridColor);
        colors.performItemClick(colors.getChildAt(2), 2, colors.getItemIdAtPosition(2));
        text.findViewById(R.id.btnDone).performClick();
        waitFor("text saved", text::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        assertNotNull(png);
        // Alpha 0 in the top-left pixel shows the text is rendered on a transparent background
        // rather than on a filled one.
        assertEquals(0, png.getPixel(0, 0) >>> 24);

        // Handing the result back must add exactly one StickerView to the canvas.
        shadowOf(magic).receiveResult(toText, Activity.RESULT_OK, result);
        RelativeLayout canvas = magic.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void emojiStickerComesBackThroughStickerEdit() throws Exception {
        MagicActivity magic = magic(userPicture("emoji.png", 200, 300, 0xff336699));
        magic.findViewById(R.id.img_emoji).performClick();
        // The sticker picker uses request code 333.
        Intent toStickers = startedFor(magic, 333);
        StickerActivity stickers = open(StickerActivity.class, toStickers);
        int[] slots = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
                R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};
        // Counts the twelve slots whose tag holds a sticker name; empty slots on a short page have
        // no tag.
        java.util.function.IntSupplier filled = () -> {
            int n = 0;
            for (int id : slots) {
                n += stickers.findViewById(id).getTag() != null ? 1 : 0;
            }
            return n;
        };
        waitFor("places tab", () -> filled.getAsInt() == 3);
        View next = stickers.findViewById(R.id.frm_next);
        View previous = stickers.findViewById(R.id.frm_previous);
        // Paging past a tab's last page moves to the next tab, and paging back from page 0 moves
        // to the previous tab's last page. The expected counts 5, 12, 2, 12 and 4 trace this path:
        // objects, the first smiley page, the second smiley page, back to the first, and then
        // nature's last page.
        next.performClick();
        assertEquals("next on the last page opens objects", 5, filled.getAsInt());
        stickers.findViewById(R.id.frm_smiley_emoji).performClick();
        assertEquals(12, filled.getAsInt());
        next.performClick();
        assertEquals(2, filled.getAsInt());
        previous.performClick();
        assertEquals(12, filled.getAsInt());
        previous.performClick();
        assertEquals("previous on page 0 opens nature at its last page", 4, filled.getAsInt());
        String name = (String) stickers.findViewById(R.id.image01).getTag();
        assertTrue(name, name.startsWith("na"));

        // Clicking a slot passes the asset path to StikerEdit with FLAG_ACTIVITY_FORWARD_RESULT
        // and finishes the picker, so StikerEdit answers MagicActivity directly. The test
        // therefore sets the calling activity by hand before setup.
        stickers.findViewById(R.id.image01).performClick();
        Intent toEdit = shadowOf(stickers).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), toEdit.getComponent().getClassName());
        assertEquals("/android_asset/emoji/nature/" + name, toEdit.getStringExtra("sticker_path"));
        assertTrue((toEdit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(stickers.isFinishing());

        ActivityController<StikerEdit> controller = Robolectric.buildActivity(StikerEdit.class, toEdit);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, MagicActivity.class));
        StikerEdit edit = controller.setup().get();
        ImageView preview = edit.findViewById(R.id.img_stiker);
        waitFor("sticker loaded", () -> preview.getDrawable() instanceof BitmapDrawable);
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor("sticker saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertTrue(new File(result.getStringExtra("sticker_path")).isFile());
        // No broadcast sent along the way may carry the action ACTION_DASH.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("ACTION_DASH", sent.getAction());
        }

        // The forwarded result is delivered against the intent MagicActivity originally started
        // for the picker, just as forwarding would return it.
        shadowOf(magic).receiveResult(toStickers, Activity.RESULT_OK, result);
        RelativeLayout canvas = magic.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void replacedPictureIsCroppedAndReloaded() throws Exception {
        MagicActivity magic = magic(userPicture("first.png", 200, 300, 0xff336699));
        // The picked file differs in size from the first picture, so waiting for 240 by 160 proves
        // the shown bitmap was replaced. The gallery request uses code 292.
        File picked = userPicture("picked.png", 240, 160, 0xff996633);
        magic.findViewById(R.id.img_add_photo).performClick();
        Intent gallery = startedFor(magic, 292);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(magic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("picked picture", () -> shown(magic).getWidth() == 240 && shown(magic).getHeight() == 160);

        magic.findViewById(R.id.img_crop).performClick();
        // Crop is started with code 393 on the file now shown, and its result comes back in the
        // cropp_path extra. Only the 2:1 ratio of the 100 by 50 file is required, not its exact
        // size.
        Intent crop = startedFor(magic, 393);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra("image_uri"));
        File cropped = userPicture("cropped.png", 100, 50, 0xff996633);
        shadowOf(magic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropp_path", cropped.getAbsolutePath()));
        waitFor("cropped picture", () -> shown(magic).getWidth() == 2 * shown(magic).getHeight());
    }

    @Test
    public void removeAllStickersAndLockBackground() throws Exception {
        File picture = userPicture("lock.png", 200, 300, 0xff336699);
        MagicActivity magic = magic(picture);
        // The same text_path result is delivered twice, which gives two stickers, with the second
        // one on top at index 1.
        Intent text = new Intent().putExtra("text_path", userPicture("sticker.png", 40, 40, 0xffff0000).getAbsolutePath());
        for (int i = 0; i < 2; i++) {
            magic.findViewById(R.id.img_textplus).performClick();
            shadowOf(magic).receiveResult(startedFor(magic, 444), Activity.RESULT_OK, text);
        }
        RelativeLayout canvas = magic.findViewById(R.id.canvasView);
        assertEquals(2, canvas.getChildCount());
        waitFor("stickers laid out", () -> canvas.getChildAt(1).getWidth() > 0);
        View top = canvas.getChildAt(1);
        float[] at = corners(top);
        // Averaging the first and third points of the corner array gives the sticker's centre,
        // where the drag starts so it grabs that sticker.
        float cx = (at[0] + at[4]) / 2, cy = (at[1] + at[5]) / 2;
        drag(canvas, cx, cy, cx + 30, cy + 15);
        assertEquals("the touched sticker follows the drag", at[0] + 30, corners(top)[0], 0.5f);
        assertEquals(at[1] + 15, corners(top)[1], 0.5f);
        // A zero-length drag on the sticker's first corner acts as a tap on its delete handle and
        // removes only that sticker.
        drag(canvas, corners(top)[0], corners(top)[1], corners(top)[0], corners(top)[1]);
        assertEquals("the delete handle removes it", 1, canvas.getChildCount());
        assertTrue(canvas.indexOfChild(top) < 0);
        // Remove-all then clears the one that remains.
        magic.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, canvas.getChildCount());

        ImageView background = magic.findViewById(R.id.img_main_background);
        // The background starts locked, so a drag leaves its translation unchanged. The first lock
        // click unlocks it and a drag then pans it by 50; the second click locks it again, so the
        // third drag changes nothing.
        float start = transX(background);
        drag(background, 50);
        assertEquals("locked at start", start, transX(background), 0.01f);
        View lock = magic.findViewById(R.id.img_lock);
        lock.performClick();
        drag(background, 50);
        assertEquals("unlocked picture follows the drag", start + 50, transX(background), 0.01f);
        lock.performClick();
        drag(background, 50);
        assertEquals("locked again", start + 50, transX(background), 0.01f);
    }

    @Test
    public void saveOpensShareAndBackOffersSaveOrDiscard() throws Exception {
        MagicActivity magic = magic(userPicture("save.png", 200, 300, 0xff336699));
        // Save writes a file directly under the app's folder in public Pictures, finishes the
        // activity and starts SharePhoto with that path in image_uri.
        magic.findViewById(R.id.img_save).performClick();
        waitFor("saved", magic::isFinishing);
        Intent share = nextStarted();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Flash Hero Photo Editor");
        assertEquals(folder, saved.getParentFile());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        assertFalse(open(SharePhoto.class, share).isFinishing());

        // Back on a fresh screen must show a dialog and keep the activity open. The dialog's
        // negative button discards the picture and finishes the screen.
        MagicActivity again = magic(userPicture("back.png", 200, 300, 0xff336699));
        again.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(again.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void remoteSettingsSetAdFreeAndServiceState() throws Exception {
        MagicActivity magic = magic(userPicture("remote.png", 200, 300, 0xff336699));
        String pkg = app.getPackageName();
        // Settings arrive as JSON in an extra on a local broadcast, and both the action and the
        // extra name start with the package name. Status 1 with adFree 1 must disable ads and
        // leave the service available. With updateInfo present, the update dialog shows
        // app_update_msg.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA",
                "{\"status\":1,\"adFree\":1,\"updateInfo\":{\"updateType\":1,\"versionCode\":999,\"message\":\"\"}}"));
        settle();
        assertTrue(ImageUtils.isAdsDisabled(app));
        assertFalse(ImageUtils.isServiceUnavailable(app));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(magic.getString(R.string.app_update_msg), ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        // Status 3 on its own marks the service unavailable and shows the no-service message in a
        // new dialog.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA",
                "{\"status\":3}"));
        settle();
        assertTrue(ImageUtils.isServiceUnavailable(app));
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(magic.getString(R.string.no_service_available), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }
}
