/*
 * Drives the home screen (SplashActivity) in Robolectric through clicks and activity results, then
 * checks the intents it starts, the dialogs and toasts it shows and the preferences it writes.
 * Each test launches the screen and acts on views found by id or by text. Started intents are
 * drained one at a time through nextStarted, so every expected launch must be consumed in order
 * before the next one is checked. Network loss is made by rewriting the ConnectivityManager
 * shadow. Popup menus are reached through WindowManagerGlobal because they sit outside the
 * activity's own view tree.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.Edit_photo;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.ExitMoreApp;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Home jobs 1-6: start, featured apps, gallery, camera, menu, back to the exit screen. */
public class HomeTest extends AppTest {
    /**
     * Store page prefix: the expected featured-app, share and exit-screen links are this prefix
     * followed by a package name, e.g. STORE + "com.example.police.suit".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private SplashActivity launch() {
        // The intent is the package's launcher entry, as a tap on the launcher icon would send,
        // rather than an intent built by hand.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(SplashActivity.class, launch);
    }

    private static List<String> titles(RecyclerView list) {
        // Only rows currently attached to the RecyclerView are children, so callers first wait
        // until the expected number of rows is laid out.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi become DISCONNECTED while still flagged available (the true
            // argument), so any check of the connected state sees no network for the rest of the
            // test.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Taps a dialog row of the pick-photo dialog opened from imgStart. */
    private void pick(SplashActivity home, int row) throws Exception {
        home.findViewById(R.id.imgStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pick dialog must already be open after the tap; settle after the row click lets
        // posted work run before the caller reads the started request.
        assertTrue(dialog.isShowing());
        dialog.findViewById(row).performClick();
        settle();
    }

    private Intent editIntent() {
        Intent edit = nextStarted();
        // Fails unless the next launch is the editor, and hands the intent back so callers can
        // read its image_uri extra.
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    /** Taps the item of the open support popup menu with the given title. */
    private static void popupItem(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // A popup menu is its own window, so every root view the window manager holds is searched.
        // In each root only the first ListView found is checked, and rows are matched on their
        // toString text.
        for (String name : windows.getViewRootNames()) {
            ListView list = (ListView) find(windows.getRootView(name), v -> v instanceof ListView);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (title.equals(list.getItemAtPosition(i).toString())) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        // Reached only when no window offers the title, so a missing or renamed menu item fails
        // the test here.
        throw new AssertionError("no popup item " + title);
    }

    private static View find(View view, Predicate<View> match) {
        // Depth-first search in pre-order: the view itself is tested before its children, and the
        // first match wins. Null is returned when nothing in the subtree matches; a view that is
        // not a ViewGroup ends the loop at once.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startOpensHomeWithFeaturedAppsFromServer() throws Exception {
        // Both checks run before any activity is opened, so the image loader and the scheduled
        // alarm must already exist from application start-up.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        SplashActivity home = launch();
        for (int id : new int[]{R.id.imgStart, R.id.imgWhatsDp, R.id.imgSavedPhoto, R.id.imgMenu, R.id.img_lets_start, R.id.img_ideas}) {
            assertTrue(home.findViewById(id).isShown());
        }
        final RecyclerView featured = home.findViewById(R.id.recyclerView);
        // The featured rows arrive from the test server asynchronously, so the list is polled
        // until three rows are attached before the titles are compared.
        waitFor("featured apps", () -> featured.getChildCount() == 3);
        assertEquals(Arrays.asList("Beard Photo Editor", "Police Suit Camera", "Girls Hair Styles"), titles(featured));
    }

    @Test
    public void featuredAppTapOpensItsStorePage() throws Exception {
        SplashActivity home = launch();
        final RecyclerView featured = home.findViewById(R.id.recyclerView);
        waitFor("featured apps", () -> featured.getChildCount() == 3);
        // Child 1 is the second featured row, whose package appears in the expected store URL.
        featured.getChildAt(1).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.police.suit", store.getDataString());
    }

    @Test
    public void galleryPickOpensEditor() throws Exception {
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(292, gallery.requestCode);
        File picture = userPicture("picked.png", 40, 30, 0xff3366cc);
        // The result is delivered for the exact request the screen made. settle lets the pick's
        // work finish, and the editor then receives the file's absolute path rather than the Uri.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        assertEquals(picture.getAbsolutePath(), editIntent().getStringExtra("image_uri"));
        // the progress overlay shown for the pick is gone again
        assertEquals(1, ((ViewGroup) home.findViewById(android.R.id.content)).getChildCount());

        // a later pick whose file cannot be found opens nothing, not the earlier picture
        pick(home, R.id.ll_select_from_gallery);
        gallery = shadowOf(home).getNextStartedActivityForResult();
        // The queue of launches is emptied so that the null check below refers only to this second
        // result.
        shadowOf(app).clearNextStartedActivities();
        // No file can be found behind this content Uri, so the screen must show the not-found
        // dialog instead of reusing the earlier picture's path.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/images/7")));
        settle();
        assertNull(nextStarted());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.Picture_not_exist_in_memory_card), message.getText().toString());
    }

    @Test
    public void cameraPhotoOpensEditor() throws Exception {
        // The camera feature is declared before the screen is launched, so it is already in place
        // for anything the screen checks during start-up or the pick.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_camera);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(191, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is a content Uri under the app's own ".provider" authority, not a file
        // Uri.
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        // the camera writes the photo to the file behind the Uri (provider root "external")
        File taken = userPicture("taken.png", 30, 40, 0xffcc3366);
        // The Uri path is mapped onto external storage by stripping "/external/". For example
        // "/external/Pictures/a.jpg" becomes <external storage>/Pictures/a.jpg, and the copied
        // picture is written there before the result arrives.
        File target = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Files.copy(taken.toPath(), target.toPath());
        // The result carries no data, so the screen has to read the photo through the output Uri
        // it chose itself.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(target.getAbsolutePath(), editIntent().getStringExtra("image_uri"));
    }

    @Test
    public void menuAndButtonsShareRateAndMoreApps() throws Exception {
        SplashActivity home = launch();
        String pkg = app.getPackageName();
        // The menu is opened again before each item, and each item's launch is consumed before the
        // next tap.
        home.findViewById(R.id.imgMenu).performClick();
        popupItem("Share App");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.imgMenu).performClick();
        popupItem("Rate Us");
        assertEquals("market://details?id=" + pkg, nextStarted().getDataString());
        home.findViewById(R.id.imgMenu).performClick();
        popupItem("More Apps");
        assertEquals("market://search?q=pub:Norvetra", nextStarted().getDataString());

        // The decor-view search cannot see popup windows, so this finds the on-screen button
        // labelled like the menu item, not the menu row.
        View shareButton = find(home.getWindow().getDecorView(), v -> v instanceof TextView && "Share App".equals(((TextView) v).getText().toString()));
        home.findViewById(R.id.img_more_app).performClick();
        assertEquals("market://search?q=pub:Norvetra", nextStarted().getDataString());
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals("market://details?id=" + pkg, nextStarted().getDataString());
        shareButton.performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE + pkg, shared.getStringExtra(Intent.EXTRA_TEXT));

        goOffline();
        String message = home.getString(R.string.connection_not_available);
        // Offline, each button must only toast the connection message and queue no launch. The
        // toast log is reset per button so the assertion reads that button's own toast.
        for (View button : new View[]{home.findViewById(R.id.img_more_app), home.findViewById(R.id.img_rate_us), shareButton}) {
            ShadowToast.reset();
            button.performClick();
            settle();
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertEquals(null, nextStarted());
        }
    }

    @Test
    public void backOpensExitScreen() throws Exception {
        SplashActivity home = launch();
        // Back finishes the home screen and starts the exit screen; that intent is reused below to
        // open two separate instances.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent exitIntent = nextStarted();
        ExitMoreApp exit = open(ExitMoreApp.class, exitIntent);
        final RecyclerView grid = exit.findViewById(R.id.recyclerView);
        // The exit screen's four entries load asynchronously. Child 2 is the third entry, checked
        // against its store URL.
        waitFor("more apps", () -> grid.getChildCount() == 4);
        assertEquals(Arrays.asList("Wild Animal Frames", "Kids Costume Maker", "Love Quotes Maker", "Text On Photo"), titles(grid));
        grid.getChildAt(2).performClick();
        assertEquals(STORE + "com.example.love.quotes", nextStarted().getDataString());
        // Yes finishes without starting anything; No on a fresh instance finishes and goes back to
        // the home screen.
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(null, nextStarted());

        ExitMoreApp again = open(ExitMoreApp.class, exitIntent);
        again.findViewById(R.id.tvNo).performClick();
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ideasButtonOpensCategoriesThoughNoAdFills() throws Exception {
        SplashActivity home = launch();
        // imgWhatsDp must open the category dialog; the test checks that its four category rows
        // are present.
        home.findViewById(R.id.imgWhatsDp).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        for (int id : new int[]{R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi}) {
            assertNotNull(dialog.findViewById(id));
        }
    }

    /** Back from the editor without a result counts toward an interstitial only when ads are on and online. */
    @Test
    public void adGateOnReturnFromEditorFollowsFlagsAndNetwork() throws Exception {
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_gallery);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(userPicture("p.png", 8, 8, 0xff00ff00))));
        // One editor intent is fed back as a cancelled result several times, once per flag setting
        // below.
        Intent edit = editIntent();
        // as MagicActivity's settings receiver writes them (KEY_*), read by the gate as FLAG_*
        boolean[][] flags = {{true, false}, {false, true}, {false, false}};
        int[] counted = {0, 0, 1};
        for (int i = 0; i < flags.length; i++) {
            ImageUtils.saveBoolean(app, AppConstants.KEY_ADS_DISABLED, flags[i][0]);
            ImageUtils.saveBoolean(app, AppConstants.KEY_SERVICE_UNAVAILABLE, flags[i][1]);
            shadowOf(home).receiveResult(edit, Activity.RESULT_CANCELED, null);
            assertEquals(counted[i], ImageUtils.getIntPref(app, "progress_ad_counter", 0));
        }
        // Both flags are still off from the last row, so only the lost network keeps the counter
        // at 1. The return from the editor must also leave the home screen running.
        goOffline();
        shadowOf(home).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals(1, ImageUtils.getIntPref(app, "progress_ad_counter", 0));
        assertFalse(home.isFinishing());
    }
}
