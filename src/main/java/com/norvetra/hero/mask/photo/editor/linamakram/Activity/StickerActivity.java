/*
 * Shows emoji images from five asset folders under emoji/ in pages of twelve. There is one tab per
 * folder, previous and next buttons that page within a tab and roll over into the neighbouring
 * tab, and a tap on an image that starts StikerEdit with that image's asset path. Every tab and
 * page change ends in navigateToPage, which clears the slots, moves pageIndex, fills stickerNames
 * from the cached folder listings and calls showPage. A still-empty listing is read by an
 * AsyncTask whose onPostExecute calls navigateToPage again. onCreate must set imageLoader before
 * initViews starts the first load.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.uri.ImageUriBuilder;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The twelve slots and spinners are separate fields, not arrays. Each slot is wired in initViews,
 * blanked in clearSlots, filled in showPage, toggled by its own setSlotProgressNVisible and
 * released in releaseSlotImages, so changing the slot count or pageSize means editing all of these
 * together.
 */
public class StickerActivity extends AdBaseActivity {
    /**
     * Each navigation button is an ImageView inside a FrameLayout: the ImageView takes the colour
     * filter and the frame takes the click. pageClickListener tells next from previous by
     * comparing the clicked view with nextFrame and previousFrame by reference.
     */
    private ImageView nextImage;
    private FrameLayout nextFrame;
    private ImageView previousImage;
    private FrameLayout previousFrame;
    /**
     * stickerSlotN shows the name at pageIndex*12 + N - 1 in stickerNames. Its tag holds that file
     * name while shown and is null after clearSlots.
     */
    private ImageView stickerSlot1;
    private ImageView stickerSlot2;
    private ImageView stickerSlot3;
    private ImageView stickerSlot4;
    private ImageView stickerSlot5;
    private ImageView stickerSlot6;
    private ImageView stickerSlot7;
    private ImageView stickerSlot8;
    private ImageView stickerSlot9;
    private ImageView stickerSlot10;
    private ImageView stickerSlot11;
    private ImageView stickerSlot12;
    /**
     * slotProgressN is the spinner for stickerSlotN. It starts GONE, becomes VISIBLE when that
     * slot's load starts, and returns to GONE on completion, failure, cancellation or clearSlots.
     */
    private ProgressBar slotProgress1;
    private ProgressBar slotProgress2;
    private ProgressBar slotProgress3;
    private ProgressBar slotProgress4;
    private ProgressBar slotProgress5;
    private ProgressBar slotProgress6;
    private ProgressBar slotProgress7;
    private ProgressBar slotProgress8;
    private ProgressBar slotProgress9;
    private ProgressBar slotProgress10;
    private ProgressBar slotProgress11;
    private ProgressBar slotProgress12;
    /**
     * Holds the ImageLoader singleton from initImageLoader. clearSlots calls cancelDisplayTask on
     * it and showPage calls displayImage, so it has to be assigned before initViews triggers the
     * first page.
     */
    ImageLoader imageLoader;
    /**
     * The tab frames receive the clicks, and tabClickListener matches them by reference; the tab
     * icons are only tinted, by tintTabIcons.
     */
    private FrameLayout smileyFrame;
    private FrameLayout symbolsFrame;
    private FrameLayout placesFrame;
    private FrameLayout objectsFrame;
    private FrameLayout natureFrame;
    private ImageView smileyTab;
    private ImageView symbolsTab;
    private ImageView placesTab;
    private ImageView objectsTab;
    private ImageView natureTab;
    /**
     * Log tag for every Logger.log call here; getClass() makes it the runtime class's simple name.
     */
    private String tag = getClass().getSimpleName();
    private AlertDialogManager dialogManager = new AlertDialogManager();
    /**
     * The tag read here is the file name that showPage stored on the slot. A tap on a slot past
     * the end of the list, whose tag clearSlots set to null, only logs and opens nothing.
     */
    View.OnClickListener slotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stickerName=(String)v.getTag();
            if (stickerName!=null){
                openStickerEditor(stickerName);
            }
            else {
                Logger.log(tag,"No photo");
            }
        }
    };
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tab tap calls showInterstitialAd first, then selects a tab with direction -2,
            // which keeps the pageIndex of 0 that reloadTab sets. Tapping the current tab
            // therefore reloads it from its first page.
            showInterstitialAd();
            if (v==smileyFrame){
                selectSmileyTab(-2);
            }
            else if (v==natureFrame){
                selectNatureTab(-2);
            }
            else if (v==objectsFrame){
                selectObjectsTab(-2);
            }
            else if (v==placesFrame){
                selectPlacesTab(-2);
            }
            else if (v==symbolsFrame){
                selectSymbolsTab(-2);
            }
        }
    };
    /**
     * The last page index is (itemCount-1)/pageSize. With 30 stickers, 29/12 = 2, so the pages are 0
     * to 2 and page 2 holds items 24 to 29. itemCount 0 means no list is loaded yet, so either
     * button only loads the first page.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // itemCount is set only after a tab's names are in stickerNames, so a tap while a
            // listing is still loading falls to the branch that asks for page 0.
            if(itemCount != 0){
                // Logs the last page index, (itemCount-1)/pageSize, not the page count: 12 names
                // log 0 and 13 names log 1.
                Logger.log(tag, "page number:"+((itemCount-1)/pageSize));
                if (v==nextFrame){
                    // On the last page, next does not move pageIndex; selectNextTab switches to
                    // the following tab instead.
                    if(pageIndex == (itemCount-1)/pageSize){
                        highlightNextButton();
                        selectNextTab();
                        showInterstitialAd();
                        rotateAd();
                    }
                    else{
                        // Both icons get the white filter before moving on, which undoes any
                        // dimming from dimNextButton or dimPreviousButton. Example with 30 names
                        // on page 1: navigateToPage(1) makes pageIndex 2 and shows names 24 to 29.
                        highlightPreviousButton();
                        highlightNextButton();
                        navigateToPage(1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
                else if (v==previousFrame){
                    // On the first page, previous leaves this tab: selectPreviousTabAtLastPage
                    // picks the preceding tab with direction -3, so that tab's last page is shown
                    // instead of its first.
                    if(pageIndex == 0){
                        selectPreviousTabAtLastPage();
                        showInterstitialAd();
                        rotateAd();
                    }
                    else{
                        // Same white reset of both icons as for next; navigateToPage(-1) then
                        // shows the page before, so from page 1 it shows names 0 to 11.
                        highlightNextButton();
                        highlightPreviousButton();
                        navigateToPage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            }else{
                Logger.log(tag, "total page is "+itemCount);
                //Load first page
                navigateToPage(0);
            }
        }
    };

    /**
     * Page length. It matches the twelve slot fields, and showPage fills at most twelve slots
     * whatever this holds.
     */
    private int pageSize = 12;
    /**
     * Zero-based page within the current tab. navigateToPage moves it for directions 1, -1 and 0,
     * showPage sets it to the last page for -3, and reloadTab resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Number of names loaded for the current tab; 0 means not loaded yet. reloadTab resets it, and
     * navigateToPage sets it from stickerNames.size() after filling the list, so itemCount ==
     * stickerNames.size() with a non-zero count means the full list is present.
     */
    private int itemCount = 0;
    /**
     * File names of the current tab in listing order. reloadTab empties it and navigateToPage
     * refills it from one of the five cached arrays.
     */
    private ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Asset folder of the current tab. navigateToPage replaces this starting value with a
     * slash-ending path before any showPage runs. openStickerEditor appends the file name
     * directly, so that trailing slash is needed.
     */
    private String assetFolder = "emoji/smiley";
    /**
     * Tab flags. Each selectXTab sets exactly one to true. navigateToPage, tintTabIcons,
     * selectNextTab and selectPreviousTabAtLastPage test them in a fixed order and act on the
     * first true one.
     */
    private boolean smileyTabSelected=false;
    private boolean placesTabSelected=false;
    private boolean objectsTabSelected=false;
    private boolean symbolsTabSelected=false;
    private boolean natureTabSelected=false;

    /**
     * Cached asset listings for the five folders. They start empty, and an empty array makes
     * navigateToPage start loadEmojiFileLists. That task lists all five at once, so one successful
     * load fills every tab's array.
     */
    private String[] smileyFiles = new String[]{};
    private String[] symbolsFiles = new String[]{};
    private String[] placesFiles = new String[]{};
    private String[] objectsFiles = new String[]{};
    private String[] natureFiles = new String[]{};
    /**
     * Binds every view and listener, hides the twelve spinners, applies the tints and then selects
     * the places tab through reloadTab(-2). It must run after setContentView and after imageLoader
     * is set, because reloadTab reaches clearSlots and showPage.
     */
    private void initViews() {
        smileyTab = (ImageView) findViewById(R.id.img_smiley_emoji);
        smileyFrame = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        smileyFrame.setOnClickListener(tabClickListener);

        natureTab = (ImageView) findViewById(R.id.img_nature_emoji);
        natureFrame = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        natureFrame.setOnClickListener(tabClickListener);

        objectsTab = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsFrame = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        objectsFrame.setOnClickListener(tabClickListener);

        placesTab = (ImageView) findViewById(R.id.img_places_emoji);
        placesFrame = (FrameLayout) findViewById(R.id.frm_places_emoji);
        placesFrame.setOnClickListener(tabClickListener);

        symbolsTab = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsFrame = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        symbolsFrame.setOnClickListener(tabClickListener);

        nextImage=(ImageView) findViewById(R.id.img_next);
        nextFrame=(FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);

        previousImage=(ImageView) findViewById(R.id.img_previous);
        previousFrame=(FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        // Every slot shares slotClickListener; the slot's tag, not the view, decides which sticker
        // opens.
        stickerSlot1 = (ImageView) findViewById(R.id.image01);
        stickerSlot1.setOnClickListener(slotClickListener);
        stickerSlot2 =(ImageView) findViewById(R.id.image02);
        stickerSlot2.setOnClickListener(slotClickListener);
        stickerSlot3 =(ImageView) findViewById(R.id.image03);
        stickerSlot3.setOnClickListener(slotClickListener);
        stickerSlot4 =(ImageView) findViewById(R.id.image04);
        stickerSlot4.setOnClickListener(slotClickListener);
        stickerSlot5 =(ImageView) findViewById(R.id.image05);
        stickerSlot5.setOnClickListener(slotClickListener);
        stickerSlot6 =(ImageView) findViewById(R.id.image06);
        stickerSlot6.setOnClickListener(slotClickListener);
        stickerSlot7 =(ImageView) findViewById(R.id.image07);
        stickerSlot7.setOnClickListener(slotClickListener);
        stickerSlot8 =(ImageView) findViewById(R.id.image08);
        stickerSlot8.setOnClickListener(slotClickListener);
        stickerSlot9 =(ImageView) findViewById(R.id.image09);
        stickerSlot9.setOnClickListener(slotClickListener);
        stickerSlot10 =(ImageView) findViewById(R.id.image10);
        stickerSlot10.setOnClickListener(slotClickListener);
        stickerSlot11 =(ImageView) findViewById(R.id.image11);
        stickerSlot11.setOnClickListener(slotClickListener);
        stickerSlot12 =(ImageView) findViewById(R.id.image12);
        stickerSlot12.setOnClickListener(slotClickListener);

        // Spinners start GONE so that empty slots show no spinner until a load starts.
        slotProgress1 = (ProgressBar) findViewById(R.id.progressBar01);
        slotProgress1.setVisibility(View.GONE);
        slotProgress2 = (ProgressBar) findViewById(R.id.progressBar02);
        slotProgress2.setVisibility(View.GONE);
        slotProgress3 = (ProgressBar) findViewById(R.id.progressBar03);
        slotProgress3.setVisibility(View.GONE);
        slotProgress4 = (ProgressBar) findViewById(R.id.progressBar04);
        slotProgress4.setVisibility(View.GONE);
        slotProgress5 = (ProgressBar) findViewById(R.id.progressBar05);
        slotProgress5.setVisibility(View.GONE);
        slotProgress6 = (ProgressBar) findViewById(R.id.progressBar06);
        slotProgress6.setVisibility(View.GONE);
        slotProgress7 = (ProgressBar) findViewById(R.id.progressBar07);
        slotProgress7.setVisibility(View.GONE);
        slotProgress8 = (ProgressBar) findViewById(R.id.progressBar08);
        slotProgress8.setVisibility(View.GONE);
        slotProgress9 = (ProgressBar) findViewById(R.id.progressBar09);
        slotProgress9.setVisibility(View.GONE);
        slotProgress10 = (ProgressBar) findViewById(R.id.progressBar10);
        slotProgress10.setVisibility(View.GONE);
        slotProgress11 = (ProgressBar) findViewById(R.id.progressBar11);
        slotProgress11.setVisibility(View.GONE);
        slotProgress12 = (ProgressBar) findViewById(R.id.progressBar12);
        slotProgress12.setVisibility(View.GONE);

        // Tint navigation buttons and progress bars.
        tintNavigationAndSpinners();

        // Places is the starting tab. The flags are set here directly before calling
        // reloadTab(-2), which has the same effect as selectPlacesTab(-2).
        smileyTabSelected=false;
        placesTabSelected=true;
        objectsTabSelected=false;
        symbolsTabSelected=false;
        natureTabSelected=false;
        reloadTab(-2);
    }

    /**
     * Puts the white filter on next when pageIndex is the last page, and on previous when it is
     * the first. With 1 to 12 names both hold, since (itemCount-1)/12 is 0. The last-page test
     * uses itemCount, which navigateToPage sets before calling showPage.
     */
    private void updateNavigation() {
        if (pageIndex == ((itemCount-1)/pageSize)) {
            highlightNextButton();
        }
        if (pageIndex == 0) {
            highlightPreviousButton();
        }
    }

    /**
     * PorterDuff MULTIPLY scales each colour channel by the filter colour, so this grey darkens
     * the icon. The white used by the highlight methods leaves the icon unchanged.
     */
    private void dimNextButton() {
        int color=Color.parseColor("#4D4D4D");
        this.nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    private void highlightNextButton() {
        int color=Color.WHITE;
        this.nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        int color=Color.parseColor("#4D4D4D");
        this.previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    private void highlightPreviousButton() {
        int color=Color.WHITE;
        this.previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Resets every slot to the transparent placeholder with a null tag, stops its pending load,
     * then hides all spinners. navigateToPage runs this before each page so that entries from the
     * previous page never linger in slots the new page leaves empty, as on a short last page.
     */
    private void clearSlots() {
        try{
            if(stickerSlot1 != null){
                stickerSlot1.invalidate();
                stickerSlot1.setImageBitmap(null);
                stickerSlot1.setImageResource(R.drawable.transperent_full);
                stickerSlot1.setTag(null);
                // cancelDisplayTask stops a load still in flight for this slot, so a late image
                // from the previous page or tab is not painted over the new contents.
                imageLoader.cancelDisplayTask(stickerSlot1);
            }
            if(stickerSlot2 != null){
                stickerSlot2.invalidate();
                stickerSlot2.setImageBitmap(null);
                stickerSlot2.setImageResource(R.drawable.transperent_full);
                stickerSlot2.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot2);
            }
            if(stickerSlot3 != null){
                stickerSlot3.invalidate();
                stickerSlot3.setImageBitmap(null);
                stickerSlot3.setImageResource(R.drawable.transperent_full);
                stickerSlot3.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot3);
            }
            if(stickerSlot4 != null){
                stickerSlot4.invalidate();
                stickerSlot4.setImageBitmap(null);
                stickerSlot4.setImageResource(R.drawable.transperent_full);
                stickerSlot4.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot4);
            }
            if(stickerSlot5 != null){
                stickerSlot5.invalidate();
                stickerSlot5.setImageBitmap(null);
                stickerSlot5.setImageResource(R.drawable.transperent_full);
                stickerSlot5.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot5);
            }
            if(stickerSlot6 != null){
                stickerSlot6.invalidate();
                stickerSlot6.setImageBitmap(null);
                stickerSlot6.setImageResource(R.drawable.transperent_full);
                stickerSlot6.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot6);
            }
            if(stickerSlot7 != null){
                stickerSlot7.invalidate();
                stickerSlot7.setImageBitmap(null);
                stickerSlot7.setImageResource(R.drawable.transperent_full);
                stickerSlot7.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot7);
            }
            if(stickerSlot8 != null){
                stickerSlot8.invalidate();
                stickerSlot8.setImageBitmap(null);
                stickerSlot8.setImageResource(R.drawable.transperent_full);
                stickerSlot8.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot8);
            }
            if(stickerSlot9 != null){
                stickerSlot9.invalidate();
                stickerSlot9.setImageBitmap(null);
                stickerSlot9.setImageResource(R.drawable.transperent_full);
                stickerSlot9.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot9);
            }
            if(stickerSlot10 != null){
                stickerSlot10.invalidate();
                stickerSlot10.setImageBitmap(null);
                stickerSlot10.setImageResource(R.drawable.transperent_full);
                stickerSlot10.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot10);
            }
            if(stickerSlot11 != null){
                stickerSlot11.invalidate();
                stickerSlot11.setImageBitmap(null);
                stickerSlot11.setImageResource(R.drawable.transperent_full);
                stickerSlot11.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot11);
            }
            if(stickerSlot12 != null){
                stickerSlot12.invalidate();
                stickerSlot12.setImageBitmap(null);
                stickerSlot12.setImageResource(R.drawable.transperent_full);
                stickerSlot12.setTag(null);
                imageLoader.cancelDisplayTask(stickerSlot12);
            }
            // Hides all twelve spinners.
            if(slotProgress1 != null){
                setSlotProgress1Visible(false);
            }
            if(slotProgress2 != null){
                setSlotProgress2Visible(false);
            }
            if(slotProgress3 != null){
                setSlotProgress3Visible(false);
            }
            if(slotProgress4 != null){
                setSlotProgress4Visible(false);
            }
            if(slotProgress5 != null){
                setSlotProgress5Visible(false);
            }
            if(slotProgress6 != null){
                setSlotProgress6Visible(false);
            }
            if(slotProgress7 != null){
                setSlotProgress7Visible(false);
            }
            if(slotProgress8 != null){
                setSlotProgress8Visible(false);
            }
            if(slotProgress9 != null){
                setSlotProgress9Visible(false);
            }
            if(slotProgress10 != null){
                setSlotProgress10Visible(false);
            }
            if(slotProgress11 != null){
                setSlotProgress11Visible(false);
            }
            if(slotProgress12 != null){
                setSlotProgress12Visible(false);
            }
        }catch (Exception e){
            // One try covers all slots, so an exception is logged and the slots after the failing
            // one are left as they were.
            Logger.logException(e);
        }
    }

    /**
     * Open sticker editor.
     * @param stickerName
     */
    private void openStickerEditor(String stickerName) {
        // The "sticker_path" extra carries an "/android_asset/" path built from the current folder
        // and the slot's file name. finish() closes the picker once the editor starts, so it is not
        // on the back stack behind the editor; FLAG_ACTIVITY_FORWARD_RESULT sends the editor's
        // result to the screen that started this one.
        try{
            // finish() follows startActivity inside the try, so if starting the editor throws, the
            // picker stays open and the exception is only logged.
            Intent stickerEditorIntent= new Intent(getApplicationContext(), StikerEdit.class);
            String stickerUri = "/android_asset/" + this.assetFolder + stickerName;
            stickerEditorIntent.putExtra("sticker_path", stickerUri);
            stickerEditorIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(stickerEditorIntent);
            finish();
        }
        catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * The five selectXTab methods differ only in which flag they set. pageDirection is passed
     * through to reloadTab: -2 shows the first page and -3 the last.
     */
    private void selectSmileyTab(int pageDirection){
        smileyTabSelected=true;
        placesTabSelected=false;
        objectsTabSelected=false;
        symbolsTabSelected=false;
        natureTabSelected=false;
        reloadTab(pageDirection);
    }
    private void selectNatureTab(int pageDirection){
        smileyTabSelected=false;
        placesTabSelected=false;
        objectsTabSelected=false;
        symbolsTabSelected=false;
        natureTabSelected=true;
        reloadTab(pageDirection);
    }
    private void selectObjectsTab(int pageDirection){
        smileyTabSelected=false;
        placesTabSelected=false;
        objectsTabSelected=true;
        symbolsTabSelected=false;
        natureTabSelected=false;
        reloadTab(pageDirection);
    }
    private void selectPlacesTab(int pageDirection){
        smileyTabSelected=false;
        placesTabSelected=true;
        objectsTabSelected=false;
        symbolsTabSelected=false;
        natureTabSelected=false;
        reloadTab(pageDirection);
    }
    private void selectSymbolsTab(int pageDirection){
        smileyTabSelected=false;
        placesTabSelected=false;
        objectsTabSelected=false;
        symbolsTabSelected=true;
        natureTabSelected=false;
        reloadTab(pageDirection);
    }
    /**
     * Discards the old tab's list and shows the new one. The flags must already be set, because
     * tintTabIcons and navigateToPage both read them.
     */
    private void reloadTab(int pageDirection){
        // Resetting itemCount to 0 and clearing stickerNames forces navigateToPage into its load
        // branch, which picks assetFolder and the names for the newly selected tab.
        this.pageIndex=0;
        this.itemCount = 0;
        stickerNames.clear();
        // Both icons return to white, undoing any dimming left from the old tab.
        highlightPreviousButton();
        highlightNextButton();
        tintTabIcons();

        //Show page
        navigateToPage(pageDirection);
    }

    /**
     * Load files names of emojis asynchronously.
     * @param pageDirection
     */
    private void loadEmojiFileLists(final int pageDirection) {
        // Reads the folder listings off the UI thread. onPreExecute and onPostExecute run on the
        // UI thread around doInBackground, so the progress view shows before the read, and the
        // page is requested only after all five arrays are assigned.
        AsyncTask<Void, Integer, Void> fileListLoadTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    // All five folders are listed in one pass, whichever tab asked.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolsFiles = getAssets().list("emoji/symbols");
                    placesFiles = getAssets().list("emoji/places");
                    objectsFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");
                }
                catch (IOException e){
                    // The listings are assigned in order. If one list call throws, that array and
                    // the ones after it keep their earlier values, while the ones before it are
                    // already filled.
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                showProgressView(false);
                // Repeats the same request now that the arrays are filled. navigateToPage's load
                // branch copies the names, sets itemCount and calls showPage; with direction -3
                // this lands on the last page.
                navigateToPage(pageDirection);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }
        };
        fileListLoadTask.execute();
    }

    /**
     * Fills the slots for pageIndex from stickerNames. With an empty list it does nothing, leaving
     * the slots as clearSlots left them.
     */
    private void showPage(int pageDirection) {
        if (stickerNames.size()>0){

            //Special cas for showing last page of sticker on back navigation.
            if(pageDirection==-3){
                // -3 jumps to the last page: 30 names gives 29/12 = 2, starting at name 24.
                this.pageIndex=(itemCount-1)/pageSize;
                Logger.log(tag, "page number:"+this.pageIndex);
            }

            // Index of the first name on the page: page 2 starts at 2*12 = 24.
            final int pageStartIndex = this.pageIndex*this.pageSize;
            // updateNavigation runs after the -3 jump, so its first-page and last-page tests see
            // the final pageIndex.
            updateNavigation();
            // Each slot is filled only if its index exists. With 30 names on page 2, slots 1 to 6
            // get names 24 to 29, and slots 7 to 12 stay empty with null tags.
            if (stickerNames.size()>pageStartIndex){
                // The tag is set before the load starts, so the slot can be tapped while its image
                // is still loading.
                stickerSlot1.setTag(stickerNames.get(pageStartIndex));
                // pageStartIndex is final so that the listener can capture it. The retry in
                // onLoadingFailed reads stickerNames again at the time it runs.
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex)),
                        stickerSlot1, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Each slot's listener drives only that slot's spinner.
                                setSlotProgress1Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed load hides the spinner and retries once through
                                // displayImage without a listener, so a second failure neither
                                // shows a spinner nor retries again.
                                setSlotProgress1Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex)), stickerSlot1);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress1Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress1Visible(false);
                            }
                        });
            }
            // Slots 2 to 12 repeat the slot 1 pattern with offsets 1 to 11 and their own spinner
            // setters; any change to the slot 1 block has to be copied to each of them.
            if (stickerNames.size()>pageStartIndex+1){
                stickerSlot2.setTag(stickerNames.get(pageStartIndex+1));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+1)), stickerSlot2 , new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setSlotProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setSlotProgress2Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                stickerNames.get(pageStartIndex+1)), stickerSlot2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setSlotProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setSlotProgress2Visible(false);
                    }
                });
            }
            if (stickerNames.size()>pageStartIndex+2){
                stickerSlot3.setTag(stickerNames.get(pageStartIndex+2));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+2)),
                        stickerSlot3, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress3Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress3Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+2)), stickerSlot3);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress3Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress3Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+3){
                stickerSlot4.setTag(stickerNames.get(pageStartIndex+3));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+3)), stickerSlot4,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress4Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress4Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+3)), stickerSlot4);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress4Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress4Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+4){
                stickerSlot5.setTag(stickerNames.get(pageStartIndex+4));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+4)),
                        stickerSlot5, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress5Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress5Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+4)), stickerSlot5);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress5Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress5Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+5){
                stickerSlot6.setTag(stickerNames.get(pageStartIndex+5));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+5)),
                        stickerSlot6, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress6Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress6Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+5)), stickerSlot6);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress6Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress6Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+6){
                stickerSlot7.setTag(stickerNames.get(pageStartIndex+6));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+6)),
                        stickerSlot7, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress7Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress7Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+6)), stickerSlot7);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress7Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress7Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+7){
                stickerSlot8.setTag(stickerNames.get(pageStartIndex+7));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+7)),
                        stickerSlot8, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress8Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress8Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+7)), stickerSlot8);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress8Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress8Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+8){
                stickerSlot9.setTag(stickerNames.get(pageStartIndex+8));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+8)),
                        stickerSlot9, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress9Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress9Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+8)), stickerSlot9);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress9Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress9Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+9){
                stickerSlot10.setTag(stickerNames.get(pageStartIndex+9));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+9)),
                        stickerSlot10, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress10Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress10Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+9)), stickerSlot10);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress10Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress10Visible(false);
                            }
                        });
            }
            if (stickerNames.size()>pageStartIndex+10){
                stickerSlot11.setTag(stickerNames.get(pageStartIndex+10));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+10)),
                        stickerSlot11, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress11Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress11Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+10)), stickerSlot11);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress11Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress11Visible(false);
                            }
                        });
            }
            // Last slot, at offset 11 = pageSize - 1, so a page never reads past pageStartIndex +
            // 11.
            if (stickerNames.size()>pageStartIndex+11){
                stickerSlot12.setTag(stickerNames.get(pageStartIndex+11));
                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), this.assetFolder, stickerNames.get(pageStartIndex+11)),
                        stickerSlot12, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSlotProgress12Visible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSlotProgress12Visible(false);
                                imageLoader.displayImage(ImageUriBuilder.assetsUri(getHostActivity(), assetFolder,
                                        stickerNames.get(pageStartIndex+11)), stickerSlot12);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSlotProgress12Visible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSlotProgress12Visible(false);
                            }
                        });
            }
        }
    }

    /**
     * Stores the library's process-wide singleton from ImageLoader.getInstance(). onCreate calls
     * this before initViews so that clearSlots and showPage find it set.
     */
    private void initImageLoader() {
        try{
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Central page step. Direction 1 and -1 move one page and 0 goes to the first page. -2 and -3
     * leave pageIndex as it is: reloadTab has set it to 0, and showPage turns -3 into the last
     * page. The page is then shown at once if the names are in memory; otherwise the current tab's
     * list is loaded first.
     */
    public void navigateToPage(int pageDirection) {
        try{
            // Blanks all slots first so that a page with fewer than twelve names shows no
            // leftovers.
            clearSlots();
            if(pageDirection==1){
                pageIndex++;
            }
            else if (pageDirection==-1){
                pageIndex--;
            }
            else if(pageDirection==0){
                pageIndex=0;
            }
            // Names needed to fill this page: page 1 needs 1*12 + 12 = 24.
            int slotsRequired = pageIndex * pageSize + pageSize;
            // Enough names are already listed, so the page is shown without reloading.
            if (stickerNames.size() >= slotsRequired){
                showPage(pageDirection);
            }
            else{
                // A short last page: the full list is loaded but is smaller than slotsRequired.
                // With 30 names, page 2 needs 36, and itemCount is 30, equal to the list size, so
                // names 24 to 29 are shown. A non-empty list always has itemCount equal to its
                // size, so the load branch below runs only while stickerNames is empty.
                if (itemCount!=0&&itemCount==stickerNames.size()){
                    showPage(pageDirection);
                }
                else{
                    //Load files from assets.
                    if(smileyTabSelected){
                        // The trailing slash is needed by openStickerEditor, which appends the
                        // file name directly to assetFolder.
                        assetFolder="emoji/smiley/";
                        //load smiley emojis.
                        if(smileyFiles!= null && smileyFiles.length ==0){
                            // load data from device
                            loadEmojiFileLists(pageDirection);
                        }
                        else{
                            // Copies the cached listing in order; because this branch runs only on
                            // an empty list, no name is added twice.
                            Collections.addAll(stickerNames, smileyFiles);
                        }
                    }
                    else if(placesTabSelected){
                        assetFolder="emoji/places/";
                        //load places emojis.
                        if(placesFiles!= null && placesFiles.length ==0){
                            // load data from device
                            loadEmojiFileLists(pageDirection);
                        }
                        else{
                            Collections.addAll(stickerNames, placesFiles);
                        }
                    }
                    else if(objectsTabSelected){
                        assetFolder="emoji/objects/";
                        //load objects emojis.
                        if(objectsFiles!= null && objectsFiles.length ==0){
                            // load data from device
                            loadEmojiFileLists(pageDirection);
                        }
                        else{
                            Collections.addAll(stickerNames, objectsFiles);
                        }
                    }
                    else if(symbolsTabSelected){
                        assetFolder="emoji/symbols/";
                        //load symbols emojis.
                        if(symbolsFiles!= null && symbolsFiles.length ==0){
                            // load data from device
                            loadEmojiFileLists(pageDirection);
                        }
                        else{
                            Collections.addAll(stickerNames, symbolsFiles);
                        }
                    }
                    else if(natureTabSelected){
                        assetFolder="emoji/nature/";
                        //load nature emojis.
                        if(natureFiles!= null && natureFiles.length ==0){
                            // load data from device
                            loadEmojiFileLists(pageDirection);
                        }
                        else{
                            Collections.addAll(stickerNames, natureFiles);
                        }
                    }
                    // itemCount stays 0 when the listing was empty and an async load was started
                    // instead.
                    this.itemCount=stickerNames.size();
                    // In that case this is false, so the slots stay blank until onPostExecute
                    // calls navigateToPage again.
                    if (itemCount!=0&&itemCount==stickerNames.size()){
                        showPage(pageDirection);
                    }
                }
            }
        }
        catch (Exception e){
            // Any exception in paging or loading is logged here, and the page may stay blank.
            Logger.logException(e);
        }
    }

    /**
     * The twelve setSlotProgressNVisible methods are identical except for the field. They use GONE
     * rather than INVISIBLE, so a hidden spinner takes no layout space.
     */
    public void setSlotProgress1Visible(boolean show) {
        if (show) {
            this.slotProgress1.setVisibility(View.VISIBLE);
        } else {
            this.slotProgress1.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress2Visible(boolean show) {
        if (show) {
            slotProgress2.setVisibility(View.VISIBLE);
        } else {
            slotProgress2.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress3Visible(boolean show) {
        if (show) {
            slotProgress3.setVisibility(View.VISIBLE);
        } else {
            slotProgress3.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress4Visible(boolean show) {
        if (show) {
            slotProgress4.setVisibility(View.VISIBLE);
        } else {
            slotProgress4.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the navigation buttons white and the progress bars with the theme colour.
     */
    public void tintNavigationAndSpinners() {
        // The navigation icons are set to white before the theme lookup, so they keep that filter
        // even if the stored colour fails to parse.
        try{
            int color= Color.WHITE;
            nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            // APP_COLOR_THEME is read through ImageUtils.getStringPref, with "#424242" as the
            // default.
            String themeColor = ImageUtils.getStringPref(getHostActivity(),"APP_COLOR_THEME","#424242");
            // Color.parseColor throws IllegalArgumentException on a malformed string. The catch
            // then logs it, and none of the spinners get the theme tint.
            int themeColorInt = Color.parseColor(themeColor);
            this.slotProgress1.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress2.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress3.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress4.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress5.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress6.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress7.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress8.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress9.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress10.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress11.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
            this.slotProgress12.getIndeterminateDrawable().setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
        }
        catch (Exception e){
            Logger.logException(e);
        }
    }

    public void setSlotProgress5Visible(boolean show) {
        if (show) {
            slotProgress5.setVisibility(View.VISIBLE);
        } else {
            slotProgress5.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five tab icons to white, then tints the icon for the first true tab flag with the
     * theme colour. reloadTab calls this right after the flags change, so exactly one icon shows
     * the theme colour.
     */
    public void tintTabIcons() {
        int color = Color.WHITE;
        smileyTab.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        symbolsTab.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        objectsTab.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        placesTab.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        natureTab.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Unlike tintNavigationAndSpinners, this lookup has no try, so an IllegalArgumentException
        // from parseColor goes to the caller.
        String themeColor = ImageUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242");
        int themeColorInt = Color.parseColor(themeColor);
        if (smileyTabSelected)
            smileyTab.setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
        else if (placesTabSelected)
            placesTab.setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
        else if (objectsTabSelected)
            objectsTab.setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
        else if (symbolsTabSelected)
            symbolsTab.setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
        else if (natureTabSelected)
            natureTab.setColorFilter(themeColorInt, PorterDuff.Mode.MULTIPLY);
    }

    public void setSlotProgress6Visible(boolean show) {
        if (show) {
            slotProgress6.setVisibility(View.VISIBLE);
        } else {
            slotProgress6.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the following emoji tab when next is pressed on the last page.
     */
    public void selectNextTab() {
        // Cycle order is places, objects, symbols, nature, smiley, then back to places;
        // selectPreviousTabAtLastPage walks the same cycle backwards. The log text names the tab being
        // left. The next button is dimmed only when no tab flag is set.
        if(placesTabSelected) {
            // Each branch calls a selectXTab with -2, which resets paging through reloadTab, so
            // the new tab opens on its first page.
            Logger.log(tag, "places_emojis_loaded:");
            selectObjectsTab(-2);
        }
        else if(objectsTabSelected) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectSymbolsTab(-2);
        }
        else if(symbolsTabSelected) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectNatureTab(-2);
        }
        else if(natureTabSelected) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSmileyTab(-2);
        }
        else if(smileyTabSelected) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectPlacesTab(-2);
        } else {
            // Reached only when no tab flag is set; this is the only caller of dimNextButton.
            dimNextButton();
        }
    }

    public void setSlotProgress7Visible(boolean show) {
        if (show) {
            slotProgress7.setVisibility(View.VISIBLE);
        } else {
            slotProgress7.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress8Visible(boolean show) {
        if (show) {
            slotProgress8.setVisibility(View.VISIBLE);
        } else {
            slotProgress8.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress9Visible(boolean show) {
        if (show) {
            slotProgress9.setVisibility(View.VISIBLE);
        } else {
            slotProgress9.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress10Visible(boolean show) {
        if (show) {
            slotProgress10.setVisibility(View.VISIBLE);
        } else {
            slotProgress10.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the progress view; the result data is not read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        // Must come before initViews, because its reloadTab(-2) runs clearSlots and showPage,
        // which both use imageLoader.
        initImageLoader();
        initViews();

        // The banner and interstitial are set up only when a network is available; sticker loading
        // does not depend on this check.
        if(ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Cleans up before super.onDestroy(): hides the ad view, stops pending loads and nulls the
     * tags through clearSlots, then drops the slot drawables in releaseSlotImages.
     */
    @Override
    public void onDestroy() {
        hideAdView(true);
        this.clearSlots();
        this.releaseSlotImages();
        super.onDestroy();
    }

    public void setSlotProgress11Visible(boolean show) {
        if (show) {
            slotProgress11.setVisibility(View.VISIBLE);
        } else {
            slotProgress11.setVisibility(View.GONE);
        }
    }

    public void setSlotProgress12Visible(boolean show) {
        if (show) {
            slotProgress12.setVisibility(View.VISIBLE);
        } else {
            slotProgress12.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the preceding emoji tab and shows its last page.
     */
    public void selectPreviousTabAtLastPage() {
        // Walks the tab cycle in reverse: places to smiley, objects to places, symbols to objects,
        // nature to symbols and smiley to nature. Direction -3 makes showPage jump to the new
        // tab's last page, so previous from page 0 of objects lands on the final page of places.
        if(placesTabSelected) {
            Logger.log(tag, "places_emojis_loaded:");
            selectSmileyTab(-3);
        }
        else if(objectsTabSelected) {
            Logger.log(tag, "objects_emojis_loaded:");
            selectPlacesTab(-3);
        }
        else if(symbolsTabSelected) {
            Logger.log(tag, "symbols_emojis_loaded:");
            selectObjectsTab(-3);
        }
        else if(natureTabSelected) {
            Logger.log(tag, "nature_emojis_loaded:");
            selectSymbolsTab(-3);
        }
        else if(smileyTabSelected) {
            Logger.log(tag, "smiley_emojis_loaded:");
            selectNatureTab(-3);
        }
        else {
            // Reached only when no tab flag is set; this is the only caller of dimPreviousButton.
            dimPreviousButton();
        }
    }

    /**
     * Detaches the images from all twelve slots in three passes, each in its own try, so an
     * exception in one pass is logged without skipping the next.
     */
    public void releaseSlotImages() {
        try{
            stickerSlot1.setImageBitmap(null);
            stickerSlot2.setImageBitmap(null);
            stickerSlot3.setImageBitmap(null);
            stickerSlot4.setImageBitmap(null);
            stickerSlot5.setImageBitmap(null);
            stickerSlot6.setImageBitmap(null);
            stickerSlot7.setImageBitmap(null);
            stickerSlot8.setImageBitmap(null);
            stickerSlot9.setImageBitmap(null);
            stickerSlot10.setImageBitmap(null);
            stickerSlot11.setImageBitmap(null);
            stickerSlot12.setImageBitmap(null);
        }
        catch (Exception e){
            Logger.logException(e);
        }

        // Resource id 0 leaves each view with no drawable, replacing the transparent placeholder
        // that clearSlots sets.
        try{
            stickerSlot1.setImageResource(0);
            stickerSlot2.setImageResource(0);
            stickerSlot3.setImageResource(0);
            stickerSlot4.setImageResource(0);
            stickerSlot5.setImageResource(0);
            stickerSlot6.setImageResource(0);
            stickerSlot7.setImageResource(0);
            stickerSlot8.setImageResource(0);
            stickerSlot9.setImageResource(0);
            stickerSlot10.setImageResource(0);
            stickerSlot11.setImageResource(0);
            stickerSlot12.setImageResource(0);
        }
        catch (Exception e){
            Logger.logException(e);
        }

        // A final pass with a null drawable, so each slot ends up empty even if an earlier pass
        // failed partway.
        try{
            stickerSlot1.setImageDrawable(null);
            stickerSlot2.setImageDrawable(null);
            stickerSlot3.setImageDrawable(null);
            stickerSlot4.setImageDrawable(null);
            stickerSlot5.setImageDrawable(null);
            stickerSlot6.setImageDrawable(null);
            stickerSlot7.setImageDrawable(null);
            stickerSlot8.setImageDrawable(null);
            stickerSlot9.setImageDrawable(null);
            stickerSlot10.setImageDrawable(null);
            stickerSlot11.setImageDrawable(null);
            stickerSlot12.setImageDrawable(null);
        }
        catch (Exception e){
            Logger.logException(e);
        }

    }
}
