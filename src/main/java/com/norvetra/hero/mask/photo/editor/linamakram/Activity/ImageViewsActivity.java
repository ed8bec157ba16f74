/*
 * Shows saved photos one at a time in a full-screen, zoomable view, with previous and next
 * navigation and buttons to delete, share or set the current photo as wallpaper. onCreate reads a
 * start index, a count and an optional JSON-encoded PhotoItem from the intent, binds the views,
 * and posts a reload that fills frameList from ImageUtils.getSavedPhotos on a later main-thread
 * pass. currentIndex, totalCount, frameList and currentFrame are the shared state. Navigation and
 * deletion change the index, loadCurrentFrame picks the item, and displayCurrentImage loads it
 * through Universal Image Loader, disabling the action buttons until the load ends. A deletion
 * posts a reload whose result decides which photo to show next, or leaves the screen once none
 * remain.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.uri.ImageUriBuilder;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model.PhotoItem;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.zoom.ZoomImageHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds on AdBaseActivity, whose host-activity, progress-view, storage-permission and banner and
 * interstitial helpers are called throughout.
 */
public class ImageViewsActivity extends AdBaseActivity {

    /**
     * Clickable frames that each wrap an icon ImageView; the two listeners tell them apart by
     * reference, not by id.
     */
    private FrameLayout nextButton, previousButton, shareButton, deleteButton, wallpaperButton;
    private boolean imageLoaded = false;
    /**
     * fullPhoto is the single view every photo is loaded into, and zoomHelper wraps it.
     */
    private ImageView nextImage, previousImage, shareImage, deleteImage, wallpaperImage, fullPhoto;
    ImageLoader imageLoader;
    /**
     * At most one share dialog is kept; dismissShareDialog clears it before a new one is built and
     * when the activity is destroyed.
     */
    private AlertDialog shareDialog;
    private String logTag = getClass().getSimpleName();
    private AlertDialogManager messageHelper = new AlertDialogManager();
    /**
     * currentIndex indexes frameList. totalCount starts from the "total" extra and is replaced by
     * frameList.size() on every reload, so the navigation bounds follow the real list.
     */
    private int currentIndex = 0, totalCount = 0;
    /**
     * The photo whose path the delete, share and wallpaper actions use; it is set from the
     * FrameCategory extra or from frameList at currentIndex.
     */
    private PhotoItem currentFrame;
    /**
     * Rebuilt from scratch on each reload, and left empty when storage permission is missing.
     */
    private ArrayList<PhotoItem> frameList = new ArrayList<>();
    private ZoomImageHelper zoomHelper;

    /**
     * Shared by delete, wallpaper and share, which all need storage access; a tap without
     * permission only requests it and does nothing more.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permRequested = false;
            if (!hasStoragePermission()) {
                permRequested = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            }
            // currentFrame is null until a photo is chosen, for example before the posted reload
            // has run when no FrameCategory was passed; taps then do nothing.
            if (!permRequested && currentFrame != null) {
                // The delete button removes the saved photo in this viewer
                if (v == deleteButton) {
                    // An empty or missing path means the item has no file on the card, so a toast
                    // is shown instead of removing anything.
                    if (currentFrame.path != null && currentFrame.path.length() > 0) {
                        File fileToRemove = new File(currentFrame.path);
                        ImageUtils.removeFromDownloads(getHostActivity(), fileToRemove);
                        // Mode 1 makes the posted reload run advanceAfterDelete against the
                        // shortened list.
                        reloadFrameList(1);
                    } else {
                        messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperButton) {
                    setCurrentAsWallpaper();
                } else if (v == shareButton) {
                    shareCurrentImage();
                }
            }
        }
    };

    /**
     * Navigation needs no permission check, since it only moves within the list that is already
     * loaded.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                showNextImage();
            } else if (v == previousButton) {
                showPreviousImage();
            }
        }
    };

    /**
     * Checks the two ends of the list after each successful load: index totalCount - 1 is the last
     * photo and 0 the first. With a single photo both checks match.
     */
    private void updateNavigationColors() {
        if (currentIndex == totalCount - 1) {
            setNextDisabledColor();
        }
        if (currentIndex == 0) {
            setPreviousDisabledColor();
        }
    }

    private void setNextDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextEnabledColor() {
        Color.parseColor("#FFFFFF");
    }

    private void setPreviousDisabledColor() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousEnabledColor() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Moves forward only while a later photo exists: with totalCount 5, index 3 becomes 4 and is
     * loaded, while at index 4 the index stays put. Both branches still call the base class's
     * interstitial show and preload hooks, so a tap at the end reaches them as well.
     */
    private void showNextImage() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;

            setNextEnabledColor();
            setPreviousEnabledColor();

            loadCurrentFrame();
            showInterstitialAd();
            maybePreloadInterstitial();
        } else {
            setNextDisabledColor();
            showInterstitialAd();

            maybePreloadInterstitial();
        }
    }

    /**
     * Mirror of showNextImage for the lower bound 0. advanceAfterDelete also calls it to step back
     * after a deletion, which loads the new index through loadCurrentFrame.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex--;

            setNextEnabledColor();
            setPreviousEnabledColor();

            loadCurrentFrame();
            showInterstitialAd();
            maybePreloadInterstitial();
        } else {
            setPreviousDisabledColor();
            showInterstitialAd();
            maybePreloadInterstitial();
        }
    }

    /**
     * Guards only the upper bound: an index at or past frameList.size() leaves currentFrame and
     * the view unchanged. Exceptions, including those from displayCurrentImage, are logged rather
     * than thrown.
     */
    private void loadCurrentFrame() {
        try {
            if (frameList.size() > currentIndex) {
                currentFrame = frameList.get(currentIndex);
                displayCurrentImage();
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    private void displayCurrentImage() {
        // Clearing the view first keeps the previous photo from showing while the new one loads.
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);
        // ImageUriBuilder turns currentFrame into the URI the loader reads, and the callbacks
        // below drive the progress view and the action buttons for this one load.
        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), currentFrame), fullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressView(true);
                // The action buttons are re-enabled when the load ends, also when it failed or was
                // cancelled, so a broken photo can still be deleted.
                disableActionButtons();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgressView(false);
                    // The zoom state left from the previous photo is reset and the new bitmap
                    // fitted to the view before the buttons come back.
                    zoomHelper.resetZoom();
                    zoomHelper.fitToScreen();

                    imageLoaded = true;
                    enableActionButtons();
                    updateNavigationColors();
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    showProgressView(false);
                    enableActionButtons();
                    messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgressView(false);
                    enableActionButtons();
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
            }
        });
    }

    private void enableActionButtons() {
        deleteButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    /**
     * Only the three action buttons are toggled; the navigation frames stay clickable while a load
     * is running.
     */
    private void disableActionButtons() {
        deleteButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Does nothing when no dialog exists. Otherwise it dismisses a visible dialog, cancels it and
     * drops the reference, so showShareDialog starts from a new dialog each time. Errors are
     * logged.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * The same path check as delete and share; whether the path is a real file is checked later,
     * in setAsWallpaper.
     */
    private void setCurrentAsWallpaper() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            setAsWallpaper(currentFrame.path);
        } else {
            messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The index and count arrive as strings. Integer.parseInt throws NumberFormatException
            // on anything that is not a number, and nothing in this method catches it.
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                // totalCount holds this value only until the posted reload replaces it with the
                // list size.
                totalCount = Integer.parseInt(extras.getString("total"));
            }

            // FrameCategory carries the chosen photo as JSON; when it is present, bindViews shows
            // that photo at once instead of waiting for the list.
            if (extras.containsKey("FrameCategory")) {
                String imageExtra = extras.getString("FrameCategory");
                Logger.log(logTag, "FrameCategory Image Deatails::" + imageExtra);
                currentFrame = new Gson().fromJson(imageExtra, PhotoItem.class);
            }
        }
    }

    private void initImageLoader() {
        try {
            // getInstance returns the library's process-wide singleton, and showShareDialog
            // reaches its memory and disk caches through the same instance.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Wires both listeners, wraps fullPhoto in the zoom helper and then shows the first photo. It
     * must run after readIntentExtras, because the choice between displayCurrentImage and
     * loadCurrentFrame depends on currentFrame.
     */
    private void bindViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        // The frmDownload frame is reused as the delete button, with its icon swapped for
        // ic_delete.
        deleteImage = (ImageView) findViewById(R.id.imgDownload);
        deleteImage.setImageResource(R.drawable.ic_delete);

        deleteButton = (FrameLayout) findViewById(R.id.frmDownload);
        deleteButton.setOnClickListener(actionClickListener);

        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        fullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomHelper = new ZoomImageHelper(fullPhoto);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        applyThemeColor();
        if (currentFrame != null) {
            displayCurrentImage();
        } else {
            // Called from onCreate before the posted reload has run, the list is still empty here,
            // so this call does nothing and the reload shows the start index instead.
            loadCurrentFrame();
        }
    }

    /**
     * Created with the activity on the main thread, so the work that reloadFrameList posts runs on
     * the main thread's queue.
     */
    Handler handler = new Handler();

    /**
     * Runs after the reload, when totalCount is already the new, smaller count while currentIndex
     * still points where the deleted photo was.
     */
    private void advanceAfterDelete() {
        // Deleting the last photo leaves currentIndex equal to the new count: with 5 photos at
        // index 4, 4 photos remain, so 4 == 4 and the view steps back to index 3.
        if (currentIndex == totalCount) {
            // An empty list means the only remaining photo was deleted, so the screen is left.
            if (totalCount == 0) {
                getHostActivity().onBackPressed();
            } else {
                showPreviousImage();
            }
        } else if (currentIndex == 0) {
            // The next photo has moved up into index 0: show it.
            loadCurrentFrame();
        } else {
            // A deletion in the middle shows the photo before it: with 5 photos at index 2, 4
            // photos remain and index 1 is shown.
            showPreviousImage();
        }
    }

    /**
     * Replaces any open share dialog with a new one that previews photoPath and offers one icon
     * per share target.
     */
    public void showShareDialog(Activity context, final String photoPath) {
        try {
            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(getHostActivity()));
            View dialogRootLayout = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(dialogRootLayout);

            ImageView imgPreview = (ImageView) dialogRootLayout.findViewById(R.id.crop_photo);
            // Both cache entries for this file URI are removed first, so the preview reads the
            // file again rather than a bitmap cached earlier under the same path.
            MemoryCacheUtils.removeFromCache("file://" + photoPath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + photoPath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + photoPath, imgPreview);

            ImageView facebookShare = (ImageView) dialogRootLayout.findViewById(R.id.share_facebook);
            // Each target icon closes the dialog, shows the progress view and hands the file to
            // ShareUtils with that app's package name; onActivityResult is where the progress view
            // is hidden again.
            facebookShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareImageToApp(getHostActivity(), photoPath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }
            });

            ImageView whatUpShare = (ImageView) dialogRootLayout.findViewById(R.id.share_whatup);
            whatUpShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareImageToApp(getHostActivity(), photoPath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }
            });

            ImageView instaShare = (ImageView) dialogRootLayout.findViewById(R.id.share_instagram);
            instaShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareImageToApp(getHostActivity(), photoPath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }
            });

            ImageView googlePlusShare = (ImageView) dialogRootLayout.findViewById(R.id.share_gplus);
            googlePlusShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareImageToApp(getHostActivity(), photoPath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }
            });

            ImageView twitterShare = (ImageView) dialogRootLayout.findViewById(R.id.share_twitter);
            twitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showProgressView(true);
                        ShareUtils.shareImageToApp(getHostActivity(), photoPath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }
            });

            // The last icon uses the generic share without a package name, and this method never
            // hides it, unlike the app-specific icons.
            ImageView otherShare = (ImageView) dialogRootLayout.findViewById(R.id.share_other);
            otherShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                    showProgressView(true);
                    ShareUtils.shareImage(getHostActivity(), photoPath, getString(R.string.app_name));
                }
            });
            // Each app-specific icon is shown only when its package is installed, so the dialog
            // offers only targets found on the device.
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.facebook.katana")) {
                facebookShare.setVisibility(View.VISIBLE);
            } else {
                facebookShare.setVisibility(View.GONE);
            }

            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.whatsapp")) {
                whatUpShare.setVisibility(View.VISIBLE);
            } else {
                whatUpShare.setVisibility(View.GONE);
            }

            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.instagram.android")) {
                instaShare.setVisibility(View.VISIBLE);
            } else {
                instaShare.setVisibility(View.GONE);
            }

            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.google.android.apps.plus")) {
                googlePlusShare.setVisibility(View.VISIBLE);
            } else {
                googlePlusShare.setVisibility(View.GONE);
            }

            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.twitter.android")) {
                twitterShare.setVisibility(View.VISIBLE);
            } else {
                twitterShare.setVisibility(View.GONE);
            }

            shareDialog = builder.create();
            shareDialog.show();
            // The colour is parsed after show(). A malformed APP_COLOR_THEME value throws here, so
            // the dialog stays open with its default button colours and the error is logged;
            // "#424242" is used when the preference is unset.
            int customColorPref = Color.parseColor(ImageUtils.getStringPref(getHostActivity(),
                    "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(customColorPref);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(customColorPref);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Acts only when the path is an existing regular file and otherwise returns without a message.
     * The file is first passed to the media scanner to obtain a content Uri, and a chooser for
     * ACTION_ATTACH_DATA then lets the user pick the app that applies the photo.
     */
    public void setAsWallpaper(String selectedPath) {
        try {
            File selectedFile = new File(selectedPath);
            if (selectedFile.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{selectedFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // Hiding the progress view and starting the chooser touch the
                                    // UI, so this work is moved into runOnUiThread instead of
                                    // running in the scanner callback itself.
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            showProgressView(false);
                                            Logger.log(logTag, "picUri : " + uri);
                                            try {
                                                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                setAsIntent.setDataAndType(uri, "image/*");
                                                setAsIntent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(setAsIntent, "Set as:"));
                                            } catch (Exception ve) {
                                                Logger.logException(ve);
                                                // If starting the chooser throws, a plain
                                                // ACTION_VIEW of the same Uri is tried instead; a
                                                // second failure is only logged.
                                                try {
                                                    Intent setAsIntent = new Intent();
                                                    setAsIntent.setAction(Intent.ACTION_VIEW);
                                                    setAsIntent.setDataAndType(uri, "image/*");
                                                    startActivity(setAsIntent);
                                                } catch (Exception exception) {
                                                    Logger.logException(exception);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception exception) {
                                    Logger.logException(exception);
                                    showProgressView(false);
                                    messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception exception) {
            Logger.logException(exception);
            showProgressView(false);
            messageHelper.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * The reload runs on a later pass of the main thread's queue, not before this method returns.
     * Mode 1 means a photo was just deleted. Mode 0 refreshes the list and shows the start photo
     * when none is shown yet.
     */
    public void reloadFrameList(final int shiftMode) {
        // Posting defers the work until after the current message, so when it is called from
        // onCreate it runs after bindViews has bound fullPhoto and the other views that
        // loadCurrentFrame needs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameList.clear();
                // Without storage permission the list stays empty and totalCount becomes 0.
                if (hasStoragePermission()) {
                    frameList.addAll(ImageUtils.getSavedPhotos());
                }
                totalCount = frameList.size();
                if (shiftMode == 1) {
                    advanceAfterDelete();
                } else if (currentFrame == null) {
                    // Started without a FrameCategory: the start index is shown once the list is in.
                    loadCurrentFrame();
                }
            }
        });
    }

    public void applyThemeColor() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Opens the share dialog for the current photo's path, or shows the same missing-picture toast
     * as delete and wallpaper when the path is empty.
     */
    public void shareCurrentImage() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            showShareDialog(getHostActivity(), currentFrame.path);
        } else {
            messageHelper.showToast(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Any activity that returns here, such as a share target, ends with the progress view hidden
     * that was shown before it started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    /**
     * The order matters: the extras must set currentFrame before bindViews chooses how to show the
     * first photo, and the reload is posted before bindViews but runs only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        readIntentExtras();
        initImageLoader();
        reloadFrameList(0);
        bindViews();

        // The banner and interstitial are set up only when a network is available.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * The share dialog is dismissed before super.onDestroy so its window is not left attached to a
     * finishing activity. Ad teardown errors are logged so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        dismissShareDialog();
        try {
            hideAdView(true);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        super.onDestroy();
    }
}
