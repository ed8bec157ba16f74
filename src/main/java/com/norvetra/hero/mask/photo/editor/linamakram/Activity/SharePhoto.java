/*
 * An activity that shows a finished image, passed in as the image_uri extra, and lets the user
 * send it to other apps. onCreate loads the image into the preview with Glide. When the network is
 * up it calls AdBaseActivity's initBannerAd and maybeShowInterstitial, and it always adds a second
 * banner from com.facebook.ads. It gives one button to each target package and hides the button
 * when that app is not installed. The share_other button calls ShareUtils.shareImage and shows a
 * progress view, which onActivityResult hides again. The home button restarts at SplashActivity in
 * a new task.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;

public class SharePhoto extends AdBaseActivity {
    ImageView shareImage, backButton, homeButton;

    /**
     * The image location as a string, read from the intent and passed unchanged to Glide and to
     * every share call.
     */
    private String imageUri;
    // Destroyed with the screen.
    private AdView adView;

    /**
     * Creates a banner 50dp high, adds it to banner_container and starts loading it. Each listener
     * callback only shows a long toast naming the event.
     */
    public void addFacebookBanner() {
        adView = new AdView(this, "", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Toast.makeText(SharePhoto.this.getHostActivity(), "Ad loaded!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(SharePhoto.this.getHostActivity(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Toast.makeText(SharePhoto.this.getHostActivity(), "Ad clicked!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Toast.makeText(SharePhoto.this.getHostActivity(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });

        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // The screen is closed when the image_uri extra is absent.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen, returning to whichever screen opened it.
                finish();
            }
        });

        homeButton = findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // pressing Back on the splash screen does not lead back here or to any earlier
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = findViewById(R.id.img_share);

        Glide.with(getHostActivity()).load(imageUri).into(shareImage);
        // The ads from AdBaseActivity are set up only when a network is available. The banner
        // added below is created either way.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        addFacebookBanner();

        {
            // Each block below wires one target app by package name. A click shares imageUri
            // through ShareUtils.shareImageToApp, passing the app name string. The button is shown
            // only when that package is installed, so no button is left pointing at a missing app.
            ImageView shareButton = findViewById(R.id.share_facebook);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareImageToApp(getHostActivity(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception e) {
                        // A failed share is only logged, and the screen stays as it is.
                        Logger.logException(e);
                    }
                }
            });
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.facebook.katana")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        {
            // Same wiring as the block above, for the next target package.
            ImageView shareButton = findViewById(R.id.share_whatup);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareImageToApp(getHostActivity(), imageUri, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.whatsapp")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        {
            ImageView shareButton = findViewById(R.id.share_instagram);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareImageToApp(getHostActivity(), imageUri, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.instagram.android")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        {
            ImageView shareButton = findViewById(R.id.share_gplus);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareImageToApp(getHostActivity(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.google.android.apps.plus")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        {
            // The last of the per-app blocks, with the same show-or-hide rule as the blocks before
            // it.
            ImageView shareButton = findViewById(R.id.share_twitter);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtils.shareImageToApp(getHostActivity(), imageUri, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            if (ImageUtils.isPackageInstalled(getHostActivity(), "com.twitter.android")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }

        // This code never hides this button, so it stays available even when none of the apps
        // above is installed.
        findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view stays visible until returning to this screen calls
                // onActivityResult.
                showProgressView(true);
                ShareUtils.shareImage(getHostActivity(), imageUri, getString(R.string.app_name));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share chooser is started for a result, so returning from it hides the progress view
        // that share_other showed.
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    @Override
    protected void onDestroy() {
        // adView is still null if onCreate finished the screen before addFacebookBanner ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
