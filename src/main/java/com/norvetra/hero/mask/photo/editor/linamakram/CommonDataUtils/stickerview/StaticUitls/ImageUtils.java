/*
 * Static helpers for a photo-editor app: preference access, ad pacing, storage folders and saving
 * pictures, date arithmetic, and alarm scheduling. Every preference read and write goes through
 * one private SharedPreferences file named after the package, so all keys used here share one
 * namespace. The ad pacing works in pairs of calls: an increment method bumps two counters per ad
 * type, and the matching canShow method later reads those counters, decides, and resets or
 * re-randomizes them. Most methods catch their exceptions, log them, and return a neutral value
 * such as false, 0, "", or null instead of throwing.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MyApplication;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.alarmservice.AlarmReceiver;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model.PhotoItem;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ImageUtils {
    /**
     * Log tag for the Logger calls here that don't pass a tag of their own.
     */
    public static String TAG = "Utils";


    // check whether a mobile or wifi network is connected or connecting
    public static boolean isNetworkAvailable(Context _context) {
        // Stays false when the service is missing or any call throws, so a failure reads as "no
        // network".
        boolean networkAvailable = false;
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityMgr != null) {
                NetworkInfo mobileNetwork = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Either transport is enough. A network that is still connecting also counts, so
                // true does not promise that traffic can flow yet.
                if ((mobileNetwork != null && mobileNetwork.isConnectedOrConnecting())
                        || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                    networkAvailable = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return networkAvailable;
    }

    // get int from pref
    public static int getIntPref(Context _activity, String key, int defValue) {
        // Reads the same package-named private file that every save helper here writes. getInt
        // throws ClassCastException if the key holds a non-int value, and that exception is not
        // caught here.
        return _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE).getInt(key, defValue);
    }


    // save int in pref
    public static void saveInt(Context _activity, String key, int value) {
        try {
            SharedPreferences.Editor prefs = _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE).edit();
            prefs.putInt(key, value);
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a getIntPref right after this already sees the new value.
            prefs.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // save boolean in pref
    public static void saveBoolean(Context _activity, String key, Boolean value) {
        try {
            SharedPreferences.Editor prefs = _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE).edit();
            // The Boolean is unboxed by putBoolean, so a null value throws NullPointerException,
            // which is caught and printed, and nothing is saved.
            prefs.putBoolean(key, value);
            prefs.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a string in the shared package-named file. Passing a null value is equivalent to
     * removing the key.
     */
    public static void saveString(Context _activity, String key, String value) {
        try {
            SharedPreferences.Editor prefs = _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE).edit();
            prefs.putString(key, value);
            prefs.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read-modify-write of Common_Counter, followed by a broadcast that carries the new value.
     * Example: a stored 4 is saved as 5, and the intent's some_msg extra is 5. That read-back
     * works because apply() has already updated memory.
     */
    public static void incrementCommonCounter(Activity _activity) {
        saveInt(_activity, "Common_Counter", getIntPref(_activity, "Common_Counter", 0) + 1);
        try {
            Intent intent = new Intent("android.intent.action.SETCOMMONPREF").putExtra("some_msg", getIntPref(_activity, "Common_Counter", 0));
            _activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showToast(Activity _activity, String string) {
        try {
            // The cast fails with ClassCastException when the application object is not a
            // MyApplication. That is caught and logged, and no toast is shown.
            MyApplication app = (MyApplication) _activity.getApplicationContext();
            app.showToast(_activity,string);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void setRepeatAlarm(boolean enable, Context _context) {

        // REPEAT_TIME is read only for the log line and does not affect which branch runs.
        String _repeatTime = getStringPref(_context, "REPEAT_TIME", "N/A");
        Logger.log(TAG, "notification service previous repeated " + _repeatTime);

        if (enable) {

            // Enabling goes through resetAlarm, which stops before it starts.
            resetAlarm(_context);

        } else {
            stopAlarm(_context);
        }
    }

    // number of days from oldDate to currentDate, both as yyyy-MM-dd
    public static int daysBetween(String oldDate, String currentDate) {



        // Returned as 0 when either string fails to parse, so a parse failure looks the same as
        // "same day".
        int daysBetween = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Midnights in UTC are whole days apart, whatever daylight saving does to the local clock.
        myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date1 = myFormat.parse(oldDate);
            Date date2 = myFormat.parse(currentDate);

            if (date1 != null && date2 != null) {
                long diff = date2.getTime() - date1.getTime();
                // Integer division truncates. A gap of 2592000000 ms gives 2592000000 / 86400000 =
                // 30. If currentDate is earlier than oldDate the result is negative.
                daysBetween = (int) (diff / (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return daysBetween;
    }


    /**
     * Returns epoch millis freq days from now at a random hour 6..18 and minute 1..59, with
     * seconds and millis zeroed, so the latest slot is 18:59. If anything throws,
     * AppConstants.ONE_DAY_MILLIS is returned unchanged.
     */
    public static long getScheduledTime(int freq) {
        long time = AppConstants.ONE_DAY_MILLIS;
        try {
            // The 12-hour pattern with an AM/PM marker is used only for the two log lines, not for
            // the returned value.
            String DATE_FORMAT = "dd/MM/yyyy hh:mm:ss.SSS aa";
            // set calendar
            Logger.log(TAG, "freq:" + freq);
            Calendar cal = Calendar.getInstance();
            Date currentDate = cal.getTime();
            // Counting starts from the current moment. With freq 0 the slot is today, and it may
            // already have passed.
            cal.add(Calendar.DAY_OF_YEAR, freq);
            // Hour 06-18
            int hour = randomBetween(6, 18);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            // Minutes 01-59
            int minute = randomBetween(1, 59);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date DateOfScheduledNotification = cal.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            String currentDateFormated = sdf.format(currentDate);
            String DateOfScheduledNotificationFormated = sdf.format(DateOfScheduledNotification);

            Logger.log(TAG, currentDateFormated);
            Logger.log(TAG, DateOfScheduledNotificationFormated);

            // Epoch millis of the randomized slot, in the device's default time zone.
            time = DateOfScheduledNotification.getTime();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return time;
    }


    public static int randomBetween(int min, int max) {
        // The value x = min + r*(max-min+1) lies in [min, max+1) and is rounded, then anything at
        // or above max becomes max. So the result always falls in min..max, but unevenly. For
        // randomBetween(6,18) there are 13 slots: 6 has weight 0.5/13, 18 has 1.5/13, and the rest
        // 1/13 each. When max < min, max is returned, e.g. randomBetween(1,0) gives 0.
        int result = Math.round((float) (min + (Math.random() * (max - min + 1))));
        if (result < max) {
            return result;
        }
        return max;
    }

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasCameraFeature(Context _context) {
        // FEATURE_CAMERA refers to a rear-facing camera, so a device with only a front camera
        // reports false.
        return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasStoragePermission(Context _context) {
        // Checks WRITE_EXTERNAL_STORAGE for the calling process, or for this app when not inside
        // an IPC call.
        boolean hasPermission = (_context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        return hasPermission;
    }

    public static boolean isPackageInstalled(Context _context, String packagename) {
        PackageManager pm = _context.getPackageManager();

        try {
            // Any installed package resolves here. Only NameNotFoundException maps to false; other
            // exceptions propagate.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static ContextThemeWrapper getDialogThemeWrapper(Activity _activity) {
        ContextThemeWrapper themedContext;
        // From Honeycomb on, the dialog uses the Holo light dialog theme without an action bar;
        // older devices fall back to the plain light no-title theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(_activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(_activity, android.R.style.Theme_Light_NoTitleBar);
        }

        return themedContext;
    }




    // create the app folder; if it cannot be created, optionally show dialog to scan sdcard
    public static String createAppFolder(final Activity _activity, boolean showScanDialog) {
        // Stays "" unless the folder exists at the end, so callers must check for an empty result
        // rather than null.
        String dirPath = "";
        Logger.log(TAG, "canReadWritePermission");
        // Without a mounted card and write permission, nothing is attempted and no dialog is
        // shown.
        if (isExternalStorageMounted() && hasStoragePermission(_activity)) {
            Logger.log(TAG, "isSDcardMounted && hasExternalStoragePermission");
            File file = new File(AppConstants.externalAppPath, "Flash Hero Photo Editor");
            Logger.log(TAG, "External Storage: " + file.getAbsolutePath());
            if (!file.exists()) {

                Logger.log(TAG, "!file.exists() try 1");
                if (!file.mkdirs()) {
                    Logger.log(TAG, "Problem creating wallpaper folder");
                }
            }
            // A second mkdirs attempt on the same path, guarded by a fresh existence check, before
            // giving up.
            file = new File(AppConstants.externalAppPath, "Flash Hero Photo Editor");
            if (!file.exists()) {
                Logger.log(TAG, "!file.exists() try 2");
                if (!file.mkdirs()) {
                    Logger.log(TAG, "Problem creating wallpaper folder");
                }
            }
            file = new File(AppConstants.externalAppPath, "Flash Hero Photo Editor");

            if (file.exists()) {
                dirPath = file.getAbsolutePath();
                Logger.log(TAG, "External Storage dirPath: " + dirPath);
            }
            File sdCard = new File(AppConstants.externalAppPath);
            // The scan dialog appears only when the parent path exists, the app folder still could
            // not be created, and the caller asked for it.
            if (sdCard.exists() && !file.exists() && showScanDialog) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getDialogThemeWrapper(_activity));
                    builder.setMessage(R.string.sdcard_scan_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                // Broadcasts a media-scan request for the parent directory
                                // captured from the enclosing method.
                                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(sdCard));
                                _activity.sendBroadcast(i);
                            } catch (Exception ex) {
                                Logger.reportException(_activity, "CreateDir", ex);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    // getButton returns the buttons only after show(), so the colors are set
                    // afterwards.
                    alertDialog.show();

                    // Color.parseColor throws IllegalArgumentException on a malformed stored theme
                    // string. The outer catch logs it, and the already shown dialog keeps its
                    // default button colors.
                    int color = Color.parseColor(getStringPref(_activity,
                            "APP_COLOR_THEME", "#424242"));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return dirPath;
    }

    // get string from pref
    public static String getStringPref(Context _activity, String key, String defValue) {
        // Returns defValue when the key is absent. A non-string value under the key throws
        // ClassCastException.
        return _activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE).getString(key, defValue);
    }


    public static void removeFromDownloads(Context mContext, File file) {
        try {
            if (file.exists()) {
                Logger.log("removeFromDownload", "exists");
                // A failed delete is only not logged; execution continues to the app notification
                // either way.
                if (file.delete()) {
                    Logger.log("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.log("removeFromDownload", " file not exist to delete from download folder");
            }
            // Runs whether or not the file existed or was deleted.
            removeFileFromApp(mContext, file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void removeFileFromApp(final Context _context, final File file) {
        try {
            MyApplication app = (MyApplication) _context.getApplicationContext();
            // Any failure, including the cast when the application object is not a MyApplication,
            // is logged and swallowed.
            app.refreshGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean isAdsDisabled(Context _context) {
        // Ads count as enabled until the KEY_ADS_DISABLED flag is saved as true.
        return getBooleanPref(_context, AppConstants.KEY_ADS_DISABLED, false);
    }

    // get boolean from pref
    public static boolean getBooleanPref(Context _context, String key, Boolean defValue) {
        // defValue is unboxed, so passing null throws NullPointerException, which is not caught
        // here.
        return _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static Bitmap captureImageView(ImageView imagesview) {
        Bitmap mResultBitmap = null;
        try {
            // Forces the drawing cache on, builds the bitmap, then switches caching off. The view
            // ends with caching disabled whatever its earlier setting was.
            imagesview.setDrawingCacheEnabled(true);
            imagesview.buildDrawingCache();
            // If getDrawingCache yields null, createBitmap throws, the exception is logged, and
            // the method returns null.
            mResultBitmap = Bitmap.createBitmap(imagesview.getDrawingCache());
            imagesview.destroyDrawingCache();
            imagesview.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mResultBitmap;
    }

    public static Bitmap captureLayout(RelativeLayout layout) {
        Bitmap mResultBitmap = null;
        try {
            // Same drawing-cache capture as captureImageView, applied to a layout; it returns null
            // on any failure.
            layout.setDrawingCacheEnabled(true);
            layout.buildDrawingCache();
            mResultBitmap = Bitmap.createBitmap(layout.getDrawingCache());
            layout.destroyDrawingCache();
            layout.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mResultBitmap;

    }

    // get saved pictures from the app's pictures folder, newest first
    public static ArrayList<PhotoItem> getSavedPhotos() {
        ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Uses the same folder choice as savePicture, so the list matches where pictures are
        // written: the public Pictures subfolder first, then a root-level folder if that cannot be
        // created.
        File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Flash Hero Photo Editor");
        // Becomes false only when the Pictures folder and the fallback folder both fail to be
        // created; an already existing fallback keeps it true.
        boolean internal = true;
        if (!dest.exists()) {
            if (!dest.mkdirs()) {
                Logger.log("savePicture", dest + " not success");
                dest = new File(rootPath, "Flash Hero Photo Editor");
                if (!dest.exists()) {
                    internal = dest.mkdirs();
                }

            }
        }


        if (internal) {
            // Guards against a plain file occupying the folder name.
            if (dest.isDirectory()) {
                File[] files = dest.listFiles();
                // The listing is null when the folder cannot be read; then nothing is listed.
                for (int i = 0; files != null && i < files.length; i++) {
                    PhotoItem photoItem = new PhotoItem();
                    Logger.log(TAG, "path:" + files[i].getAbsolutePath());
                    // Keeps only files whose own name starts with the folder name; anything else
                    // in the folder is skipped.
                    if (files[i].getAbsolutePath().contains("Flash Hero Photo Editor")
                            && files[i].getName().startsWith("Flash Hero Photo Editor")) {
                        photoItem.path = files[i].getAbsolutePath();
                        photoItem.lastModified = files[i].lastModified();
                        photoList.add(photoItem);
                    }
                }
                Collections.sort(photoList, new Comparator<PhotoItem>() {
                    @Override
                    public int compare(PhotoItem first, PhotoItem second) {
                        // Descending order by lastModified. With values 200 and 100,
                        // compare(100-item, 200-item) returns 1, so the 200 item comes first;
                        // equal times return 0.
                        return first.lastModified < second.lastModified ? 1 : first.lastModified == second.lastModified ? 0 : -1;
                    }
                });
            }
        }
        return photoList;
    }

    // create a timestamp-named jpg file in the app folder
    public static File createImageFile() {
        // Stays null when the folder can neither be found nor created. Exceptions are swallowed
        // without logging.
        File imageFile = null;
        try {
            File folder;
            if (isExternalStorageMounted()) {
                folder = new File(Environment.getExternalStorageDirectory(), "Flash Hero Photo Editor");
            } else {
                folder = new File(Environment.getRootDirectory(), "Flash Hero Photo Editor");
            }
            if (folder.exists() || folder.mkdirs()) {
                // Only builds the File object; nothing is created on disk. The name is the current
                // epoch millis plus ".jpg", so two calls in the same millisecond get the same
                // path.
                imageFile = new File(folder.getPath() + File.separator + new Date().getTime() + ".jpg");
            }
        } catch (Exception e) {
        }
        return imageFile;
    }

    public static void addFileToApp(final Context _context, final File file) {
        try {
            // Passes the file to the application's refreshGalleryInfo. Failures, including a
            // failed MyApplication cast, are logged and ignored.
            MyApplication app = (MyApplication) _context.getApplicationContext();
            app.refreshGalleryInfo(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // format epoch millis with the given date format
    public static String formatDate(long epoch, String dateFormate)  {
        String strDate = "";
        // Built outside the try, so an invalid pattern throws IllegalArgumentException to the
        // caller instead of returning "".
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormate, Locale.getDefault());
        try {
            Date netDate = (new Date(epoch));
            strDate = sdf.format(netDate);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return strDate;
    }


    // convert date format to another format
    public static String convertDateFormat(String mydate, String fromDateFormat, String toDateFormat)  {
        String fromDate = "";
        // The source pattern is compiled outside the try, so an invalid fromDateFormat throws to
        // the caller. A string that does not parse returns "".
        SimpleDateFormat f = new SimpleDateFormat(fromDateFormat, Locale.getDefault());
        Date d;
        try {
            // Parsing is lenient and reads only the leading text that matches, so trailing
            // characters are ignored.
            d = f.parse(mydate);
            SimpleDateFormat formatter = new SimpleDateFormat(toDateFormat, Locale.getDefault());
            fromDate = formatter.format(d);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return fromDate;
    }

    /**
     * Returns the saved file's path, or null if the folder could not be made or writing failed.
     */
    public static String savePicture(final Context ctx, Bitmap b, String picName, int quality, String type) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileOutputStream fos = null;
        String filePath = null;
        File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Flash Hero Photo Editor");
        boolean internal = true;
        // The braceless if wraps the whole nested block, so the fallback to the root folder runs
        // only when the Pictures folder is missing and mkdirs fails.
        if (!dest.exists())
            if (!dest.mkdirs()) {
                Logger.log("savePicture", dest + " not success");
                dest = new File(rootPath, "Flash Hero Photo Editor");
                if (!dest.exists()) {
                    internal = dest.mkdirs();
                }

            }
        if (internal) {
            Logger.log("savePicture", dest + " is success");
            // An existing file with this name is overwritten, because FileOutputStream truncates
            // it.
            File fullDest = new File(dest, picName + "." + type);

            try {
                if (!fullDest.exists()) {
                    fullDest.createNewFile();
                }
                fos = new FileOutputStream(fullDest);
                try {
                    // Matching ignores case, and only "jpg" selects JPEG. Any other type,
                    // including "jpeg", writes PNG data under that extension. PNG ignores the
                    // quality value.
                    if (type.equalsIgnoreCase("png")) {
                        b.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    } else if (type.equalsIgnoreCase("jpg")) {
                        b.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    } else
                        b.compress(Bitmap.CompressFormat.PNG, quality, fos);

                    fos.close();
                    // The file is registered with the app and the path is recorded only after the
                    // stream has closed, so a failure leaves filePath null.
                    addFileToApp(ctx, fullDest);
                    filePath = fullDest.toString();
                } catch (Exception e) {
                    Logger.log("savePicture", "cannot save picture");
                    Logger.reportException(ctx, "savePicture", e);
                    // If this close itself throws IOException, the outer catch reports it.
                    fos.close();
                }
            } catch (IOException e) {
                Logger.log("savePicture", "cannot save picture");
                Logger.reportException(ctx, "savePicture", e);
            }

        } else {
            Logger.log("savePicture", dest + " not success");
        }
        return filePath;
    }

    // set the intent's package to the first resolving package that starts with the prefix
    public static void setPackageByPrefix(Context _context, Intent intent, String prefix) {
        final PackageManager pm = _context.getPackageManager();
        // The first matching entry in the order returned by the package manager wins.
        List<ResolveInfo> packageList = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : packageList) {
            Logger.log("packageName:", "" + info.activityInfo.packageName.toLowerCase());
            // The package name is lowercased but the prefix is not, so a prefix containing
            // uppercase letters never matches. If nothing matches, the intent is left unchanged.
            if (info.activityInfo.packageName.toLowerCase().startsWith(prefix)) {
                // The package is set with its original case, not the lowercased form used for
                // matching.
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
    }

    public static void incrementNotificationCount(Context _context) {
        // A plain read-modify-write counter; two concurrent callers can both read the same old
        // value.
        saveInt(_context, "notification_generate_count", getIntPref(_context, "notification_generate_count", 0) + 1);
    }

    public static void resetProgressAdCounters(Context _context) {
        // Defaults to 5 when no interstitial_position has been saved.
        int position = getIntPref(_context, "interstitial_position", 5);
        saveInt(_context, "progress_ad_counter", 0);
        saveInt(_context, "ad_counter_progress", 0);
        // Picks the next target: above 3 it is a random value in [position-2, position], so 5
        // gives 3..5; otherwise it is 1..position, so 3 gives 1..3. A position of 0 yields 0 via
        // randomBetween(1,0).
        if (position > 3) {
            int progressRandom = randomBetween(position - 2, position);
            saveInt(_context, "progress_ad_count", progressRandom);
        } else {
            int progressRandom = randomBetween(1, position);
            saveInt(_context, "progress_ad_count", progressRandom);
        }

        int progress_ad_count = getIntPref(_context, "progress_ad_count", 0);
        Logger.log(TAG, "canShowAd set after progress_ad_count:" +progress_ad_count);
    }

    public static void incrementProgressAdCounters(Context _context) {
        // Both counters advance together. Only ad_counter_progress is ever reset alone (in
        // canShowProgressAd), so progress_ad_counter stays at or above it as long as only these
        // methods write the keys.
        saveInt(_context, "progress_ad_counter", getIntPref(_context, "progress_ad_counter", 0) + 1);
        saveInt(_context, "ad_counter_progress", getIntPref(_context, "ad_counter_progress", 0) + 1);
    }

    /**
     * Example with position 5 and target 3, checked after each increment. At counters 3 and 3 the
     * third branch fires: ad_counter_progress becomes 0, the target becomes 6, and the method
     * returns true. Two increments later the counters are 5 and 2, so the second branch resets
     * both, draws a new target, and returns false. Any exception gives false.
     */
    public static boolean canShowProgressAd(Context _context) {
        try {
            int progressAdCounter = getIntPref(_context, "progress_ad_counter", 0);
            int positionProgress = getIntPref(_context, "interstitial_position", 5);
            int adCounterProgress = getIntPref(_context, "ad_counter_progress", 0);
            // The target falls back to the position value until a target has been saved.
            int adCountProgress = getIntPref(_context, "progress_ad_count", positionProgress);
            Logger.log(TAG, "canShowAd #######################################");
            Logger.log(TAG, "canShowAd progress_ad_counter:" + progressAdCounter);
            Logger.log(TAG, "canShowAd interstitial_position:" +positionProgress);
            Logger.log(TAG, "canShowAd ad_counter_progress:" + adCounterProgress);
            Logger.log(TAG, "canShowAd progress_ad_count:" + adCountProgress);

            // The first branch needs an exact match. Once ad_counter_progress passes the position
            // without ever equalling it, only the other two branches can fire.
            if (adCounterProgress == positionProgress) {
                saveInt(_context, "progress_ad_counter", 0);
                saveInt(_context, "ad_counter_progress", 0);
                if (positionProgress > 3) {
                    int progressRandom = randomBetween(positionProgress - 2, positionProgress);
                    saveInt(_context, "progress_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionProgress);
                    saveInt(_context, "progress_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "progress_ad_count", 0);
                Logger.log(TAG, "canShowAd set after progress_ad_count:" +progress_ad_count);
                return true;
            } else if (progressAdCounter >= positionProgress) {
                saveInt(_context, "progress_ad_counter", 0);
                saveInt(_context, "ad_counter_progress", 0);
                if (positionProgress > 3) {
                    int progressRandom = randomBetween(positionProgress - 2, positionProgress);
                    saveInt(_context, "progress_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionProgress);
                    saveInt(_context, "progress_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "progress_ad_count", 0);
                Logger.log(TAG, "canShowAd set without progress_ad_count:" +progress_ad_count);
            } else {

                // Re-reads the key already read into adCounterProgress; nothing has been written
                // since, so the values match.
                progressAdCounter = getIntPref(_context, "ad_counter_progress", 0);
                Logger.log(TAG, "canShowAd check ad_counter_progress:" +progressAdCounter);
                if (progressAdCounter >= adCountProgress) {
                    saveInt(_context, "ad_counter_progress", 0);
                    positionProgress = positionProgress + 1;
                    // A target of position+1 cannot be reached before progress_ad_counter hits the
                    // position, because the two counters move together and progress_ad_counter is
                    // never below ad_counter_progress. The second branch therefore restarts the
                    // cycle first.
                    saveInt(_context, "progress_ad_count", positionProgress);
                    int progress_ad_count = getIntPref(_context, "progress_ad_count", 0);
                    Logger.log(TAG, "canShowAd set rotate progress_ad_count:" +progress_ad_count);
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }


        return false;
    }

    public static void incrementDirectAdCounters(Context _context) {
        // Same paired increment as incrementProgressAdCounters, on the direct-ad keys.
        saveInt(_context, "rotate_ad_direct_counter", getIntPref(_context, "rotate_ad_direct_counter", 0) + 1);
        saveInt(_context, "ad_direct_counter_rotate", getIntPref(_context, "ad_direct_counter_rotate", 0) + 1);
    }

    /**
     * The same three-branch scheme as canShowProgressAd, using rotate_ad_direct_counter,
     * ad_direct_counter_rotate, direct_ad_count, and direct_position (default 5). It returns false
     * on any exception.
     */
    public static boolean canShowDirectAd(final Context _context) {
        try {
            int adCounterDirect = getIntPref(_context, "rotate_ad_direct_counter", 0);
            int positionDirect = getIntPref(_context, "direct_position", 5);
            int adCounterDirectRotate = getIntPref(_context, "ad_direct_counter_rotate", 0);
            int adCountDirect = getIntPref(_context, "direct_ad_count", positionDirect);
            Logger.log(TAG, "canShowDirectAd #######################################");
            Logger.log(TAG, "canShowDirectAd rotate_ad_direct_counter:" + adCounterDirect);
            Logger.log(TAG, "canShowDirectAd direct_position:" +positionDirect);
            Logger.log(TAG, "canShowDirectAd ad_direct_counter_rotate:" + adCounterDirectRotate);
            Logger.log(TAG, "canShowDirectAd direct_ad_count:" + adCountDirect);
            if (adCounterDirectRotate == positionDirect) {
                saveInt(_context, "rotate_ad_direct_counter", 0);
                saveInt(_context, "ad_direct_counter_rotate", 0);
                if (positionDirect > 3) {
                    int progressRandom = randomBetween(positionDirect - 2, positionDirect);
                    saveInt(_context, "direct_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionDirect);
                    saveInt(_context, "direct_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "direct_ad_count", 0);
                Logger.log(TAG, "canShowDirectAd set after direct_ad_count:" + progress_ad_count);
                return true;
            } else if (adCounterDirect >= positionDirect) {
                saveInt(_context, "rotate_ad_direct_counter", 0);
                saveInt(_context, "ad_direct_counter_rotate", 0);
                if (positionDirect > 3) {
                    int progressRandom = randomBetween(positionDirect - 2, positionDirect);
                    saveInt(_context, "direct_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionDirect);
                    saveInt(_context, "direct_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "direct_ad_count", 0);
                Logger.log(TAG, "canShowDirectAd set without direct_ad_count:" + progress_ad_count);
            } else {
                adCounterDirectRotate = getIntPref(_context, "ad_direct_counter_rotate", 0);
                Logger.log(TAG, "canShowDirectAd check ad_direct_counter_rotate:" + adCounterDirectRotate);
                if (adCounterDirectRotate >= adCountDirect) {
                    saveInt(_context, "ad_direct_counter_rotate", 0);
                    positionDirect = positionDirect + 1;
                    // Sets the target above the position, so the next reset comes from the second
                    // branch, as in canShowProgressAd.
                    saveInt(_context, "direct_ad_count", positionDirect);
                    int progress_ad_count = getIntPref(_context, "direct_ad_count", 0);
                    Logger.log(TAG, "canShowDirectAd set rotate direct_ad_count:" +progress_ad_count);
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }


        return false;


    }

    public static void incrementRotateAdCounters(Context _context) {
        // Same paired increment as the other ad types, on the rotate-ad keys.
        saveInt(_context, "rotate_ad_counter", getIntPref(_context, "rotate_ad_counter", 0) + 1);
        saveInt(_context, "ad_counter_rotate", getIntPref(_context, "ad_counter_rotate", 0) + 1);
    }

    /**
     * The same scheme again, but with rotate_position defaulting to 3, so new targets come from
     * 1..3. rotate_ad_counter defaults to 1 when unsaved. On a fresh install (1, 3, 0, target 3)
     * no branch fires and the result is false.
     */
    public static boolean canShowRotateAd(final Context _context) {
        try {
            int adCounterRotate = getIntPref(_context, "rotate_ad_counter", 1);
            int positionRotate = getIntPref(_context, "rotate_position", 3);
            int adCounterBannerRotate = getIntPref(_context, "ad_counter_rotate", 0);
            int adCountRotate = getIntPref(_context, "rotate_ad_count", positionRotate);
            Logger.log(TAG, "canShowRotateAd #######################################");
            Logger.log(TAG, "canShowRotateAd rotate_ad_counter:" + adCounterRotate);
            Logger.log(TAG, "canShowRotateAd rotate_position:" +positionRotate);
            Logger.log(TAG, "canShowRotateAd ad_counter:" + adCounterBannerRotate);
            Logger.log(TAG, "canShowRotateAd rotate_ad_count:" + adCountRotate);
            if (adCounterBannerRotate == positionRotate) {
                saveInt(_context, "rotate_ad_counter", 0);
                saveInt(_context, "ad_counter_rotate", 0);
                if (positionRotate > 3) {
                    int progressRandom = randomBetween(positionRotate - 2, positionRotate);
                    saveInt(_context, "rotate_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionRotate);
                    saveInt(_context, "rotate_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "rotate_ad_count", 0);
                Logger.log(TAG, "canShowRotateAd set after rotate_ad_count:" +progress_ad_count);
                return true;
            } else if (adCounterRotate >= positionRotate) {
                saveInt(_context, "rotate_ad_counter", 0);
                saveInt(_context, "ad_counter_rotate", 0);
                if (positionRotate > 3) {
                    int progressRandom = randomBetween(positionRotate - 2, positionRotate);
                    saveInt(_context, "rotate_ad_count", progressRandom);
                } else {
                    int progressRandom = randomBetween(1, positionRotate);
                    saveInt(_context, "rotate_ad_count", progressRandom);
                }

                int progress_ad_count = getIntPref(_context, "rotate_ad_count", 0);
                Logger.log(TAG, "canShowRotateAd set without rotate_ad_count:" +progress_ad_count);
            } else {
                adCounterBannerRotate = getIntPref(_context, "ad_counter_rotate", 0);
                Logger.log(TAG, "canShowRotateAd check ad_counter:" +adCounterBannerRotate);
                if (adCounterBannerRotate >= adCountRotate) {
                    saveInt(_context, "ad_counter_rotate", 0);
                    positionRotate = positionRotate + 1;
                    saveInt(_context, "rotate_ad_count", positionRotate);

                    int progress_ad_count = getIntPref(_context, "rotate_ad_count", 0);
                    Logger.log(TAG, "canShowRotateAd set rotate rotate_ad_count:" + progress_ad_count);
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }


        return false;
    }

    public static boolean isServiceUnavailable(Context _context) {
        // False until KEY_SERVICE_UNAVAILABLE is saved as true.
        return getBooleanPref(_context, AppConstants.KEY_SERVICE_UNAVAILABLE, false);
    }

    public static boolean shouldShowAdAfterDays(Context _context) {

        // The stored date is expected as dd-MM-yyyy and is converted before subtraction, because
        // daysBetween parses only yyyy-MM-dd.
        String firstDate = getStringPref(_context, "last_user_ad_update_date", "01-01-2016");
        String SecondDate = formatDate(new Date().getTime(), "dd-MM-yyyy");

        // If either string fails to convert, daysBetween receives "" and returns 0.
        int days = daysBetween(convertDateFormat(firstDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                convertDateFormat(SecondDate, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.log("checkForAdLoad", "last_update:" + firstDate);
        Logger.log("checkForAdLoad", "current_update:" + SecondDate);
        Logger.log("checkForAdLoad", "day_different:" + days);

        // A threshold of 0 always allows ads. Otherwise the gap must be strictly greater: with a
        // threshold of 3, a 3-day gap returns false and a 4-day gap returns true.
        if (getIntPref(_context, "show_ad_after_days", 0) == 0 ||
                days > getIntPref(_context, "show_ad_after_days", 0)) {
            return true;
        }
        return false;
    }

    public static int pickRandomAdNetwork(Context _context) {
        int GOOGLE_RATIO = getIntPref(_context, "google_ad_ratio", 100);
        int FACEBOOK_RATIO = getIntPref(_context, "facebook_ad_ratio", 0);
        // Draws from 1..GOOGLE_RATIO+FACEBOOK_RATIO. With the defaults 100 and 0 the draw never
        // exceeds 100, so 1 is returned. With both ratios at 0, randomBetween(1,0) gives 0, which
        // also returns 1.
        int randomNumber = randomBetween(1, (GOOGLE_RATIO + FACEBOOK_RATIO));
        Logger.log("GetRandomAd", "Google Ratio: " + GOOGLE_RATIO);
        Logger.log("GetRandomAd", "Facebook Ratio: " + FACEBOOK_RATIO);
        Logger.log("GetRandomAd", "Random Number: " + randomNumber);
        // Example with 70 and 30: draws 71..100 return 2. Because randomBetween gives its top
        // value 1.5 slots of weight, that happens about 30.5% of the time rather than 30%.
        return randomNumber > GOOGLE_RATIO ? 2 : 1;
    }

    public static Typeface loadMediumTypeface(Context _context) {
        Typeface fontMedium = null;
        try {
            // A new Typeface is created on every call; a missing asset is logged and null is
            // returned.
            fontMedium = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return fontMedium;
    }

    public static Typeface loadRegularTypeface(Context _context) {
        Typeface fontRegular = null;
        try {
            // Same as loadMediumTypeface for the regular weight; null on failure.
            fontRegular = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return fontRegular;
    }

    public static int getAppVersionCode(Context _context) {
        int versionCode = 0;
        try {
            String packageName = _context.getPackageName();
            // Yields 0 if the package info lookup fails.
            versionCode = _context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return versionCode;
    }




    public static void startAlarm(final Context _context) {
        try {
            // A fresh AlarmReceiver is created per call, and setAlarm is given the caller's
            // context.
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.setAlarm(_context);

        } catch (Exception e) {
            Logger.log(TAG, "In Stop Profile " + e.toString());
        }

    }

    public static void stopAlarm(final Context _context) {
        try {

            AlarmReceiver alarm = new AlarmReceiver();
            // Any exception is logged only, so the caller cannot tell whether the cancel worked.
            alarm.cancelAlarm(_context);
            Logger.log(TAG, "after stoping : Alarm is not active");

        } catch (Exception e) {
            Logger.log(TAG, "In Stop Profile " + e.toString());
        }

    }

    public static void resetAlarm(final Context _context) {
        // Stop runs before start. Each catches its own exceptions, so a failed stop does not keep
        // the start from running.
        stopAlarm(_context);
        startAlarm(_context);
    }







}
