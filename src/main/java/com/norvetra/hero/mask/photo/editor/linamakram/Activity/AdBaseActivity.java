/*
 * Adds banner and interstitial ads, storage-permission requests and progress indicators to the
 * screens that extend this activity. Banners start in initBannerAd, which checks the ImageUtils
 * gates and posts delayedAdRunnable. That runnable leads to loadBannerAd and loadAdView, which
 * either alternate between Google and Facebook banner views or insert the view from
 * AdUtils.getAdView into adContainer. Interstitials come in two forms: a static shared instance,
 * which preloadGoogleInterstitialAd fills and startActivityForResultWithAd shows before opening
 * the next screen, and a per-activity pendingInterstitialAd used by showInterstitialAd. The
 * runnables share handler, adContainer, adLoaded, adVisible and retryPending, so hideAdView,
 * clearAds and onDestroy remove all three runnables before touching the container or the banners.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.progressview.ProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclasses supply a LinearLayout for the banner; initBannerAd(layoutId) looks it up, and both
 * banner loaders fall back to R.id.adLayout while adContainer is still null.
 */
public class AdBaseActivity extends AppCompatActivity {

    /**
     * Tag for most Logger.log calls here; a few calls pass the literal "LocalBaseActivity"
     * instead, which matches this default.
     */
    public String logTag = "LocalBaseActivity";
    /**
     * Used only by the final branch of requestStoragePermission, once the system prompt is no
     * longer offered.
     */
    public AlertDialogManager permissionDialog = new AlertDialogManager();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread, so every runnable posted here may change views.
     */
    public Handler handler = new Handler();
    /**
     * Static, so one preload serves whichever subclass screen next calls
     * startActivityForResultWithAd; each preloadGoogleInterstitialAd call replaces it with a fresh
     * instance.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Built lazily by showProgressDialog and set back to null on dismiss, so the next show builds
     * a new dialog that reads the prefs again.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on first showProgressView(true) and reused after that; hiding it does not clear the
     * field.
     */
    ProgressView progressView;
    /**
     * Stays null until initBannerAd or a banner loader finds it; the runnables and loaders check
     * for null before each use.
     */
    protected LinearLayout adContainer;
    /**
     * Per-activity interstitial built with the activity as context by loadInterstitialAd, separate
     * from the static interstitialAd.
     */
    protected InterstitialAd pendingInterstitialAd;
    /**
     * Copied from each loader's isRetry argument. When a load fails while this is true, the
     * failing listener clears it and loads the other network once with isRetry false. Example:
     * loadGoogleBannerAd(true) fails, so loadFacebookBannerAd(false) runs; if that also fails,
     * retryPending is already false and no further load starts.
     */
    private boolean retryPending = false;
    /**
     * Posted by initBannerAd with a 1500 ms delay. The network check runs again at fire time
     * because connectivity can change during the delay.
     */
    protected Runnable delayedAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                loadBannerAd();
            }
        }
    };
    /**
     * Posted by loadBannerAd every 1500 ms while AdUtils.isBannerEnabled is false. The chain stops
     * once banners become enabled, the network check fails (loadBannerAd then does nothing), or
     * the callbacks are removed.
     */
    protected Runnable loadBannerRunnable = new Runnable() {
        @Override
        public void run() {
            loadBannerAd();
        }
    };
    /**
     * After either loader runs, only the banner that loader created is non-null, because
     * destroyBanners clears both first.
     */
    private AdView googleBannerAd;
    private com.facebook.ads.AdView facebookBannerAd;
    /**
     * Set true by either banner listener's onAdLoaded. loadBannerAd also sets it true right away
     * on its AdUtils path without waiting for a callback. rotateAd and the reload check in
     * loadAdView read it.
     */
    protected boolean adLoaded = false;
    /**
     * Read and flipped by rotateAdRunnable. False means the next run without rotateData hides the
     * banner and schedules a re-show. True means the next run only shows it.
     */
    protected boolean adVisible = true;
    /**
     * Loaded from the rotate_data pref by initBannerAd and rotateAd. When true, rotateAdRunnable
     * only ever makes the container visible.
     */
    protected boolean rotateData = false;
    /**
     * Trace without rotateData: rotateAd sets adVisible false and posts this runnable. The first
     * run sets adVisible true, hides the container and reposts after 3000 ms. The second run sets
     * adVisible false and shows the container again, with no repost, so the banner is gone for
     * about three seconds.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            // In rotate mode the banner is never hidden; adVisible is still cleared so a later run
            // without rotateData shows it.
            if (rotateData) {
                adVisible = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // Hide step of the cycle; the container is only changed when it is currently
                // VISIBLE, so an INVISIBLE container set by hideAdView is left unchanged.
                if (!adVisible) {
                    adVisible = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // The repost happens only on the hide step, so each cycle is one hide and one
                    // show, not an endless loop.
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adVisible = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };

    /**
     * Opens intent from the given activity; the ad prefs and checks are read from this activity.
     * If intent is non-null and no exception occurs, the screen is always started, either at once
     * or from onAdClosed after the shared interstitial is dismissed.
     */
    public void startActivityForResultWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            // With show_progress set, the direct interstitial path is skipped and the screen opens
            // immediately.
            if (ImageUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                // Any failed gate (the days check, ads disabled, service unavailable or no
                // network) skips the ad and opens the screen directly.
                if (ImageUtils.shouldShowAdAfterDays(getHostActivity())) {
                    if (ImageUtils.isAdsDisabled(getHostActivity()) || ImageUtils.isServiceUnavailable(getHostActivity()) || !ImageUtils.isNetworkAvailable(getHostActivity())) {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // direct_position falls back to 5 when unset. A value of 0 turns this path
                        // off: the screen opens and the method returns before any counter is
                        // touched, and maybeShowInterstitial then handles ads instead.
                        int direct_position = ImageUtils.getIntPref(getHostActivity(), "direct_position", 5);
                        if (direct_position != 0) {
                            ImageUtils.incrementDirectAdCounters(getHostActivity());
                        } else {
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                            return;
                        }
                        // When canShowDirectAd is true but the shared ad is not loaded, the screen
                        // opens with no ad and no preload is requested on this branch.
                        if (ImageUtils.canShowDirectAd(getHostActivity())) {
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                Logger.log(logTag, "interstitialAd Already Loaded");
                                ImageUtils.resetProgressAdCounters(getHostActivity());
                                // The counters are reset before show(), so the next canShowDirectAd
                                // check starts from zero.
                                interstitialAd.show();
                                // Here the intent is started only from this listener's onAdClosed()
                                // callback, after the next preload has been requested.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        // Replaces the static instance, so the ad just closed is
                                        // never reused and the next call finds a new one loading.
                                        preloadGoogleInterstitialAd();
                                        if (intent != null) {
                                            activity.startActivityForResult(intent, requestCode);
                                        }
                                    }
                                });
                            } else if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            // Starts a new preload only when no instance exists or the current one
                            // reports neither isLoaded() nor isLoading(). An instance already reporting either is
                            // left alone. The intent is started immediately in both cases.
                            if (interstitialAd != null && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                                preloadGoogleInterstitialAd();
                            } else if (interstitialAd == null) {
                                preloadGoogleInterstitialAd();
                            }

                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    }
                } else {
                    // The days check failed, so no ad state is touched.
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            }

        } catch (Exception e) {
            // An exception thrown before startActivityForResult is reached is logged and
            // swallowed, so the screen is not opened in that case.
            Logger.logException(e);
        }
    }

    /**
     * Listener for the Google banner. onAdLoaded() marks the banner loaded; onAdFailedToLoad(int) tears it down.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Destroys the failed view and, if a retry is armed, hands off to Facebook with
            // isRetry false, which disarms any further fallback.
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                Logger.log("LocalBaseActivity", "isRetry: " + retryPending);
                // The flag is cleared before the call; loadFacebookBannerAd(false) also sets it
                // false, so the failure chain stops after two networks.
                if (retryPending) {
                    retryPending = false;
                    loadFacebookBannerAd(false);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // Only this flag changes; the view was already added to the container by
                // loadGoogleBannerAd.
                adLoaded = true;
                // Code to be executed when an ad finishes loading.
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * isRetry picks the ad size and arms the one-time Facebook fallback in googleBannerListener.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        this.retryPending = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean enableLayer = false;
                // A software layer is forced when the API level is exactly LOLLIPOP or the model
                // name contains "nexus" in any case; other devices keep the default layer type. A
                // null container throws here, and the catch only logs it.
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    enableLayer = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (enableLayer || isNexus) {
                    adContainer.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ignored) {
                Logger.logException(ignored);
            }
        }

        // Create the adView, after destroying the banners that it replaces.
        destroyBanners();
        // Built with the activity as context, unlike the shared interstitial.
        googleBannerAd = new AdView(getHostActivity());
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Retry loads use AdSize.BANNER and first loads use AdSize.SMART_BANNER.
        if (isRetry) {
            googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }
        // The shared listener acts on the googleBannerAd field, so a failure always tears down the
        // latest Google view.
        googleBannerAd.setAdListener(googleBannerListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        googleBannerAd.loadAd(adRequest);

        // Clearing before adding keeps a single banner in the container. The container is made
        // visible at once, before the load result arrives.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows only when the show_progress pref is true; otherwise show(true) does nothing.
     * Dismissing happens only when the dialog is showing. A dialog that exists but is not showing
     * is kept and shown again on the next call.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    if (ImageUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(ImageUtils.getDialogThemeWrapper(getHostActivity()));
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            // rotate_data is read only when the dialog is built, so changing it
                            // later has no effect on an existing dialog.
                            if (ImageUtils.getBooleanPref(getHostActivity(), "rotate_data", false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds and loads a new shared instance, even when one is already loaded. Its
     * listener only logs; startActivityForResultWithAd attaches its own listener when it shows the
     * ad.
     */
    private void preloadGoogleInterstitialAd() {
        Logger.log(logTag, "preloadGoogleInterstitialAd  Call");
        // The shared instance outlives this screen, so it holds the application, not the activity.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        });

        Logger.log(logTag, "preloadGoogleInterstitialAd  New Request");
        // The request registers the three test device ids held in ShareUtils.
        AdRequest ad = new AdRequest.Builder().addTestDevice(ShareUtils.TEST_DEVICE_1).addTestDevice(ShareUtils.TEST_DEVICE_2).addTestDevice(ShareUtils.TEST_DEVICE_3).build();
        interstitialAd.loadAd(ad);
    }

    /**
     * Public counterpart of loadGoogleBannerAd with the same container setup, retry arming and
     * container handling. Both the isRetry branches and both ternary arms choose BANNER_HEIGHT_50,
     * so isTablet and isRetry do not change the size.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.log(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        this.retryPending = isRetry;
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean enableLayer = false;
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    enableLayer = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (enableLayer || isNexus) {
                    adContainer.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ignored) {
                Logger.logException(ignored);
            }
        }
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        Logger.log("LocalBaseActivity", "isRetry: " + isRetry);
        destroyBanners();
        if (isRetry) {
            facebookBannerAd = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerAd = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // With a shared listener, onError always tears down whichever Facebook view the field
        // holds now.
        facebookBannerAd.setAdListener(facebookBannerListener);
        facebookBannerAd.loadAd();

        // As with the Google banner, the view is placed and the container shown before loading
        // finishes.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Destroys both banner views: those that a new load replaces, and those left at onDestroy.
    private void destroyBanners() {
        // Nulling each field lets later null checks in the listeners, onPause and clearAds see
        // that the view is gone.
        if (googleBannerAd != null) {
            googleBannerAd.destroy();
            googleBannerAd = null;
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }
    }

    /**
     * Listener for the Facebook banner. onAdLoaded marks it loaded;
     * onError tears it down.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                // Marks the Facebook banner loaded; rotateAd and loadAdView read this flag.
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                // Mirrors the Google failure path: falls back to a Google SMART_BANNER (isRetry
                // false) once, only when a retry was armed.
                adLoaded = false;
                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }

                if (retryPending) {
                    retryPending = false;
                    loadGoogleBannerAd(false);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The click and impression callbacks are required by the interface and take no action
        // here.
        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    };

    /**
     * Only stores the value; it takes effect on the next rotateAdRunnable run.
     */
    protected void setRotateData(boolean rotateData) {
        this.rotateData = rotateData;
    }

    /**
     * The container is looked up only while adContainer is null, so a second call with a different
     * id keeps the first container. When the gates fail, clearAds empties the slot; otherwise a
     * single banner load is scheduled 1500 ms out.
     */
    public void initBannerAd(int layoutId) {
        setRotateData(ImageUtils.getBooleanPref(getHostActivity(), "rotate_data", false));
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(layoutId);
            try {
                boolean enableLayer = false;
                // Unlike the loaders' exactly-LOLLIPOP test, this path gives a software layer to
                // every device at API 21 or above.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    enableLayer = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (enableLayer || isNexus) {
                    adContainer.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ignored) {
                Logger.logException(ignored);
            }
        }
        try {
            // needsAd is true only when the days check passes and ads are enabled, the service is
            // available and the network is up.
            boolean needsAd = false;
            if (ImageUtils.shouldShowAdAfterDays(getHostActivity())) {
                if (ImageUtils.isAdsDisabled(getHostActivity()) || ImageUtils.isServiceUnavailable(getHostActivity()) || !ImageUtils.isNetworkAvailable(getHostActivity())) {
                    needsAd = false;
                } else {
                    needsAd = true;
                }
            } else {
                needsAd = false;
            }
            if (!needsAd) {
                clearAds();
                return;
            }
            // Removing before posting collapses repeated initBannerAd calls into one pending load.
            handler.removeCallbacks(delayedAdRunnable);
            handler.postDelayed(delayedAdRunnable, 1500);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * All three runnables are cancelled in every case. The container is emptied only when
     * reload_ad_view is false. GONE gives up the layout space and INVISIBLE keeps it. The banner
     * views are not destroyed here.
     */
    public void hideAdView(boolean visibilityGone) {
        try {
            handler.removeCallbacks(delayedAdRunnable);
            handler.removeCallbacks(loadBannerRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            if (!ImageUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false) && adContainer != null) {
                adContainer.removeAllViews();
                if (visibilityGone) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }

                } else {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Branches in order: if a rationale is due for WRITE, request WRITE only; else if due for
     * READ, request READ only; else on the first call request both; otherwise show
     * permissionDialog. Example: a fresh install takes the both branch; after one denial the
     * rationale branch repeats the prompt; once the rationale is no longer offered, the dialog is
     * shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        boolean firstStorageTimePermission = ImageUtils.getBooleanPref(getHostActivity(), "firstTimePermission", true);
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getHostActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getHostActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else if (firstStorageTimePermission) {
            // The flag is saved before the request, so later calls never repeat this branch even
            // if the prompt is dismissed.
            ImageUtils.saveBoolean(getHostActivity(), "firstTimePermission", false);
            android.support.v4.app.ActivityCompat.requestPermissions(
                    getHostActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            permissionDialog.showPermissionDialog(getHostActivity());
        }
    }

    /**
     * The colour comes from the APP_COLOR_THEME pref, "#424242" by default. Color.parseColor
     * throws IllegalArgumentException on a malformed string; the catch logs it and the view is not
     * run.
     */
    public void showProgressView(boolean show) {
        try {
            if (show) {
                try {
                    if (progressView == null) {
                        progressView = new ProgressView(getHostActivity());
                    }
                    int progressColor = Color.parseColor(ImageUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
                    progressView.setColor(progressColor);
                    progressView.run();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    if (progressView != null) {
                        progressView.hide();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns this activity; the class uses it as the Context for prefs, ad views, dialogs and
     * permission calls.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Returns without action when there is no network or no container. With reload_ad_view set, a
     * Google or Facebook banner is loaded with isRetry true, so a failure falls back once to the
     * other network.
     */
    protected void loadAdView() {
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            if (adContainer == null) {
                return;
            }
            try {
                if (ImageUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                    // googleBannerAd is null while a Facebook banner is shown, so a new call
                    // reloads even after the Facebook banner has loaded.
                    if (googleBannerAd == null || !adLoaded) {
                        // pickRandomAdNetwork is called again for the second test, so Facebook is
                        // chosen only when the first call gives something other than 1 and the
                        // second gives 2; every other outcome loads Google.
                        if (ImageUtils.pickRandomAdNetwork(getApplicationContext()) == 1) {
                            loadGoogleBannerAd(true);
                        } else if (ImageUtils.pickRandomAdNetwork(getApplicationContext()) == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    // Without reload_ad_view, the container's contents are replaced by the view
                    // AdUtils.getAdView returns.
                    Logger.log(logTag, "AddUtils.getAdView Call");
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(AdUtils.getAdView(getHostActivity()));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * With reload_ad_view set, this defers to loadAdView. Otherwise, when banners are enabled, it
     * loads, marks adLoaded and schedules rotateAdRunnable 3000 ms out. Because adVisible starts
     * true, that first run only makes the container visible.
     */
    protected void loadBannerAd() {
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            // Cancels any pending poll so only one loadBannerRunnable chain exists.
            handler.removeCallbacks(loadBannerRunnable);
            if (ImageUtils.getBooleanPref(getHostActivity(), "reload_ad_view", false)) {
                loadAdView();
            } else {
                if (AdUtils.isBannerEnabled(getHostActivity())) {
                    loadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adLoaded = false;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // Hides the slot and polls again in 1500 ms; each pass calls
                    // AdUtils.scheduleBannerAd before reposting.
                    AdUtils.scheduleBannerAd(getHostActivity());
                    handler.postDelayed(loadBannerRunnable, 1500);
                }
            }
        }
    }

    /**
     * The pending runnables hold a reference to this activity through the handler, so they are
     * removed before the banners are destroyed. The interstitials are not released here.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(delayedAdRunnable);
            handler.removeCallbacks(loadBannerRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            destroyBanners();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Only the Google banner and the AdUtils ad are paused; the Facebook banner view gets no pause
     * call here.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.isAdEnabled(getHostActivity()) && AdUtils.isBannerEnabled(getHostActivity())) {
                AdUtils.pauseAd(getHostActivity());
            }
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super runs first in onResume, the reverse of onPause, where it runs last.
        super.onResume();
        try {
            if (AdUtils.isAdEnabled(getHostActivity()) && AdUtils.isBannerEnabled(getHostActivity())) {
                AdUtils.resumeAd(getHostActivity());
            }
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * onStart and onStop only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Counters move only when a container exists and adLoaded is true. When canShowRotateAd allows
     * it, rotate_data is reread and the runnable runs at once with adVisible false. Without
     * rotateData the banner then hides for about 3 s and returns; with rotateData it only stays
     * visible.
     */
    public void rotateAd() {
        try {
            Logger.log(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.log(logTag, "rotateAd Call with add loaded");
                ImageUtils.incrementRotateAdCounters(getHostActivity());
                if (ImageUtils.canShowRotateAd(getHostActivity())) {
                    setRotateData(ImageUtils.getBooleanPref(getHostActivity(), "rotate_data", false));
                    Logger.log(logTag, "canShowRotateAd Now");
                    adVisible = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Cancels every runnable, empties and hides the container, and resets adLoaded. The AdUtils
     * state is cleared only when both AdUtils flags are on. Only the Google banner is destroyed
     * here; a Facebook banner leaves the container but its field is cleared later by
     * destroyBanners.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(delayedAdRunnable);
            handler.removeCallbacks(loadBannerRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            try {
                if (AdUtils.isAdEnabled(getHostActivity()) && AdUtils.isBannerEnabled(getHostActivity())) {
                    AdUtils.clearAdState(getHostActivity());
                }
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The counterpart of the direct path in startActivityForResultWithAd. With show_progress set,
     * it always calls showInterstitialAd. Otherwise it does so only when the gates pass and
     * direct_position is 0, the same case in which the direct path opens screens without an ad.
     */
    public void maybeShowInterstitial() {
        if (ImageUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
            showInterstitialAd();
        } else {
            if (ImageUtils.shouldShowAdAfterDays(getHostActivity()) && !ImageUtils.isAdsDisabled(getHostActivity()) && !ImageUtils.isServiceUnavailable(getHostActivity()) && ImageUtils.isNetworkAvailable(getHostActivity())) {
                int direct_position = ImageUtils.getIntPref(getHostActivity(), "direct_position", 5);
                if (direct_position == 0) {
                    showInterstitialAd();
                }
            }
        }
    }

    /**
     * Preloads the shared interstitial only when show_progress is off, the gates pass and
     * direct_position is non-zero, the case in which startActivityForResultWithAd can show it.
     * Each call starts a new load.
     */
    public void maybePreloadInterstitial() {
        if (ImageUtils.getBooleanPref(getHostActivity(), "show_progress", false)) {
            return;
        }
        if (ImageUtils.shouldShowAdAfterDays(getHostActivity()) && !ImageUtils.isAdsDisabled(getHostActivity()) && !ImageUtils.isServiceUnavailable(getHostActivity()) && ImageUtils.isNetworkAvailable(getHostActivity())) {
            int direct_position = ImageUtils.getIntPref(getHostActivity(), "direct_position", 5);
            if (direct_position != 0) {
                preloadGoogleInterstitialAd();
            }
        }
    }

    /**
     * Increments the common and progress counters before asking canShowProgressAd, so each call is
     * counted even when no ad is shown. A failed gate returns before any counter changes.
     */
    public void showInterstitialAd() {
        try {
            if (ImageUtils.shouldShowAdAfterDays(getHostActivity())) {
                if (ImageUtils.isAdsDisabled(getHostActivity()) || ImageUtils.isServiceUnavailable(getHostActivity()) || !ImageUtils.isNetworkAvailable(getHostActivity())) {
                    return;
                }

                ImageUtils.incrementCommonCounter(getHostActivity());
                ImageUtils.incrementProgressAdCounters(getHostActivity());
                if (ImageUtils.canShowProgressAd(getHostActivity())) {
                    showInterstitialSafely();
                }

            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    protected void showInterstitialSafely() {
        try {
            // Any exception from building or loading the ad is logged here instead of reaching the
            // caller.
            loadInterstitialAd();
        } catch (Exception t) {
            Logger.logException(t);
        }
    }

    /**
     * Uses the per-activity pendingInterstitialAd, not the shared static one. If the existing
     * instance reports isLoaded() true, show() is called on it directly; otherwise a new instance is built.
     */
    protected void loadInterstitialAd() {
        if (pendingInterstitialAd != null && pendingInterstitialAd.isLoaded()) {
            Logger.log(logTag, "interstitialAd Loaded");
            pendingInterstitialAd.show();
        } else {
            Logger.log(logTag, "interstitialAd Load");
            // The dialog appears only when show_progress is set, because showProgressDialog checks
            // that pref.
            showProgressDialog(true);
            // A new instance replaces any earlier one that has not loaded, so a failed ad is never
            // retried; the next call simply builds another.
            pendingInterstitialAd = new InterstitialAd(this);
            pendingInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest ad = new AdRequest.Builder().addTestDevice(ShareUtils.TEST_DEVICE_1).addTestDevice(ShareUtils.TEST_DEVICE_2).addTestDevice(ShareUtils.TEST_DEVICE_3).build();
            pendingInterstitialAd.loadAd(ad);
            pendingInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        // The dialog closes as soon as the ad opens, so it does not stay on screen
                        // behind the ad.
                        showProgressDialog(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load only dismisses the dialog; nothing is shown and no retry is
                    // scheduled.
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // Code to be executed when an ad request fails.
                        showProgressDialog(false);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // Show the interstitial once it has finished loading.
                        showProgressDialog(false);
                        // isLoaded() is checked again before show(), matching the guard at the top of
                        // loadInterstitialAd.
                        if (pendingInterstitialAd.isLoaded()) {
                            pendingInterstitialAd.show();
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });
        }

    }

    /**
     * Below API 23 this always returns true. On M and later, READ is checked only when WRITE is
     * granted; a denial of either makes the result false.
     */
    public boolean hasStoragePermission() {
        boolean writeStoragePermission = true;
        boolean readStoragePermission = true;
        int storagePermission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermission = android.support.v4.content.ContextCompat.checkSelfPermission(
                    getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                writeStoragePermission = false;
            } else {
                storagePermission = android.support.v4.content.ContextCompat.checkSelfPermission(
                        getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                    readStoragePermission = false;
                }
            }
        }
        return writeStoragePermission && readStoragePermission;
    }

}
