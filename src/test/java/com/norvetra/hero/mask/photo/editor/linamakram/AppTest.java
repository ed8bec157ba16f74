package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.FileProvider;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Shared start for the job tests: the stub server on a free local port with the app's server
 * settings pointed at it, storage mounted and permitted as on a phone, and helpers to wait for
 * the app's background work and to make the user's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.MediaScanner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    /** The system's media scanner, which Robolectric never runs: reports each file, from its own thread, with a Uri that opens it. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        static String path;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            for (String scanned : paths) {
                path = scanned;
                if (listener != null) {
                    new Thread(() -> listener.onScanCompleted(scanned, Uri.fromFile(new File(scanned)))).start();
                }
            }
        }
    }

    @Before
    public void startApp() throws Exception {
        // As on a phone: storage mounted, Pictures under its root (the FileProvider's external-path),
        // the app folder path as at a fresh start, and no provider roots cached by an earlier test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        AppConstants.externalAppPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = new StubServer(0, "stubs/server/feeds.json");
        app = RuntimeEnvironment.getApplication();
        ImageUtils.saveString(app, "app_list_server", server.base() + "/moreapps/");
        ImageUtils.saveString(app, "picture_server", server.base() + "/idea/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting worker threads go on, until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while so that posted and background work finishes. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture the user has: a PNG of one colour in the public Pictures folder. */
    protected static File userPicture(String name, int width, int height, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A sticker bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    protected static float[] corners(View sticker) throws Exception {
        Method corners = StickerView.class.getDeclaredMethod("corners");
        corners.setAccessible(true);
        return (float[]) corners.invoke(sticker);
    }

    /** One touch event with a finger at each (x, y) pair, dispatched to the view. */
    protected static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger down at (x0, y0), moved to (x1, y1) and lifted. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Starts a screen with the intent the app itself sends. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen the app starts, waiting for it (e.g. after the media scanner's callback). */
    protected Intent awaitStarted() throws Exception {
        waitFor("a screen to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }
}
