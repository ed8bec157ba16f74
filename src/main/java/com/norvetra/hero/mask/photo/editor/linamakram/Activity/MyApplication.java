/*
 * An Application subclass that sets up services for the whole process once, and keeps one shared
 * banner AdView together with its adLoaded flag. onCreate saves a user-agent string in
 * preferences, configures the Universal Image Loader singleton and creates a Toast that can be
 * reused. loadAd builds the banner, and its listener switches adLoaded on and off. getAdView hands
 * out that same view after detaching it from any earlier parent, and destroyAdView clears the view
 * and the flag so the next getAdView builds a new one. refreshGallery and refreshGalleryInfo ask
 * the media scanner to index a saved file.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * The log tag comes from the runtime class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    private ArrayList<Object> pendingItems = new ArrayList<>();

    private int retryCount = 0;
    /**
     * Only onAdLoaded sets this to true. loadAd, a failed load and destroyAdView set it back to
     * false. resumeAd and pauseAd act only while it is true.
     */
    public boolean adLoaded = false;
    /**
     * One banner shared by every screen that calls getAdView. It is null until loadAd runs and
     * again after destroyAdView.
     */
    public AdView adView;
    /**
     * Created once in onCreate, then reused by showToast, which changes its text and duration
     * instead of making a new Toast for each message.
     */
    Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageUtils.setRepeatAlarm(true,getApplicationContext());

        try{
            // Store the system user agent with the app version code and name appended
            String sMetaData = "("
                    + getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionCode + ";"
                    + getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionName
                    + ")";
            // System.getProperty returns null when http.agent is unset, and string concatenation
            // then gives the text "null" followed by the suffix. Example: versionCode 12 and
            // versionName "1.2" append "(12;1.2)".
            String sHttpAgent = (System.getProperty("http.agent")) + sMetaData;
            ImageUtils.saveString(getApplicationContext(), "User_Agent", sHttpAgent);
            Logger.log("onCreate", "http.agent:" + ImageUtils.getStringPref(getApplicationContext(), "User_Agent", ""));
        }catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is saved and startup carries on to the image
            // loader setup.
            Logger.logException(e);
        }

        // The ImageLoader singleton has to be initialised before any screen displays images
        // through ImageLoader.getInstance(). Doing it in onCreate runs it once per process.
        initImageLoader();


        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public void initImageLoader() {
        try {
            // Passing true prefers the external cache directory where that is allowed, and uses
            // the internal one otherwise.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.log(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // These are the defaults for every display call that passes no options of its own.
            // Images are decoded as ARGB_8888 at exactly the target size, rotated as their EXIF
            // data says, and kept in both the memory and disk caches.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Three loader threads. WeakMemoryCache lets the garbage collector drop bitmaps.
            // denyCacheImageMultipleSizesInMemory keeps one decoded size per URI. The disk cache
            // in cacheDir has no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            ImageLoader.getInstance().init(config);
        }catch (Exception e) {
            // Any setup failure is only logged, and the loader stays uninitialised.
            Logger.logException(e);
        }
    }

    /**
     * Runs on the given activity's UI thread, so a background thread can call it. The activity
     * supplies only the thread; the toast itself is built on the application context.
     */
    public void showToast(Activity activity, final String message){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds a new toast if the one from onCreate is missing.
                    if (toast == null)
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(message);
                    // Messages over 40 characters get the long duration: a 41-character message
                    // uses LENGTH_LONG, while a 40-character one uses LENGTH_SHORT.
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Replaces adView with a new SMART_BANNER view built on the given context and sends its ad
     * request. The listener then updates adLoaded, and on failure it also sets the reload_ad_view
     * preference.
     */
    public void loadAd(final Context context) {
        try {
            // A new view has not loaded yet; only the listener's onAdLoaded() callback sets this flag back
            // to true.
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_1).addTestDevice(ShareUtils.TEST_DEVICE_2)
                    .addTestDevice(ShareUtils.TEST_DEVICE_3).build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // On failure the view is destroyed but the field still points to it, so
                        // hasAdView keeps returning true. The reload_ad_view preference is saved
                        // as true.
                        adLoaded = false;
                        try {
                            if(adView != null){
                                adView.destroy();
                            }
                            ImageUtils.saveBoolean(context,"reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Scans one file so the media store matches what is now on disk. The callback runs once the
     * scan has finished.
     */
    public void refreshGallery(File f) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {f.getAbsolutePath()},null,new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag,"Gallery Refreshed Successfully");
                    try {
                        if(path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                        // The media store entry is touched only when the scanner returns a uri for
                        // it.
                        if(uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                            // Only the entry of a file that is gone is removed; a kept file stays listed.
                            if (!f.exists()) {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            }
                            // Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the same file whether or
                            // not its entry was just deleted.
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the shared banner ready to be added to a new layout. An existing view is first
     * removed from its parent, because a View can have only one parent and addView would otherwise
     * throw IllegalStateException. When there is no view, loadAd builds one, so the view returned
     * may still be loading.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            Logger.log(tag, "getAdView:!null");
            try {
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Runs the same scan as refreshGallery, but the callback only logs: it never deletes the entry
     * or sends the broadcast.
     */
    public void refreshGalleryInfo(File f) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {f.getAbsolutePath()},null,new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log(tag,"Gallery Refreshed Successfully");
                    try {
                        if(uri != null) {
                            Logger.log(tag, "Gallery Refreshed uri:" + uri);
                        }
                        if(path != null) {
                            Logger.log(tag, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean hasAdView() {
        // True as soon as a view exists, whether or not it has loaded.
        return adView != null;
    }
    /**
     * Detaches the view before calling destroy(), then clears the field and flag, so the next getAdView
     * builds a fresh view.
     */
    public void destroyAdView(Context context)
    {
        try {
            Logger.log(tag, "call:addDestory");
            if(adView != null){
                try {
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                adView.destroy();
            }
            // These are cleared even when no view existed, which leaves both fields in their empty
            // state.
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True when the flag is set or when adView.isLoading() returns true; always false when there is no
     * view.
     */
    public boolean checkAdLoading() {
        boolean status = false;
        // Example: a view still fetching its first ad has adLoaded false, but isLoading() returns
        // true, so the second branch reports true.
        if(adView != null && adLoaded) {
            Logger.log(tag, "isAdloading:true");
            status = true;
        }
        else  if(adView != null && adView.isLoading()) {
            Logger.log(tag,"isAdloading:true");
            status = true;
        }
        else {
            Logger.log(tag,"isAdloading:false");
        }
        return status;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void resumeAd() {
        // A view that has not loaded is skipped, and so is one that failed and was destroyed,
        // because both leave adLoaded false.
        if (adView != null && adLoaded)
            adView.resume();
    }

    public void pauseAd() {
        if (adView != null && adLoaded)
            adView.pause();
    }

}
