/*
 * Builds view and send intents. openMoreApps and openRateUs try a market: link and fall back to
 * the web store page. shareApp sends the store page link as text. shareImage and shareImageToApp
 * wrap a file path in an image send intent, shown through a chooser or aimed at one package. All
 * of them use the request code SHARE_REQUEST, and failures are logged rather than thrown.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Store links and image sharing. Every target is started with startActivityForResult, so the
 * caller's onActivityResult hides the progress view it showed before the call.
 */
public class ShareUtils {
    // writable folder for the sticker files, ending in a separator; callers create it with mkdirs
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Flash Hero Photo Editor" + File.separator;

    // ad test-device ids (placeholders)
    public static final String TEST_DEVICE_1 = "TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_2 = "TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_3 = "TEST_DEVICE_ID_3";

    /**
     * 207 differs from every request code in AppConstants (201 to 205 and 111), so
     * onActivityResult can tell share results apart.
     */
    private static final int SHARE_REQUEST = 207;
    private static final String DEVELOPER_NAME = "Norvetra";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void openMoreApps(Activity activity) {
        openStore(activity, "market://search?q=pub:" + DEVELOPER_NAME,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME);
    }

    public static void openRateUs(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(), STORE_URL + activity.getPackageName());
    }

    // the market: link needs a store app; without one the web page opens instead
    private static void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)), SHARE_REQUEST);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), SHARE_REQUEST);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void shareApp(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
            // The chooser asks the user to pick the target app each time rather than reusing a
            // default.
            activity.startActivityForResult(Intent.createChooser(intent, "Share via"), SHARE_REQUEST);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void shareImage(Activity activity, String path, String title) {
        try {
            activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path, title), title), SHARE_REQUEST);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void shareImageToApp(Activity activity, String path, String title, String pkg) {
        try {
            Intent intent = imageIntent(activity, path, title);
            // Restricting the intent to one package makes startActivityForResult throw
            // ActivityNotFoundException when that app is absent; the catch only logs it.
            intent.setPackage(pkg);
            activity.startActivityForResult(intent, SHARE_REQUEST);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // ACTION_SEND of one image; on API 24+ through the FileProvider "<package>.provider"
    private static Intent imageIntent(Activity activity, String path, String title) {
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content Uri without holding storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
