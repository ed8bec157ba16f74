/*
 * Runs the app under Robolectric against a local StubServer and prints the visible home screen.
 * The server URLs are stored before the splash activity is built. The main looper is then pumped
 * until the featured list fills, and the view tree is dumped as an indented outline.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The start, not a test: Robolectric hosts the app as a phone would. Starts the stub server, points
 * the app's server settings at it, launches the launcher activity and prints the home screen.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0, "stubs/server/feeds.json");
        Application app = RuntimeEnvironment.getApplication();
        // Both settings are written before the activity below is built, so its lifecycle already
        // sees the stub server's URLs.
        ImageUtils.saveString(app, "app_list_server", server.base() + "/moreapps/");
        ImageUtils.saveString(app, "picture_server", server.base() + "/idea/");
        // Robolectric grants no runtime permissions by default, so both storage permissions are
        // granted up front to make the app's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are attached when the search below runs.
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        RecyclerView featured = home.findViewById(R.id.recyclerView);
        // Polls for at most 100 rounds of 50 ms, about five seconds, and each idle runs the work
        // posted to the main thread. Running out of rounds does not fail; whatever is on screen is
        // printed.
        for (int i = 0; i < 100 && (featured.getAdapter() == null || featured.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Home screen of " + app.getString(R.string.app_name) + ":");
        print(home.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids get a name: 0x7f0a0001 >>> 24 is 0x7f, while framework ids
        // (0x01......) and View.NO_ID (-1) are skipped.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither an id nor text is not printed, but its children are still visited at
        // the same indent. An invisible or gone view is skipped above along with its whole
        // subtree.
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text.isEmpty() ? "" : " \"" + text + "\""));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
