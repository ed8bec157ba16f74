/*
 * Runs the app's home screen: it lays out image buttons by percentages of the screen size, sends
 * taps to photo picking, saved works, the ideas dialog and a popup menu, and shows Facebook and
 * AdMob ads along the way. A photo moves from showPickPhotoDialog through the permission wrappers
 * to openCamera or openGallery, then onActivityResult (codes 191 and 292) resolves photoFile, and
 * processPickedImage hands its path to openEditPhoto (code 9824). When storage permission is
 * missing, the request carries a code that onRequestPermissionsResult uses to call the same
 * wrapper again. photoFile and facebookInterstitial are shared by these callbacks, and each new
 * interstitial destroys the previous one. onCreate also fetches a featured-apps list with Volley
 * into a horizontal list and clears the image-loader caches once more than seven days have passed.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.BackPressTimer;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.FileUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.IdeaItem;
import com.norvetra.hero.mask.photo.editor.linamakram.Idea.ideaGrid;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.FeaturedAppAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * Set to true when openEditPhoto launches the editor.
     */
    boolean isEditingPhoto = false;
    /**
     * Replaced with a new empty list at the start of each loadIdeasFromServer call and filled from
     * the response. The adapter and its click handler then index into it by position.
     */
    private ArrayList<IdeaItem> ideaList;
    private TextView advertisingText;
    RecyclerView ideasRecycler;
    Activity activity;
    /**
     * Pixel size of the default display, filled in by applyLayoutSizes and used only there to size
     * and place views.
     */
    int screenWidth;
    int screenHeight;
    ImageView menuImage;
    ImageView letsStartImage, ideasImage, savePhotoImage, moreAppImage, rateUsImage;
    ImageView startImage, whatsDpImage, savedPhotoImage;
    /**
     * Target file for the camera, created in openCamera before the camera starts. onActivityResult
     * may replace it with a path resolved from a returned Uri, and processPickedImage requires
     * that it exists.
     */
    File photoFile;
    ImageView menuLogo;
    private NativeAdScrollView nativeAdView;
    private NativeAdsManager nativeAdsManager;
    /**
     * Shared by showInterstitialSafely and the ideas tap in onClick. Each of them destroys the
     * current instance before creating a new one, and onDestroy destroys whichever instance is
     * current.
     */
    public InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    ImageLoader imageLoader;
    /**
     * Posted 2000 ms after the user returns from permission settings and removed again in
     * onDestroy. It preloads only while a network connection is available.
     */
    Runnable preloadRunnable = new Runnable() {
        public void run() {
            if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                maybePreloadInterstitial();
            }
        }
    };

    /**
     * Writes 1 when the launching intent carries a "notify_open" extra and 0 when it has other
     * extras but not that one. With no intent or no extras, nothing is written and the stored
     * value stays as it was.
     */
    private void saveNotificationFlag() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                ImageUtils.saveInt(getHostActivity(), "notification_open", 1);
            } else {
                ImageUtils.saveInt(getHostActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run before applyLayoutSizes, which sets sizes and positions on these views.
     * moreAppImage, rateUsImage and menuLogo get no click listener here.
     */
    private void bindViews() {
        menuImage = (ImageView) findViewById(R.id.imgMenu);
        menuImage.setOnClickListener(this);
        letsStartImage = (ImageView) findViewById(R.id.img_lets_start);
        letsStartImage.setOnClickListener(this);
        startImage = (ImageView) findViewById(R.id.imgStart);
        startImage.setOnClickListener(this);
        whatsDpImage = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpImage.setOnClickListener(this);
        savedPhotoImage = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoImage.setOnClickListener(this);
        ideasImage = (ImageView) findViewById(R.id.img_ideas);
        ideasImage.setOnClickListener(this);
        savePhotoImage = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoImage.setOnClickListener(this);
        moreAppImage = (ImageView) findViewById(R.id.img_more_app);
        rateUsImage = (ImageView) findViewById(R.id.img_rate_us);
        menuLogo = (ImageView) findViewById(R.id.menu_logo);
    }

    /**
     * Every size and offset is a whole-number percentage of the screen, truncated by integer
     * division. On a 1080 x 1920 screen, menuLogo is 216 x 384 at (324, 324), letsStartImage is
     * 108 x 134 at (486, 615), and rateUsImage sits at (302, 1155).
     */
    private void applyLayoutSizes() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Example: 1920 * 20 / 100 = 384 px tall on a 1920 px screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth * 20) / 100, (screenHeight * 20) / 100);
        menuLogo.setLayoutParams(layoutParams);
        // Both X and Y positions are derived from the screen width
        menuLogo.setX((screenWidth * 30) / 100);
        menuLogo.setY((screenWidth * 30) / 100);
        // One params object is shared by letsStartImage and ideasImage, so both get 10% of the
        // width by 7% of the height.
        RelativeLayout.LayoutParams startAndIdeasParams = new RelativeLayout.LayoutParams((screenWidth * 10) / 100, (screenHeight * 7) / 100);
        RelativeLayout.LayoutParams savePhotoParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 6) / 100);
        RelativeLayout.LayoutParams rateUsParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 8) / 100);
        // The variable is reused here for moreAppImage at 12% by 7%. menuLogo keeps the params
        // object it was given above.
        layoutParams = new RelativeLayout.LayoutParams((screenWidth * 12) / 100, (screenHeight * 7) / 100);
        letsStartImage.setLayoutParams(startAndIdeasParams);
        ideasImage.setLayoutParams(startAndIdeasParams);
        savePhotoImage.setLayoutParams(savePhotoParams);
        moreAppImage.setLayoutParams(layoutParams);
        rateUsImage.setLayoutParams(rateUsParams);
        rateUsImage.setX((screenWidth * 28) / 100);
        // A Y offset of 107% of the width still fits on a tall screen, for example 1155 px of
        // 1920.
        rateUsImage.setY((screenWidth * 107) / 100);
        savePhotoImage.setX((screenWidth * 18) / 100);
        savePhotoImage.setY((screenWidth * 78) / 100);
        ideasImage.setX((screenWidth * 71) / 100);
        ideasImage.setY((screenWidth * 77) / 100);
        letsStartImage.setX((screenWidth * 45) / 100);
        letsStartImage.setY((screenWidth * 57) / 100);
        moreAppImage.setX((screenWidth * 60) / 100);
        moreAppImage.setY((screenWidth * 108) / 100);
    }

    /**
     * Sends a plain-text share whose body is the store page for this app's package name. The
     * chooser lets the user pick the target app each time.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens the store app through the market: scheme. When no installed app handles that scheme,
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failure leaves imageLoader null. checkDailyUpdate fetches its own instance rather than
     * reading this field.
     */
    private void initDataManager() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a full-screen transparent dialog with four idea categories. Each option dismisses the
     * dialog and opens ideaGrid with its category in "url_path" under IDEAS_REQUEST. If storage
     * permission is missing, the request returns through onRequestPermissionsResult to
     * showIdeaDialogWithPermission, which reopens this dialog rather than the category that was
     * tapped.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(ImageUtils.getDialogThemeWrapper(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the dialog has no window, nothing is inflated or shown.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View card = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView closeButton = card.findViewById(R.id.iv_close_dialog);
            LinearLayout loveOption = card.findViewById(R.id.ll_love);
            LinearLayout englishOption = card.findViewById(R.id.ll_english);
            LinearLayout hugOption = card.findViewById(R.id.ll_hug);
            LinearLayout hindiOption = card.findViewById(R.id.ll_hindi);
            dialog.setContentView(card);
            dialog.show();
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            loveOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The love and English options also start an AdMob interstitial, which shows
                    // itself once loaded. The hug and Hindi options do not.
                    loadAdmobInterstitial();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.IDEAS_REQUEST);
                    }
                    else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            // ideaGrid reads the category key from "url_path", here "love".
                            intent.putExtra("url_path", "love");
                            startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            englishOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadAdmobInterstitial();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.IDEAS_REQUEST);
                    }
                    else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "English");
                            startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            hugOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.IDEAS_REQUEST);
                    }
                    else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "hug");
                            startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            hindiOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.IDEAS_REQUEST);
                    }
                    else {
                        try {
                            Intent intent = new Intent(getHostActivity(), ideaGrid.class);
                            intent.putExtra("url_path", "Hindi");
                            startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }
    }

    private void loadIdeasFromServer() {
        this.ideaList = new ArrayList<>();
        // The server base comes from the "app_list_server" preference, with a built-in default,
        // and "catalog.php" is appended. The request is a POST with no body parameters.
        StringRequest request = new StringRequest(Request.Method.POST, ImageUtils.getStringPref(activity, "app_list_server", "https://moreapps.example/moreapps/") + "catalog.php", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    // The body must be a JSON object holding an array under "FontView". If that
                    // key is missing, optJSONArray returns null, the length call below throws, the
                    // catch logs the message, and showIdeaList is not reached.
                    JSONArray jsonArray = new JSONObject(response).optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonRow1 = jsonArray.getJSONObject(i);
                        // Each row gives four strings in the order name, logo, package, image.
                        // optString yields an empty string for a missing key.
                        ideaList.add(new IdeaItem(jsonRow1.optString("name"), jsonRow1.optString("logo"), jsonRow1.optString("package"), jsonRow1.optString("image")));
                    }
                    showIdeaList();
                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> " + error.getMessage());
            }
        });
        // Volley arguments: a 60000 ms timeout, 1 retry, and a backoff multiplier of 1.0, so the
        // retry also waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // A new request queue is created on every call.
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Runs on the Volley response callback after ideaList is filled. Tapping a row opens that
     * row's package page on the store through ACTION_VIEW.
     */
    private void showIdeaList() {
        this.advertisingText.setVisibility(View.VISIBLE);
        FeaturedAppAdapter mAdapter = new FeaturedAppAdapter(activity, ideaList);
        this.ideasRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new FeaturedAppAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                String packageName = ideaList.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    private void showMenuPopup(View view) {
        // Anchored to menuImage whatever view is passed in.
        PopupMenu popupMenu = new PopupMenu(this, menuImage);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            // The progress view is hidden again in onActivityResult or
                            // onBackPressed.
                            showProgressView(true);
                            ShareUtils.openMoreApps(getHostActivity());
                            break;
                        } catch (Exception e) {
                            Logger.logException(e);
                            break;
                        }
                }
                // Returning true marks every item click as handled, including ids with no case.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * A null or empty path shows the "picture not exist" message and stops. Otherwise the editor
     * opens under code 9824, and onActivityResult finishes this screen on RESULT_OK or shows an
     * interstitial on any other result.
     */
    private void openEditPhoto(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            this.permissionDialog.showMessageDialog(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card), true, false);
            return;
        }
        Logger.log(logTag, "cropp_path::" + imagePath);
        this.isEditingPhoto = true;
        Intent intent = new Intent(getHostActivity(), Edit_photo.class);
        intent.putExtra("image_uri", imagePath);
        startActivityForResult(intent, 9824);
    }

    /**
     * Reached from both outcomes of the ideas interstitial and again after a permission grant for
     * IDEAS_REQUEST.
     */
    public void showIdeaDialogWithPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.IDEAS_REQUEST);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Creates a new AdMob interstitial on each call and starts loading it. The listener set below
     * shows it as soon as it loads.
     */
    public void loadAdmobInterstitial() {
        this.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        this.admobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.admobInterstitial.loadAd(new AdRequest.Builder().build());
        // The override reads the field, not a local. If this method is called again before the
        // callback fires, show() runs on the newer instance.
        this.admobInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                admobInterstitial.show();
            }
        });
    }

    /**
     * Creates the file the camera should write to and passes it as EXTRA_OUTPUT, then launches the
     * camera under code 191. The progress view shown first stays up until onActivityResult hides
     * it.
     */
    public void openCamera() {
        try {
            showProgressView(true);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // Assigned before the camera starts so that onActivityResult can look for the written
            // file.
            this.photoFile = ImageUtils.createImageFile();
            // From API 24, passing a file: Uri to another app throws, so the file is shared
            // through the FileProvider whose authority is the package name plus ".provider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(this.logTag, "SDK >= N 24");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", this.photoFile));
            } else {
                Logger.log(this.logTag, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.photoFile));
            }
            startActivityForResult(cameraIntent, 191);
        } catch (Exception e) {
            Logger.logException(e);
            // No camera app, or no file for the photo: the spinner goes and the user is told.
            showProgressView(false);
            permissionDialog.showToast(getHostActivity(), getString(this.photoFile == null ? R.string.failed_to_save : R.string.camera_not_found));
        }
    }

    /**
     * Asks any app that accepts ACTION_GET_CONTENT for one image. The result arrives in
     * onActivityResult under code 292.
     */
    public void openGallery() {
        try {
            showProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Proceeds only when photoFile is set and exists on disk, so a cancelled pick or an unresolved
     * path ends at the message dialog instead of the editor.
     */
    public void processPickedImage() {
        if (this.photoFile == null || !this.photoFile.exists()) {
            this.permissionDialog.showMessageDialog(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card), true, false);
            return;
        }
        String file_path = this.photoFile.getAbsolutePath();
        Logger.log(this.logTag, "file_path::" + file_path);
        openEditPhoto(file_path);
    }
    public void loadNativeAds() {
        // The third argument asks the manager for up to 5 ads.
        this.nativeAdsManager = new NativeAdsManager(this.activity, "", 5);
        this.nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            public void onAdsLoaded() {
                // Built only after the ads load. It replaces whatever the native_ad container
                // held, and load errors are ignored, which leaves the container untouched.
                nativeAdView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            public void onAdError(com.facebook.ads.AdError adError) {
            }
        });
        this.nativeAdsManager.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Shows the camera-or-gallery chooser. The camera option first checks that the device reports
     * a camera and shows "camera not found" otherwise. Both options go through the
     * storage-permission wrappers.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(ImageUtils.getDialogThemeWrapper(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View card = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            ((TextView) card.findViewById(R.id.tvTitleText)).setTypeface(ImageUtils.loadMediumTypeface(getHostActivity()));
            ImageView closeButton = card.findViewById(R.id.iv_close_dialog);
            LinearLayout cameraOption = card.findViewById(R.id.ll_select_from_camera);
            LinearLayout galleryOption = card.findViewById(R.id.ll_select_from_gallery);
            ((TextView) card.findViewById(R.id.tvcamera)).setTypeface(ImageUtils.loadRegularTypeface(getHostActivity()));
            ((TextView) card.findViewById(R.id.tvgallery)).setTypeface(ImageUtils.loadRegularTypeface(getHostActivity()));
            dialog.setContentView(card);
            dialog.show();
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            galleryOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    openGalleryWithPermission();
                }
            });
            cameraOption.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (ImageUtils.hasCameraFeature(getHostActivity())) {
                        openCameraWithPermission();
                    } else {
                        permissionDialog.showMessageDialog(getHostActivity(), getString(R.string.camera_not_found), true, false);
                    }
                }
            });
        }
    }

    /**
     * Converts the saved date and today's date from dd-MM-yyyy to yyyy-MM-dd and asks
     * ImageUtils.daysBetween for the gap. The caches are cleared only when that gap is greater
     * than 7: a gap of 8 clears them, a gap of 7 does not.
     */
    public void checkDailyUpdate() {
        String date = ImageUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String today = ImageUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Today's date is formatted with the same pattern as the stored value, so both strings go
        // through the same conversion.
        int dayDiff = ImageUtils.daysBetween(ImageUtils.convertDateFormat(date, "dd-MM-yyyy", "yyyy-MM-dd"), ImageUtils.convertDateFormat(today, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(this.logTag, "last_update:" + date);
        Logger.log(this.logTag, "current_update:" + today);
        Logger.log(this.logTag, "day_different:" + dayDiff);
        if (dayDiff > 7) {
            try {
                ImageLoader loader = ImageLoader.getInstance();
                if (loader != null) {
                    loader.clearDiskCache();
                    loader.clearDiscCache();
                    loader.clearMemoryCache();
                    // The date is saved only when ImageLoader.getInstance() is non-null and the three calls
                    // complete. A null or a throw leaves the old date, so the check repeats on the
                    // next launch.
                    ImageUtils.saveString(getApplicationContext(), "last_user_update", ImageUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Hides the progress view on every result, since openCamera, openGallery and several menu
     * actions leave it showing. Any exception thrown while handling a result is logged and
     * otherwise ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful edit closes this screen.
                    getHostActivity().finish();
                } else {
                    showInterstitialAd();
                }
            } else if (requestCode == AppConstants.REQUEST_PERMISSION_SETTINGS) {
                // Removing the callback before posting it keeps at most one preload pending.
                handler.removeCallbacks(preloadRunnable);
                handler.postDelayed(preloadRunnable, 2000);
            } else if (requestCode == 191) {
                if (resultCode == Activity.RESULT_OK) {
                    // A camera result may leave photoFile missing yet return a content Uri. In
                    // that case FileUtils.getPath turns the Uri into a file path, and a non-empty
                    // path becomes the new photoFile.
                    if ((photoFile == null || !photoFile.exists()) && data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.log(logTag, "fileUri Temp : " + fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(getHostActivity(), fileUri);
                        if (!(selectedImagePath == null || selectedImagePath.length() == 0)) {
                            photoFile = new File(selectedImagePath);
                            Logger.log(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    // Runs even when nothing was resolved, so the user sees the message dialog. A
                    // cancelled capture skips this whole branch.
                    processPickedImage();
                }
            } else if (requestCode == 292 && resultCode == Activity.RESULT_OK) {
                // An earlier camera or gallery file is never what this pick chose.
                this.photoFile = null;
                if (!(data == null || data.getData() == null)) {
                    Uri pickedUri = data.getData();
                    Logger.log(this.logTag, "tmp_fileUri : " + pickedUri.getPath());
                    String selectedImagePath = FileUtils.getPath(getHostActivity(), pickedUri);
                    // If the path cannot be resolved, photoFile stays null and processPickedImage
                    // shows the "not exist" message.
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(this.logTag, "selectedImagePath : " + selectedImagePath);
                        this.photoFile = new File(selectedImagePath);
                        Logger.log(this.logTag, "fileUri : " + this.photoFile.getAbsolutePath());
                    }
                }
                // Runs even when data held no Uri, ending in the "not exist" message because
                // photoFile was cleared above.
                processPickedImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hides the progress view and then leaves the screen. With a network connection it opens
     * ExitMoreApp and finishes; without one it falls back to the default back behaviour. Both
     * branches move the user the same way, and a press while BackPressTimer is not running also
     * starts it for 3000 ms.
     */
    public void onBackPressed() {
        showProgressView(false);
        if (BackPressTimer.isRunning()) {
            if (ImageUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                // Called after startActivity and finish so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                return;
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            BackPressTimer.start(3000);
            if (ImageUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Each click first stores 0 in "Common_Counter" and then calls incrementCommonCounter. A
     * failure there is logged and the dispatch below still runs. Views with no case, such as the
     * advertising text, only touch the counter.
     */
    public void onClick(View view) {
        try {
            ImageUtils.saveInt(getHostActivity(), "Common_Counter", 0);
            ImageUtils.incrementCommonCounter(getHostActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
        switch (view.getId()) {
            case R.id.imgMenu:
                this.showMenuPopup(view);
                break;

            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorksWithPermission();
                break;

            case R.id.imgStart:
            case R.id.img_lets_start:
                this.showPickPhotoDialog();
                break;

            case R.id.imgWhatsDp:
            case R.id.img_ideas:
                // A new interstitial replaces the earlier one on every tap. The ideas dialog opens from the
                // error callback and from onInterstitialDismissed(), so it appears whether or not an ad loads.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitial.show();
                    }

                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        showIdeaDialogWithPermission();
                    }

                    public void onAdClicked(com.facebook.ads.Ad ad) {
                    }

                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }

                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        SplashActivity.this.showIdeaDialogWithPermission();
                    }
                });
                this.facebookInterstitial.loadAd();
        }
    }

    /**
     * Needs a network connection. Without one it shows a toast, and the progress view is not
     * shown.
     */
    public void onClickMoreApps(View mSender) {
        try {
            if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                showProgressView(true);
                ShareUtils.openMoreApps(this.getHostActivity());
                return;
            }
            ImageUtils.showToast(this.getHostActivity(), this.getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View view) {
        try {
            if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                // Stores -1 in "app_open_count" before the rating screen opens.
                ImageUtils.saveInt(getHostActivity(), "app_open_count", -1);
                showProgressView(true);
                ShareUtils.openRateUs(getHostActivity());
                return;
            }
            ImageUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same pattern as onClickMoreApps: with a network connection it shows the progress view and
     * hands off to ShareUtils, otherwise it shows a toast.
     */
    public void onClickShareApp(View view) {
        try {
            if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                showProgressView(true);
                ShareUtils.shareApp(getHostActivity());
                return;
            }
            ImageUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        // This must be set before loadNativeAds runs, because that method and its
        // listener read this.activity. Moving the assignment lower would pass null.
        activity = this;
        loadNativeAds();
        // Starts loading a Facebook interstitial straight away. It shows itself once loaded.
        showInterstitialSafely();
        saveNotificationFlag();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Example value: " (1080 X 1920 Dpi-420)".
            String screenInfo = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            ImageUtils.saveString(this.getHostActivity(), "screen_information", screenInfo);
            String lastAdUpdateDate = ImageUtils.getStringPref(this.getHostActivity(), "last_user_ad_update_date", "");
            // Written only when nothing is stored yet, so this date keeps the first launch.
            if (lastAdUpdateDate.length() == 0) {
                ImageUtils.saveString(this.getApplicationContext(), "last_user_ad_update_date", ImageUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // initDataManager, bindViews and applyLayoutSizes run in this order because the layout
        // step uses the views found by bindViews.
        initDataManager();
        bindViews();
        applyLayoutSizes();
        // The app folder is created here only when storage permission is already granted.
        if (this.hasStoragePermission()) {
            ImageUtils.createAppFolder(this.getHostActivity(), false);
        }
        this.checkDailyUpdate();
        ImageUtils.saveBoolean(this.getHostActivity(), "show_progress", true);
        ImageUtils.saveInt(this.getHostActivity(), "direct_position", 5);
        // Set up as a horizontal list. The adapter is attached later, in showIdeaList, after the
        // server responds.
        this.ideasRecycler = findViewById(R.id.recyclerView);
        this.advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        this.advertisingText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.ideasRecycler.setLayoutManager(layoutManager);
        this.ideasRecycler.setItemAnimator(new DefaultItemAnimator());
        // The advertising text is made visible here and again in showIdeaList. Without a network
        // connection it is hidden and no request is sent.
        if (ImageUtils.isNetworkAvailable(activity)) {
            this.loadIdeasFromServer();
            this.advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            this.advertisingText.setVisibility(View.GONE);
        }
    }

    /**
     * The ad state and the pending preload are cleared inside a try. The interstitial is destroyed
     * outside it, so that step still runs if the earlier calls throw, and super.onDestroy runs
     * last.
     */
    public void onDestroy() {
        try {
            AdUtils.clearAdState(getHostActivity());
            handler.removeCallbacks(preloadRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (this.facebookInterstitial != null) {
            this.facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Ignores grantResults and checks hasStoragePermission again. If permission is still missing
     * nothing happens, so a denial does not trigger another request. If it was granted, the same
     * wrapper that asked is called again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.MY_WORKS_REQUEST) {
            if (hasStoragePermission()) {
                openMyWorksWithPermission();
            }
        } else if (requestCode == AppConstants.GALLERY_REQUEST) {
            if (hasStoragePermission()) {
                openGalleryWithPermission();
            }
        } else if (requestCode == AppConstants.CAMERA_REQUEST) {
            if (hasStoragePermission()) {
                openCameraWithPermission();
            }
        } else if (requestCode == AppConstants.IDEAS_REQUEST && hasStoragePermission()) {
            showIdeaDialogWithPermission();
        }
    }

    /**
     * Called from onCreate and after an edit returns without RESULT_OK. Each call destroys and
     * replaces facebookInterstitial, and onDestroy calls destroy() on the latest instance.
     */
    @Override
    public void showInterstitialSafely() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new InterstitialAd(this, "");
        // Shows the ad once it loads. Every other callback is empty, so unlike the ideas tap, no
        // follow-up action runs when the ad fails or is dismissed.
        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitial.show();
            }

            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            }

            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * CAMERA_REQUEST routes a later permission grant back here through onRequestPermissionsResult.
     */
    public void openCameraWithPermission() {
        if (!this.hasStoragePermission()) {
            this.requestStoragePermission(AppConstants.CAMERA_REQUEST);
        } else {
            try {
                this.openCamera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * GALLERY_REQUEST routes a later permission grant back here.
     */
    public void openGalleryWithPermission() {
        if (!this.hasStoragePermission()) {
            this.requestStoragePermission(AppConstants.GALLERY_REQUEST);
        } else {
            try {
                this.openGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * MY_WORKS_REQUEST serves both as the permission code and as the activity request code.
     * onActivityResult has no branch for it, so returning from MyWorksActivity only hides the
     * progress view.
     */
    public void openMyWorksWithPermission() {
        if (!this.hasStoragePermission()) {
            this.requestStoragePermission(AppConstants.MY_WORKS_REQUEST);
        } else {
            try {
                this.startActivityForResult(new Intent(this.getHostActivity(), MyWorksActivity.class), AppConstants.MY_WORKS_REQUEST);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

}
