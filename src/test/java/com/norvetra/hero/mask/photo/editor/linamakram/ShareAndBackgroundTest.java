/*
 * Covers the share screen, the reminder alarm, screens whose ads fail, file path resolution and
 * the ad-free flags. SharePhoto is opened on a picture path, and its buttons are checked against
 * packages registered with Robolectric's package manager. The alarm test reads what was scheduled
 * before the test body ran. The remaining tests open screens, advance the main looper so delayed
 * ad work runs, and then inspect the ad container. Flags saved through ImageUtils stay set within
 * a test, so the flag loop resets both keys on every pass.
 */
package com.norvetra.hero.mask.photo.editor.linamakram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SharePhoto;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.SplashActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.ideaGrid;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class ShareAndBackgroundTest extends AppTest {
    /**
     * Paired by index with SHARE_APPS: button i targets package i and stays GONE unless that
     * package is installed.
     */
    private static final int[] SHARE_BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter};
    private static final String[] SHARE_APPS = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.google.android.apps.plus", "com.twitter.android"};

    private SharePhoto openShare(File picture) {
        return open(SharePhoto.class, new Intent(app, SharePhoto.class).putExtra("image_uri", picture.getAbsolutePath()));
    }

    /**
     * The activity's root content frame. Its child count reveals overlays added on top of the
     * layout.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Lets the delayed banner loads and the stand-ins' failures run. */
    private static void runAdTimers() {
        // Ten seconds of main looper time so ad work posted with a delay has run before the ad
        // container is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void sharePhotoHandsPictureToInstalledAppsChooserHomeAndBack() throws Exception {
        File picture = userPicture("share_me.png", 20, 20, Color.RED);
        // Opened before any package is installed, so none of the direct buttons show. This screen
        // is kept open to test its back button at the end.
        SharePhoto none = openShare(picture);
        for (int id : SHARE_BUTTONS) {
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
        }
        for (String pkg : SHARE_APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // Only screens opened after this registration see the packages, which is why a second
            // SharePhoto is opened.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SharePhoto share = openShare(picture);
        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            View button = share.findViewById(SHARE_BUTTONS[i]);
            assertEquals(SHARE_APPS[i], View.VISIBLE, button.getVisibility());
            button.performClick();
            // Each direct share sends ACTION_SEND to its own package, with a stream URI from the
            // app's provider authority. The path must end in the picture's name under a Pictures
            // directory.
            Intent sent = nextStarted();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(SHARE_APPS[i], sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
            assertTrue(stream.getPath(), stream.getPath().endsWith("/Pictures/" + picture.getName()));
        }

        // The generic share adds one progress overlay to the content frame while the chooser is
        // open, and the chooser's result removes it again.
        int before = content(share).getChildCount();
        share.findViewById(R.id.share_other).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertNotNull(inner.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("progress overlay shown", before + 1, content(share).getChildCount());
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("progress overlay gone after the chooser", before, content(share).getChildCount());

        // Home starts SplashActivity and finishes the share screen.
        share.findViewById(R.id.imgHome).performClick();
        Intent home = nextStarted();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());

        none.findViewById(R.id.imgBack).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensHome() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The test itself sets no alarm, so exactly one must already be scheduled, aimed at
        // AlarmReceiver and due in the future.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Firing the alarm must post one notification that opens SplashActivity with notify_open.
        // It must also schedule the next reminder, which keeps the alarm count at one.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("notify_open"));
        assertEquals("next reminder scheduled", 1, alarms.getScheduledAlarms().size());

        // Opening SplashActivity from the notification's intent records the open as 1 in the
        // notification_open preference.
        open(SplashActivity.class, open);
        assertEquals(1, ImageUtils.getIntPref(app, "notification_open", 0));
    }

    @Test
    public void screensGoOnWhenAdsFail() throws Exception {
        // Opened with the launcher intent. The ideas button must still show the category dialog
        // after the interstitial fails, and choosing love starts ideaGrid with url_path love.
        SplashActivity home = open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.img_ideas).performClick();
        settle();
        Dialog categories = ShadowDialog.getLatestDialog();
        assertTrue("idea categories shown after the interstitial failed", categories.isShowing());
        categories.findViewById(R.id.ll_love).performClick();
        settle();
        Intent gridIntent = nextStarted();
        assertEquals(ideaGrid.class.getName(), gridIntent.getComponent().getClassName());
        assertEquals("love", gridIntent.getStringExtra("url_path"));

        ideaGrid grid = open(ideaGrid.class, gridIntent);
        // Once the ad timers run, ideaGrid must stay open and hold at most one banner view in its
        // ad container.
        runAdTimers();
        assertFalse(grid.isFinishing());
        ViewGroup adLayout = grid.findViewById(R.id.adLayout);
        assertTrue("at most the one failed banner, none stacked", adLayout.getChildCount() <= 1);
    }

    @Test
    public void pathsResolveAndAdFreeFlagsStopBanners() throws Exception {
        File picture = userPicture("path_me.png", 4, 4, Color.BLUE);
        // A file URI resolves to its own absolute path, while a content URI with an unknown
        // authority resolves to null or empty.
        assertEquals(picture.getAbsolutePath(), FileUtils.getPath(app, Uri.fromFile(picture)));
        assertTrue(TextUtils.isEmpty(FileUtils.getPath(app, Uri.parse("content://no.such.authority/images/7"))));

        // Each pass clears both flags and then sets one, so each flag alone must stop the banner.
        // The ad container must stay empty and GONE after the ad timers run.
        for (String key : new String[]{AppConstants.KEY_ADS_DISABLED, AppConstants.KEY_SERVICE_UNAVAILABLE}) {
            ImageUtils.saveBoolean(app, AppConstants.KEY_ADS_DISABLED, false);
            ImageUtils.saveBoolean(app, AppConstants.KEY_SERVICE_UNAVAILABLE, false);
            ImageUtils.saveBoolean(app, key, true);
            SharePhoto share = openShare(picture);
            runAdTimers();
            ViewGroup adLayout = share.findViewById(R.id.adLayout);
            assertEquals(key, 0, adLayout.getChildCount());
            assertEquals(key, View.GONE, adLayout.getVisibility());
        }
    }
}
