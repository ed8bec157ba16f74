/*
 * Shows six remote images at a time in a grid and lets the user page through numbered images
 * 1..maxIndex, where the url_path extra sets maxIndex and becomes part of the image URL. onCreate
 * builds the URL prefix, binds the views and loads the first page. onClick shifts the shared
 * index1..index6 by pageStep and calls loadImages, or wraps them at either end. loadImages starts
 * one Glide request per cell, each with its own progress bar, and counts page loads in adCounter
 * to show an interstitial on every fourth one. Tapping a cell opens IdeaWall with that cell's
 * current number and the same URL prefix.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.AdBaseActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

/**
 * Handles clicks for the two paging frames and the six image frames through the single onClick
 * switch on view id.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener {

    ImageView imageView01, imageView02, imageView03, imageView04, imageView05, imageView06;
    /**
     * Highest image number on the server for the chosen set; the default 90 stays when url_path
     * matches none of the four values checked in onCreate.
     */
    int maxIndex = 90;
    int firstIndex = 1;
    /**
     * Equals the number of cells, so each page shifts every cell by one full page; a different
     * value with six cells would skip or repeat images between pages.
     */
    int pageStep = 6;
    /**
     * Counts calls to loadImages, including the first one from onCreate when the network is
     * available; the wrap branches in onClick do not change it.
     */
    int adCounter = 0;

    // image numbers shown in the six cells of the current page
    int index1, index2, index3, index4, index5, index6;


    FrameLayout frmPrevious, frmNext, frameImage01, frameImage02, frameImage03,
            frameImage04, frameImage05, frameImage06;
    /**
     * After onCreate this is a prefix ending in "1%20(", where %20 is an encoded space; loadImages
     * completes it with the number and ").jpg".
     */
    String urlBase;
    private TextView noMediaText;
    ProgressBar progressBar00,progressBar01, progressBar02, progressBar03,progressBar04, progressBar05, progressBar06;
    public InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);
        // Each step is checked so that a missing intent or missing extras bundle leads to finish()
        // instead of a NullPointerException.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("url_path")) {
            urlBase = getIntent().getExtras().getString("url_path");
            if (urlBase.equals("English")) {
                maxIndex = 144;
            } else if (urlBase.equals("Hindi")) {
                maxIndex = 60;

            } else if (urlBase.equals("hug")) {
                maxIndex = 144;

            } else if (urlBase.equals("love")) {
                maxIndex = 90;
            }
            // image files are named "1 (N).jpg" on the server
            urlBase = ImageUtils.getStringPref(this, "picture_server", "http://wallpapers.example/idea/") + urlBase + "/1%20(";
        } else {
            finish();
        }

        // The first page covers numbers firstIndex to firstIndex + 5, that is 1..6.
        index1 = firstIndex;
        index2 = firstIndex + 1;
        index3 = firstIndex + 2;
        index4 = firstIndex + 3;
        index5 = firstIndex + 4;
        index6 = firstIndex + 5;

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);

        frmNext = (FrameLayout) findViewById(R.id.frm_next);
        frmPrevious = (FrameLayout) findViewById(R.id.frm_previous);
        frameImage01 = (FrameLayout) findViewById(R.id.frmImage01);
        frameImage02 = (FrameLayout) findViewById(R.id.frmImage02);
        frameImage03 = (FrameLayout) findViewById(R.id.frmImage03);
        frameImage04 = (FrameLayout) findViewById(R.id.frmImage04);
        frameImage05 = (FrameLayout) findViewById(R.id.frmImage05);
        frameImage06 = (FrameLayout) findViewById(R.id.frmImage06);
        progressBar00 = (ProgressBar) findViewById(R.id.progressBar00);
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);

        imageView01 = (ImageView) findViewById(R.id.image01);
        imageView02 = (ImageView) findViewById(R.id.image02);
        imageView03 = (ImageView) findViewById(R.id.image03);
        imageView04 = (ImageView) findViewById(R.id.image04);
        imageView05 = (ImageView) findViewById(R.id.image05);
        imageView06 = (ImageView) findViewById(R.id.image06);



        frmNext.setOnClickListener(this);
        frmPrevious.setOnClickListener(this);
        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);


        // Without a network connection no images load and adCounter stays at 0; the user only sees
        // the connection settings dialog.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            loadImages(index1, index2, index3, index4, index5, index6);

        } else {
            permissionDialog.showSettingsDialog(getHostActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));

        }
        // Hidden regardless of network state, since each cell has its own progress bar managed by
        // loadImages.
        progressBar00.setVisibility(View.GONE);
        // The banner and the interstitial from the base class are only requested when a connection
        // exists, using the same check as the image load above.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears Glide's memory cache after leaving, which releases the decoded grid images held
        // in memory.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.frm_next:
                // A full next page exists only while the last cell is below maxIndex. All four
                // maxIndex values set in onCreate are multiples of 6, so pages end exactly at
                // maxIndex: with 90 the last page is 85..90, and one more tap takes the reset
                // branch. After the previous button has wrapped to 91..96, index6 is 96, so a next
                // tap also takes the reset branch.
                if (index6 < maxIndex) {
                    index1 = index1 + pageStep;
                    index2 = index2 + pageStep;
                    index3 = index3 + pageStep;
                    index4 = index4 + pageStep;
                    index5 = index5 + pageStep;
                    index6 = index6 + pageStep;
                    loadImages(index1, index2, index3, index4, index5, index6);

                } else {
                    // This branch only resets the numbers and does not call loadImages, so it does
                    // not count toward adCounter. The next tap then loads the first page, 1..6.
                    index1 = 1 - pageStep;
                    index2 = 2 - pageStep;
                    index3 = 3 - pageStep;
                    index4 = 4 - pageStep;
                    index5 = 5 - pageStep;
                    index6 = 6 - pageStep;
                }

                break;
            case R.id.frm_previous:
                Logger.log(logTag, "im1ooo-->" + index1);
                // Moves one page back while a page lies before this one. For example, 13..18
                // becomes 7..12.
                if (index1 > pageStep) {

                    index1 = index1 - pageStep;
                    index2 = index2 - pageStep;
                    index3 = index3 - pageStep;
                    index4 = index4 - pageStep;
                    index5 = index5 - pageStep;
                    index6 = index6 - pageStep;
                    // Only this branch and the forward branch reload, so adCounter advances once
                    // per real page change.
                    loadImages(index1, index2, index3, index4, index5, index6);
                    Logger.log(logTag, "im1OUT-->" + index1);
                } else {
                    // This branch sets the numbers one page past the last, without calling
                    // loadImages; the next tap then loads the last page, 85..90 for maxIndex 90.
                    index1 = maxIndex + 1;
                    index2 = maxIndex + 2;
                    index3 = maxIndex + 3;
                    index4 = maxIndex + 4;
                    index5 = maxIndex + 5;
                    index6 = maxIndex + 6;
                    Logger.log(logTag, "im1IN-->" + index1);
                }

                break;


            // Each cell case passes the number the cell holds right now and the URL prefix as the
            // extras "imgposition" and "imgurl_name"; the six cases differ only in which index
            // field they send.
            case R.id.frmImage01:
                Intent frmimageIntent01 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent01.putExtra("imgposition", index1);
                frmimageIntent01.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent01);
                break;
            case R.id.frmImage02:
                Intent frmimageIntent02 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent02.putExtra("imgposition", index2);
                frmimageIntent02.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent02);
                break;
            case R.id.frmImage03:
                Intent frmimageIntent03 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent03.putExtra("imgposition", index3);
                frmimageIntent03.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent03);
                break;
            case R.id.frmImage04:
                Intent frmimageIntent04 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent04.putExtra("imgposition", index4);
                frmimageIntent04.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent04);
                break;
            case R.id.frmImage05:
                Intent frmimageIntent05 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent05.putExtra("imgposition", index5);
                frmimageIntent05.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent05);
                break;
            case R.id.frmImage06:
                Intent frmimageIntent06 = new Intent(getBaseContext(), IdeaWall.class);
                frmimageIntent06.putExtra("imgposition", index6);
                frmimageIntent06.putExtra("imgurl_name", urlBase);
                startActivity(frmimageIntent06);
                break;
            default:
                break;

        }
    }

    /**
     * Called from onCreate and onClick with the current index fields. It increments the ad
     * counter, makes all six progress bars visible, then starts six independent Glide requests;
     * each listener hides only its own bar.
     */
    private void loadImages(int index01, int index02, int index03, int index04, int index05, int index06) {
        // every fourth page load shows an interstitial
        adCounter++;
        // Shows on loads 4, 8, 12 and so on: the first page from onCreate is load 1, so the third
        // forward tap after it is load 4 and triggers the ad.
        if(adCounter%4 == 0){
            showInterstitialSafely();
        }
        // Bars are shown before the requests start because a cached image can finish right away
        // and hide its bar.
        progressBar01.setVisibility(View.VISIBLE);
        progressBar02.setVisibility(View.VISIBLE);
        progressBar03.setVisibility(View.VISIBLE);
        progressBar04.setVisibility(View.VISIBLE);
        progressBar05.setVisibility(View.VISIBLE);
        progressBar06.setVisibility(View.VISIBLE);


        // The URL is the prefix plus the number plus ").jpg"; for index01 = 7 it ends in
        // "1%20(7).jpg". Returning false in both callbacks leaves Glide's normal handling in
        // place, so the image or failure result still reaches imageView01; the listener only hides
        // the bar on either outcome.
        Glide.with(getApplicationContext()).load(urlBase + index01 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar01.setVisibility(View.GONE);
        return false;}@Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        progressBar01.setVisibility(View.GONE);
        return false;}}).into(imageView01);

        // Same pattern as the first cell, bound to progressBar02 and imageView02.
        Glide.with(getApplicationContext()).load(urlBase + index02 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar02.setVisibility(View.GONE);
        return false;}

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar02.setVisibility(View.GONE);
            return false;}}).into(imageView02);

        // Same pattern, bound to progressBar03 and imageView03.
        Glide.with(getApplicationContext()).load(urlBase + index03 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar03.setVisibility(View.GONE);
        return false;}

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar03.setVisibility(View.GONE);
            return false;}}).into(imageView03);

        // Same pattern, bound to progressBar04 and imageView04.
        Glide.with(getApplicationContext()).load(urlBase + index04 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar04.setVisibility(View.GONE);
        return false;}

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar04.setVisibility(View.GONE);
            return false;}}).into(imageView04);

        // Same pattern, bound to progressBar05 and imageView05.
        Glide.with(getApplicationContext()).load(urlBase + index05 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar05.setVisibility(View.GONE);
        return false;}

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar05.setVisibility(View.GONE);
            return false;}}).into(imageView05);

        // Same pattern, bound to progressBar06 and imageView06.
        Glide.with(getApplicationContext()).load(urlBase + index06 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {@Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
        progressBar06.setVisibility(View.GONE);
        return false;}

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressBar06.setVisibility(View.GONE);
            return false;}}).into(imageView06);
    }

    /**
     * Overrides the base class method. Each call builds a new InterstitialAd and stores it in the
     * field, replacing any earlier one, then loads it and shows it from the load callback.
     */
    @Override
    public void showInterstitialSafely() {
        interstitialAd = new InterstitialAd(this, "");
        // Errors, impressions, clicks and dismissals are ignored, so a failed load shows nothing
        // and is not retried until the next fourth page load.
        interstitialAd.setAdListener(new InterstitialAdListener() {@Override
    public void onLoggingImpression(Ad ad){}@Override
    public void onError(Ad ad, AdError adError){}

        @Override
        public void onAdLoaded(Ad ad) {
            // show the ad as soon as it has loaded
            interstitialAd.show();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }
    });
        // Loading is asynchronous; this method returns at once and the display happens later in
        // onAdLoaded.
        interstitialAd.loadAd();
    }
}
