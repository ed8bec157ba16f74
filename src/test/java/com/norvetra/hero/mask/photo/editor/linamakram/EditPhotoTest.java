package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.CropActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.Edit_photo;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.StickerList;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.StikerEdit;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class EditPhotoTest extends AppTest {
    private static final int RED = 0xFFFF0000;

    private Edit_photo editor() throws Exception {
        File picture = userPicture("face.png", 300, 200, RED);
        Edit_photo editor = open(Edit_photo.class, new Intent(app, Edit_photo.class).putExtra("image_uri", picture.getAbsolutePath()));
        ImageView main = editor.findViewById(R.id.img_main);
        waitFor("the picture", () -> main.getDrawable() != null && main.getWidth() > 0);
        return editor;
    }

    private static ViewGroup canvas(Edit_photo editor) {
        return editor.findViewById(R.id.canvasView);
    }

    /** Two fingers: first at (x0,y0) stays, second goes down at (x1,y1) and moves to (x2,y2). */
    private static void pinch(View view, float x0, float y0, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x0, y0, x2, y2);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x0, y0);
    }

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    private static View firstCell(RecyclerView list) throws Exception {
        waitFor("sticker cells", () -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Runs StikerEdit with the intent the app started and presses OK. */
    private void finishSticker(Intent stickerEdit) throws Exception {
        StikerEdit edit = open(StikerEdit.class, stickerEdit);
        ImageView preview = edit.findViewById(R.id.img_stiker);
        waitFor("the sticker preview", () -> preview.getDrawable() != null);
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor("StikerEdit to save", edit::isFinishing);
    }

    @Test
    public void openPhotoMovesAndZoomsOnlyWhenUnlocked() throws Exception {
        Edit_photo editor = editor();
        ImageView main = editor.findViewById(R.id.img_main);
        float[] start = values(main.getImageMatrix());

        drag(main, 50, 50, 80, 70);
        assertEquals("locked at start", start[Matrix.MTRANS_X], values(main.getImageMatrix())[Matrix.MTRANS_X], 0.01f);

        editor.findViewById(R.id.img_lock).performClick();
        drag(main, 50, 50, 80, 70);
        float[] moved = values(main.getImageMatrix());
        assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.5f);
        assertEquals(start[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.5f);
        pinch(main, 50, 50, 90, 50, 130, 50);
        assertEquals(moved[Matrix.MSCALE_X] * 2, values(main.getImageMatrix())[Matrix.MSCALE_X], 0.01f);

        editor.findViewById(R.id.img_lock).performClick();
        float[] before = values(main.getImageMatrix());
        drag(main, 50, 50, 120, 90);
        assertEquals("locked again", before[Matrix.MTRANS_X], values(main.getImageMatrix())[Matrix.MTRANS_X], 0.01f);

        Edit_photo noPicture = open(Edit_photo.class, new Intent(app, Edit_photo.class));
        assertTrue("no image_uri closes the editor", noPicture.isFinishing());
    }

    @Test
    public void emojiStickerLandsOnCanvas() throws Exception {
        Edit_photo editor = editor();
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        firstCell((RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie)).performClick();

        Intent stickerEdit = nextStarted();
        assertEquals(StikerEdit.class.getName(), stickerEdit.getComponent().getClassName());
        String path = stickerEdit.getStringExtra("sticker_path");
        assertTrue(path, path.startsWith("/android_asset/emoji1/"));
        app.getAssets().open(path.substring("/android_asset/".length())).close();
        assertFalse("dialog closed", dialog.isShowing());

        finishSticker(stickerEdit);
        waitFor("the sticker on the canvas", () -> canvas(editor).getChildCount() == 1);
        assertTrue(canvas(editor).getChildAt(0) instanceof StickerView);
    }

    @Test
    public void categoryStickersLandOnCanvasAndCloseTheList() throws Exception {
        Edit_photo editor = editor();
        editor.findViewById(R.id.img_men).performClick();
        Intent men = nextStarted();
        assertEquals(StickerList.class.getName(), men.getComponent().getClassName());
        assertEquals("one", men.getStringExtra("c"));
        assertEquals("sticker/men/hair_style/", men.getStringExtra("c1"));
        assertEquals("NO/NO/NO", men.getStringExtra("c20"));

        StickerList list = open(StickerList.class, men);
        LinearLayout tabs = list.findViewById(R.id.categoryLayout);
        assertEquals(16, tabs.getChildCount());
        assertEquals("hair style", ((TextView) tabs.getChildAt(0)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.recyclerViewSticker);
        firstCell(grid).performClick();
        assertTrue(nextStarted().getStringExtra("sticker_path").startsWith("/android_asset/sticker/men/hair_style/"));

        tabs.getChildAt(2).performClick();
        waitFor("beard stickers", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        Intent stickerEdit = nextStarted();
        assertTrue(stickerEdit.getStringExtra("sticker_path").startsWith("/android_asset/sticker/men/beard/"));

        finishSticker(stickerEdit);
        waitFor("the sticker on the canvas and the list closed",
                () -> canvas(editor).getChildCount() == 1 && list.isFinishing());

        editor.findViewById(R.id.img_kids).performClick();
        Intent kids = nextStarted();
        assertEquals("kid", kids.getStringExtra("sticker_type"));
        StickerList kidList = open(StickerList.class, kids);
        assertEquals(1, ((LinearLayout) kidList.findViewById(R.id.categoryLayout)).getChildCount());
        firstCell((RecyclerView) kidList.findViewById(R.id.recyclerViewSticker)).performClick();
        assertTrue(nextStarted().getStringExtra("sticker_path").startsWith("/android_asset/sticker/kid/"));
    }

    @Test
    public void stickerSelectsMovesScalesRotatesAndDeletes() throws Exception {
        Edit_photo editor = editor();
        ViewGroup canvas = canvas(editor);
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", userPicture("big.png", 150, 150, 0xFF00FF00).getPath()));
        waitFor("big sticker", () -> canvas.getChildCount() == 1);
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", userPicture("small.png", 60, 60, 0xFF0000FF).getPath()));
        waitFor("small sticker", () -> canvas.getChildCount() == 2 && canvas.getChildAt(1).getWidth() > 0);
        View big = canvas.getChildAt(0);
        View small = canvas.getChildAt(1);

        // The new sticker is the one in edit; a tap on the other's delete corner only selects it,
        // and then the first one's delete corner only selects it again.
        float[] b = corners(big);
        drag(canvas, b[0], b[1], b[0], b[1]);
        float[] s = corners(small);
        drag(canvas, s[0], s[1], s[0], s[1]);
        assertEquals(2, canvas.getChildCount());

        drag(canvas, (s[0] + s[4]) / 2, (s[1] + s[5]) / 2, (s[0] + s[4]) / 2 + 20, (s[1] + s[5]) / 2 + 10);
        float[] moved = corners(small);
        assertEquals(s[0] + 20, moved[0], 0.5f);
        assertEquals(s[1] + 10, moved[1], 0.5f);

        // Corner handle: twice as far from the centre and a quarter turn on.
        float cx = (moved[0] + moved[4]) / 2, cy = (moved[1] + moved[5]) / 2;
        drag(canvas, moved[4], moved[5], cx - 2 * (moved[5] - cy), cy + 2 * (moved[4] - cx));
        float[] turned = corners(small);
        assertEquals(120, Math.hypot(turned[2] - turned[0], turned[3] - turned[1]), 0.5);
        assertEquals(90, Math.toDegrees(Math.atan2(turned[3] - turned[1], turned[2] - turned[0])), 0.5);

        cx = (turned[0] + turned[4]) / 2;
        cy = (turned[1] + turned[5]) / 2;
        pinch(small, cx, cy, cx + 20, cy, cx + 30, cy);
        float[] pinched = corners(small);
        assertEquals(180, Math.hypot(pinched[2] - pinched[0], pinched[3] - pinched[1]), 0.5);

        drag(canvas, pinched[0], pinched[1], pinched[0], pinched[1]);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) == big);
    }

    @Test
    public void nextSavesTheFrameAndOpensCrop() throws Exception {
        Edit_photo editor = editor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        editor.findViewById(R.id.img_next).performClick();
        Intent[] crop = new Intent[1];
        waitFor("CropActivity", () -> (crop[0] = nextStarted()) != null);
        assertEquals(CropActivity.class.getName(), crop[0].getComponent().getClassName());
        File saved = new File(crop[0].getStringExtra("image_uri"));
        assertTrue(saved + " written", saved.length() > 0);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
    }

    @Test
    public void backWithChangesAsksToSave() throws Exception {
        Edit_photo unchanged = editor();
        unchanged.onBackPressed();
        assertTrue("no changes: back leaves", unchanged.isFinishing());

        Edit_photo editor = editor();
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse("Save keeps the screen", editor.isFinishing());

        editor.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue("Discard closes", editor.isFinishing());
    }
}
