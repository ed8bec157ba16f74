package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.isseiaoki.simplecropview.CropImageView;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.CropActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MagicActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.StikerEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 19 (sticker recolour) and 20 (crop), with the crop ratio rule and a crop started without a picture. */
public class ColourAndCropTest extends AppTest {
    private static final int W = 240, H = 150;

    @Test
    public void stickerRecolourSavesAndHandsBack() throws Exception {
        Intent start = new Intent(app, StikerEdit.class).putExtra("sticker_path", "/android_asset/emoji1/e1.png");
        StikerEdit edit = open(StikerEdit.class, start);
        ImageView sticker = edit.findViewById(R.id.img_stiker);
        waitFor("the sticker", () -> sticker.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = shown(sticker);
        int[] swatches = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10, R.id.img_default};
        int[] marks = {R.id.c1_r, R.id.c2_r, R.id.c3_r, R.id.c4_r, R.id.c5_r, R.id.c6_r, R.id.c7_r, R.id.c8_r, R.id.c9_r, R.id.c10_r, R.id.img_default_r};
        for (int i = 0; i < swatches.length; i++) {
            edit.findViewById(swatches[i]).performClick();
            shown = tinted(sticker, shown);
            for (int j = 0; j < marks.length; j++) {
                assertEquals("mark " + j + " after swatch " + i, i == j ? View.VISIBLE : View.GONE, edit.findViewById(marks[j]).getVisibility());
            }
        }

        edit.findViewById(R.id.img_color_pk).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown = tinted(sticker, shown);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.img_default_r).getVisibility());

        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
        assertNotSame(shown, shown(sticker));
        assertNull(sticker.getColorFilter());
        ((SeekBar) edit.findViewById(R.id.seekbar_adjust_color)).setProgress(150);
        assertTrue(sticker.getColorFilter() instanceof ColorMatrixColorFilter);

        edit.findViewById(R.id.btn_ok).performClick();
        waitFor("ACTION_DASH", () -> lastBroadcast("ACTION_DASH") != null);
        assertEquals("FINISH", lastBroadcast("ACTION_LIST").getStringExtra("FINISHLIST"));
        Bitmap saved = BitmapFactory.decodeFile(lastBroadcast("ACTION_DASH").getStringExtra("sticker_path"));
        assertEquals(sticker.getWidth(), saved.getWidth());
        assertEquals(sticker.getHeight(), saved.getHeight());
        assertTrue(edit.isFinishing());

        StikerEdit asked = asked(StikerEdit.class, start);
        ImageView askedSticker = asked.findViewById(R.id.img_stiker);
        waitFor("the sticker", () -> askedSticker.getDrawable() instanceof BitmapDrawable);
        asked.findViewById(R.id.btn_ok).performClick();
        waitFor("the result", asked::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(shadowOf(asked).getResultIntent().getStringExtra("sticker_path")));

        // a sticker that never loads: OK saves nothing and says so
        StikerEdit unloaded = open(StikerEdit.class, new Intent(app, StikerEdit.class).putExtra("sticker_path", "/android_asset/emoji1/none.png"));
        unloaded.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(app.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertFalse(unloaded.isFinishing());
    }

    @Test
    public void cropSavesTheChosenRatioAndOpensTheEffectsEditor() throws Exception {
        Intent start = new Intent(app, CropActivity.class).putExtra("image_uri", regions().getAbsolutePath());
        CropActivity crop = open(CropActivity.class, start);
        loaded(crop);
        crop.findViewById(R.id.crop_169_btn).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        Intent[] next = new Intent[1];
        waitFor("MagicActivity", () -> (next[0] = nextStarted()) != null);
        assertEquals(MagicActivity.class.getName(), next[0].getComponent().getClassName());
        frame(BitmapFactory.decodeFile(next[0].getStringExtra("image_uri")), 16f / 9);
        waitFor("the crop screen to close", crop::isFinishing);
        settle();
        assertTrue("no saved picture is taken out of the gallery", shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());

        CropActivity asked = asked(CropActivity.class, start);
        loaded(asked);
        asked.findViewById(R.id.crop_34_btn).performClick();
        asked.findViewById(R.id.btn_done).performClick();
        waitFor("the result", asked::isFinishing);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        frame(BitmapFactory.decodeFile(shadowOf(asked).getResultIntent().getStringExtra("cropp_path")), 3f / 4);
        assertNull(nextStarted());
    }

    @Test
    public void eachCropModeFramesTheLargestCentredPartOfItsRatio() throws Exception {
        CropActivity crop = open(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", regions().getAbsolutePath()));
        CropImageView view = loaded(crop);
        frame(view.getCroppedBitmap(), 1f);
        int[] buttons = {R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        float[] ratios = {0, 1f, 4f / 3, 16f / 9, 3f / 4, 9f / 16};
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            frame(view.getCroppedBitmap(), ratios[i]);
        }
    }

    @Test
    public void cropFailuresTellAndOpenNothing() throws Exception {
        CropActivity none = open(CropActivity.class, new Intent(app, CropActivity.class));
        assertTrue(none.isFinishing());
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());

        File gone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.png");
        ShadowToast.reset();
        CropActivity missing = open(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", gone.getPath()));
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertEquals("no spinner left", 1, ((ViewGroup) missing.findViewById(android.R.id.content)).getChildCount());
        missing.findViewById(R.id.btn_done).performClick();
        waitFor("the crop screen to close", missing::isFinishing);
        settle();
        assertNull(nextStarted());
        assertFalse(gone.exists());

        // the app folder cannot be made (a file stands in its place): the crop is not handed on, and the user is told
        assertTrue(new File(gone.getParentFile(), "Flash Hero Photo Editor").createNewFile());
        CropActivity crop = open(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_uri", regions().getAbsolutePath()));
        loaded(crop);
        crop.findViewById(R.id.btn_done).performClick();
        waitFor("the crop screen to close", crop::isFinishing);
        settle();
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A new picture of the sticker drawn through a colour filter (legacy graphics keep no filtered pixels). */
    private static Bitmap tinted(ImageView view, Bitmap before) {
        Bitmap now = shown(view);
        assertNotSame(before, now);
        assertEquals(before.getWidth(), now.getWidth());
        assertTrue(shadowOf(now).getDescription().endsWith("with PorterDuffColorFilter"));
        return now;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** The screen started for a result by MagicActivity. */
    private <T extends Activity> T asked(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, MagicActivity.class));
        return controller.setup().get();
    }

    private static CropImageView loaded(CropActivity crop) throws Exception {
        CropImageView view = crop.findViewById(R.id.cropimageview);
        waitFor("the picture in the crop view", () -> view.getDrawable() != null);
        return view;
    }

    /** A W x H picture whose every pixel tells its place: red = x, green = y. */
    private static File regions() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "regions.png");
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(i % W, i / W, 64);
        }
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, W, 0, 0, W, H);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The crop is the largest centred frame of the ratio (0 = the whole picture), made of the source's pixels. */
    private static void frame(Bitmap crop, float ratio) {
        float w = ratio == 0 ? W : Math.min(W, H * ratio);
        float h = ratio == 0 ? H : Math.min(H, W / ratio);
        String what = "ratio " + ratio;
        assertEquals(what, w, crop.getWidth(), 1);
        assertEquals(what, h, crop.getHeight(), 1);
        int first = crop.getPixel(0, 0), last = crop.getPixel(crop.getWidth() - 1, crop.getHeight() - 1);
        assertEquals(what, (W - w) / 2, Color.red(first), 1);
        assertEquals(what, (H - h) / 2, Color.green(first), 1);
        assertEquals(what, Color.red(first) + crop.getWidth() - 1, Color.red(last));
        assertEquals(what, Color.green(first) + crop.getHeight() - 1, Color.green(last));
        assertEquals(64, Color.blue(last));
    }
}
