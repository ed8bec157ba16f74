/*
 * Shows the user's saved photos as a grid of nine image slots, one page at a time, and opens a
 * full viewer for the photo that is tapped. loadFrames rereads the photo list on the UI handler's
 * looper, then changePage moves the page index and loadPageImages fills each slot through the
 * shared ImageLoader, tagging each slot with its PhotoItem. Tapping a slot turns that tag and the
 * slot's place on the page into an absolute position and starts the viewer for a result; when the
 * viewer returns, the list is reread and the current page is shown again. The page index, the
 * photo list and totalCount are shared by the click listeners and the paging methods, and
 * clearImages runs before each refill so that old tags and pending loads are dropped.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dialog.AlertDialogManager;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.model.PhotoItem;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.uri.ImageUriBuilder;

import java.util.ArrayList;

/**
 * Ad display, storage permission checks, getHostActivity and showProgressView are not declared
 * here, so they come from AdBaseActivity; the grid itself is driven by the listeners and paging
 * methods below.
 */
public class MyWorksActivity extends AdBaseActivity {

    /**
     * Created while the activity is constructed, so it binds to that thread's looper; loadFrames
     * posts to it, which delays each reload until the current callback, such as onCreate, has
     * returned.
     */
    private Handler uiHandler = new Handler();
    /**
     * Shared image loader for all nine slots, set once in initImageLoader before initViews
     * triggers the first load; clearImages also uses it to cancel pending loads.
     */
    ImageLoader imageLoader;

    /**
     * Log tag taken from the runtime class name, used by every Logger call in this activity.
     */
    private String tag = getClass().getSimpleName();

    private TextView noMediaText;
    private TextView pageText;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;


    /**
     * The nine grid slots, filled in order so that slot N on page P shows list entry P * 9 + (N -
     * 1); each slot's tag holds its PhotoItem, or null when the slot is empty.
     */
    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;
    private ImageView photoView5;
    private ImageView photoView6;
    private ImageView photoView7;
    private ImageView photoView8;
    private ImageView photoView9;
    /**
     * Spinners paired one to one with the slots above, shown while that slot's image loads and
     * hidden on completion, failure or cancellation.
     */
    private ProgressBar loadingBar1;
    private ProgressBar loadingBar2;
    private ProgressBar loadingBar3;
    private ProgressBar loadingBar4;
    private ProgressBar loadingBar5;
    private ProgressBar loadingBar6;
    private ProgressBar loadingBar7;
    private ProgressBar loadingBar8;
    private ProgressBar loadingBar9;

    private AlertDialogManager dialogManager = new AlertDialogManager();

    /**
     * Current list of saved photos; loadFrames clears and refills it, and every page and position
     * calculation indexes into it.
     */
    private ArrayList<PhotoItem> frameItems = new ArrayList<PhotoItem>();
    /**
     * Number of slots per page; it has to stay equal to the nine slot views, since loadPageImages
     * and img_click hard-code offsets 0 to 8.
     */
    private int pageSize = 9;
    /**
     * Zero-based index of the page on screen; only changePage moves it, by one step or back to 0.
     */
    private int pageIndex = 0;
    /**
     * Photo count as of the last page that had at least one photo; loadPageImages refreshes it
     * only when the list is non-empty, and the navigation listener treats 0 as nothing loaded yet.
     */
    private int totalCount = 0;

    /**
     * Opens the tapped photo in the viewer, but only if storage permission is already held;
     * otherwise it asks for permission and the tap does nothing else.
     */
    View.OnClickListener img_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean requested = false;
            // When permission is missing, the request is made and requested blocks the open below,
            // so the user has to tap again once permission is granted.
            if(!hasStoragePermission()) {
                requested = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            }
            if(!requested) {
                PhotoItem image = (PhotoItem) v.getTag();
                // An empty slot has a null tag, because clearImages nulls every tag and
                // loadPageImages sets tags only for slots that have a photo, so tapping a blank
                // slot only logs.
                if (image != null) {

                    // Absolute list index of the tapped photo: the page's first index plus the
                    // slot's offset. For example, tapping photoView4 on page index 1 gives 1 * 9 +
                    // 3 = 12.
                    int position = pageIndex * pageSize;
                    if (v != photoView1) {

                        if (v == photoView2) {

                            position = position + 1;
                        } else if (v == photoView3) {

                            position = position + 2;
                        } else if (v == photoView4) {

                            position = position + 3;
                        } else if (v == photoView5) {

                            position = position + 4;
                        } else if (v == photoView6) {

                            position = position + 5;
                        } else if (v == photoView7) {

                            position = position + 6;
                        } else if (v == photoView8) {

                            position = position + 7;
                        } else if (v == photoView9) {

                            position = position + 8;
                        }
                    }
                    // The position is passed as the viewer's starting index; the PhotoItem from
                    // the tag is sent along as JSON.
                    openImageViewer(image, position);

                } else {

                    Logger.log(tag, "No photo");
                }
            }
        }
    };

    /**
     * Shared by the next and previous buttons, told apart by identity; any click also shows an
     * interstitial and rotates the ad, even when the page does not change.
     */
    View.OnClickListener nxt_prvious_lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until a non-empty page has been loaded there is nothing to page through, so the
            // click is only logged.
            if (totalCount != 0) {

                if (v == nextButton) {

                    Logger.log(tag,"page number:"+(totalCount / pageSize));
                    // Integer division gives the index of the last page when the count is not a
                    // multiple of nine: 20 photos give 20 / 9 = 2, and page 2 holds entries 18 and
                    // 19, so there is no next page.
                    if (pageIndex == (totalCount / pageSize)) {
                        showDarkTint();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        // Covers counts that are exact multiples of nine, where the division above
                        // points one page past the last full one. With 18 photos on page index 1,
                        // newLength is 18, which equals the list size, so the page stays put.
                        int newLength = (pageIndex + 1) * pageSize;
                        if (frameItems.size() == newLength) {
                            showDarkTint();
                            showInterstitialAd();
                            rotateAd();
                        } else {
                            showGreyTint();

                            resetGreyTint();

                            // Only reached when at least one photo lies beyond the current page;
                            // changePage clears the slots, increments pageIndex and reloads.
                            changePage(1);
                            showInterstitialAd();
                            rotateAd();
                        }
                    }

                } else if (v == previousButton) {
                    // If you are on the first page and click the left navigation, do not execute
                    if (pageIndex==0) {
                        // pageIndex is zero here, so the page is left unchanged and only the ad
                        // calls run.
                        resetDarkTint();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        showGreyTint();

                        resetGreyTint();
                        // Steps back one page; the branch above guarantees pageIndex is at least
                        // 1, so it never goes below 0.
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {

                Logger.log(tag, "total page is "+totalCount);
            }
        }
    };

    /**
     * Builds the screen, then schedules the first photo load through initViews; banner and
     * interstitial ads are set up only when a network connection is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);

        // The loader has to exist before initViews, whose posted loadFrames ends in loadPageImages
        // calling imageLoader.displayImage.
        initImageLoader();
        initViews();

        // The network check gates only the ads; the photos come from local storage and load either
        // way.
        if(ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    private void showDarkTint() {
        Color.parseColor("#4D4D4D");
    }

    private void showGreyTint() {
        Color.parseColor("#424242");
    }
    private void resetDarkTint() {

        Color.parseColor("#4D4D4D");
    }

    private void resetGreyTint() {
        Color.parseColor("#424242");
    }

    /**
     * Return point from the viewer started by openImageViewer; the progress view is hidden
     * whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showProgressView(false);
        // 555 is the request code openImageViewer passes to startActivityForResult, so the two
        // values must stay equal.
        if (requestCode == 555) {

            try {

                // Action 2 rereads the saved photos and keeps the current page, stepping back a
                // page if the viewer left it past the end of a shorter list.
                loadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Fills the slots of the current page from frameItems, starting at pageIndex * 9; slots past
     * the end of the list keep the blank state clearImages gave them.
     */
    private void loadPageImages() {

        int totalImage = frameItems.size();

        // With no photos, nothing is drawn and totalCount keeps its earlier value;
        // updateEmptyState in loadFrames shows the empty message instead.
        if (totalImage > 0) {
            totalCount = totalImage;
            Logger.log(tag,"total images :"+totalCount);

            // The page label is one-based for display, so page index 0 shows as 1.
            pageText.setText("" + (pageIndex + 1));

            // Index of this page's first photo; each block below handles one slot at offset 0 to 8
            // from it. On page index 2 the slots cover entries 18 through 26.
            int start = pageIndex * pageSize;

            updateNavTint();

            // Each slot is filled only if the list reaches its index, so a last page of 2 photos
            // fills slots 1 and 2 and leaves the other seven blank and untagged.
            if (frameItems.size() > start) {

                // The tag is what img_click reads, so it is set before the image load starts and
                // is present even if the load fails.
                photoView1.setTag(frameItems.get(start));

                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start)), photoView1, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar1Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar1Visible(false);
                    }

                    // On failure the spinner is hidden and the same URI is requested once more
                    // without a listener, so the spinner stays hidden during that retry and a
                    // second failure is not retried again.
                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {
                        setLoadingBar1Visible(false);

                        // start is a local captured by the anonymous listener, so the retry reads
                        // the entry of the page that started the load, even if the page has
                        // changed since.
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start)), photoView1);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {

                        setLoadingBar1Visible(false);
                    }

                });
            }

            // Same pattern as the first slot: set the tag, then load with a listener that drives
            // this slot's spinner and retries once on failure.
            if (frameItems.size() > (start + 1)) {

                photoView2.setTag(frameItems.get(start + 1));

                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 1)), photoView2, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar2Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {

                        setLoadingBar2Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 1)), photoView2);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {

                        setLoadingBar2Visible(false);
                    }

                });
            }

            if (frameItems.size() > (start + 2)) {
                photoView3.setTag(frameItems.get(start + 2));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 2)), photoView3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar3Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {
                        setLoadingBar3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {
                        setLoadingBar3Visible(false);

                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 2)), photoView3);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {
                        setLoadingBar3Visible(false);
                    }
                });
            }

            if (frameItems.size() > (start + 3)) {
                photoView4.setTag(frameItems.get(start + 3));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 3)), photoView4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar4Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {

                        setLoadingBar4Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 3)), photoView4);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {
                        setLoadingBar4Visible(false);
                    }
                });
            }

            if (frameItems.size() > (start + 4)) {
                photoView5.setTag(frameItems.get(start + 4));

                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 4)), photoView5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar5Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {
                        setLoadingBar5Visible(false);

                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 4)), photoView5);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {
                        setLoadingBar5Visible(false);
                    }
                });
            }

            if (frameItems.size() > (start + 5)) {
                photoView6.setTag(frameItems.get(start + 5));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 5)), photoView6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar6Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {

                        setLoadingBar6Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 5)), photoView6);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {

                        setLoadingBar6Visible(false);
                    }
                });
            }

            if (frameItems.size() > (start + 6)) {
                photoView7.setTag(frameItems.get(start + 6));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 6)), photoView7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {
                        setLoadingBar7Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {

                        setLoadingBar7Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 6)), photoView7);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {

                        setLoadingBar7Visible(false);
                    }
                });
            }

            if (frameItems.size() > (start + 7)) {
                photoView8.setTag(frameItems.get(start + 7));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 7)), photoView8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar8Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {
                        setLoadingBar8Visible(false);

                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 7)), photoView8);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {
                        setLoadingBar8Visible(false);
                    }
                });
            }

            // Last slot of the page at offset 8; it is the only slot filled when the list reaches
            // index start + 8, that is, when the page is full.
            if (frameItems.size() > (start + 8)) {
                photoView9.setTag(frameItems.get(start + 8));
                imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 8)), photoView9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View v) {

                        setLoadingBar9Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View v, Bitmap b) {

                        setLoadingBar9Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View v, FailReason failReason) {

                        setLoadingBar9Visible(false);
                        imageLoader.displayImage(ImageUriBuilder.fileUri(getHostActivity(), frameItems.get(start + 8)), photoView9);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View v) {
                        setLoadingBar9Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Resets all nine slots to blank before a page is filled or the activity ends; each view is
     * checked for null, and any exception is logged so that a failure does not stop the page
     * change that follows.
     */
    private void clearImages() {
        try {

            if (photoView1 != null) {
                photoView1.invalidate();
                photoView1.setImageBitmap(null);
                // Replaces any shown photo with the transperent_full drawable, so slots not
                // refilled by the next loadPageImages look empty.
                photoView1.setImageResource(R.drawable.transperent_full);
                // A null tag marks the slot as empty for img_click, so tapping it cannot open a
                // photo left over from the previous page.
                photoView1.setTag(null);
                // Cancels a pending load for this view, so a slow load from the previous page
                // cannot finish into the slot after it has been reused.
                imageLoader.cancelDisplayTask(photoView1);
            }

            if (photoView2 != null) {
                photoView2.invalidate();
                photoView2.setImageBitmap(null);
                photoView2.setImageResource(R.drawable.transperent_full);
                photoView2.setTag(null);
                imageLoader.cancelDisplayTask(photoView2);
            }

            if (photoView3 != null) {
                photoView3.invalidate();
                photoView3.setImageBitmap(null);
                photoView3.setImageResource(R.drawable.transperent_full);
                photoView3.setTag(null);
                imageLoader.cancelDisplayTask(photoView3);
            }

            if (photoView4 != null) {
                photoView4.invalidate();
                photoView4.setImageBitmap(null);
                photoView4.setImageResource(R.drawable.transperent_full);
                photoView4.setTag(null);
                imageLoader.cancelDisplayTask(photoView4);
            }

            if (photoView5 != null) {
                photoView5.invalidate();
                photoView5.setImageBitmap(null);
                photoView5.setImageResource(R.drawable.transperent_full);
                photoView5.setTag(null);
                imageLoader.cancelDisplayTask(photoView5);
            }

            if (photoView6 != null) {
                photoView6.invalidate();
                photoView6.setImageBitmap(null);
                photoView6.setImageResource(R.drawable.transperent_full);
                photoView6.setTag(null);
                imageLoader.cancelDisplayTask(photoView6);
            }

            if (photoView7 != null) {
                photoView7.invalidate();
                photoView7.setImageBitmap(null);
                photoView7.setImageResource(R.drawable.transperent_full);
                photoView7.setTag(null);
                imageLoader.cancelDisplayTask(photoView7);
            }

            if (photoView8 != null) {
                photoView8.invalidate();
                photoView8.setImageBitmap(null);
                photoView8.setImageResource(R.drawable.transperent_full);
                photoView8.setTag(null);
                imageLoader.cancelDisplayTask(photoView8);
            }

            if (photoView9 != null) {
                photoView9.invalidate();
                photoView9.setImageBitmap(null);
                photoView9.setImageResource(R.drawable.transperent_full);
                photoView9.setTag(null);
                imageLoader.cancelDisplayTask(photoView9);
            }

            // Cancelled loads may not hide their own spinners, so all nine are hidden here.
            if (loadingBar1 != null) {
                setLoadingBar1Visible(false);
            }

            if (loadingBar2 != null) {
                setLoadingBar2Visible(false);
            }

            if (loadingBar3 != null) {
                setLoadingBar3Visible(false);
            }

            if (loadingBar4 != null) {
                setLoadingBar4Visible(false);
            }

            if (loadingBar5 != null) {
                setLoadingBar5Visible(false);
            }

            if (loadingBar6 != null) {
                setLoadingBar6Visible(false);
            }

            if (loadingBar7 != null) {
                setLoadingBar7Visible(false);
            }

            if (loadingBar8 != null) {
                setLoadingBar8Visible(false);
            }

            if (loadingBar9 != null) {
                setLoadingBar9Visible(false);
            }
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    /**
     * Starts the viewer for a result, passing the start position and the total count as strings
     * and the PhotoItem as Gson JSON; any failure is logged and nothing opens.
     */
    private void openImageViewer(PhotoItem item, int pos) {
        try {

            Gson gson = new Gson();
            String json = gson.toJson(item);
            Logger.log(tag, "FrameCategory::" + json);
            Intent intent = new Intent(this, ImageViewsActivity.class);
            // Both numbers are sent as strings, built by concatenating with an empty string, so
            // the viewer has to read them with getStringExtra and parse them.
            intent.putExtra("start", "" + pos);
            // totalCount is the count from the last non-empty page load, which for a tap on a
            // filled slot is the current list size.
            intent.putExtra("total", "" + totalCount);
            intent.putExtra("FrameCategory", json);
            // The result comes back to onActivityResult, which reloads the list because the viewer
            // may have changed the saved photos.
            startActivityForResult(intent, 555);
        } catch (Exception e) {

            Logger.logException(e);
        }
    }

    /**
     * Fetches the library's shared ImageLoader instance; an exception is logged and leaves
     * imageLoader null.
     */
    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {

            Logger.logException(e);
        }
    }


    /**
     * Looks up every view, attaches the slot and navigation listeners, hides the spinners and
     * tints them, then schedules the first photo load.
     */
    private void initViews() {

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        // The empty message starts hidden; updateEmptyState shows it once loading finds no photos.
        noMediaText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        // INVISIBLE keeps the label's space in the layout while it is hidden, unlike GONE.
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both navigation buttons share one listener, which compares the clicked view with
        // nextButton and previousButton.
        nextButton.setOnClickListener(nxt_prvious_lis);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        // This listener is also triggered in code by changePage through performClick when a reload
        // leaves the current page empty.
        previousButton.setOnClickListener(nxt_prvious_lis);

        photoView1 = (ImageView) findViewById(R.id.image01);
        photoView1.setOnClickListener(img_click);

        photoView2 = (ImageView) findViewById(R.id.image02);
        photoView2.setOnClickListener(img_click);

        photoView3 = (ImageView) findViewById(R.id.image03);
        photoView3.setOnClickListener(img_click);

        photoView4 = (ImageView) findViewById(R.id.image04);
        photoView4.setOnClickListener(img_click);

        photoView5 = (ImageView) findViewById(R.id.image05);
        photoView5.setOnClickListener(img_click);

        photoView6 = (ImageView) findViewById(R.id.image06);
        photoView6.setOnClickListener(img_click);

        photoView7 = (ImageView) findViewById(R.id.image07);
        photoView7.setOnClickListener(img_click);

        photoView8 = (ImageView) findViewById(R.id.image08);
        photoView8.setOnClickListener(img_click);

        photoView9 = (ImageView) findViewById(R.id.image09);
        photoView9.setOnClickListener(img_click);

        loadingBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        loadingBar1.setVisibility(View.GONE);

        loadingBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        loadingBar2.setVisibility(View.GONE);

        loadingBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        loadingBar3.setVisibility(View.GONE);

        loadingBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        loadingBar4.setVisibility(View.GONE);

        loadingBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        loadingBar5.setVisibility(View.GONE);

        loadingBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        loadingBar6.setVisibility(View.GONE);

        loadingBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        loadingBar7.setVisibility(View.GONE);

        loadingBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        loadingBar8.setVisibility(View.GONE);

        loadingBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        loadingBar9.setVisibility(View.GONE);

        // Tints the spinners before any load can show them.
        applyThemeColor();

        // -2 matches none of the actions in changePage, so pageIndex stays at its initial 0 and
        // the first page loads as it is.
        loadFrames(-2);
    }

    /**
     * Shows the no-media text when the list is empty and hides it otherwise; each visibility is
     * set only when it differs from the current one.
     */
    private void updateEmptyState() {

        if (frameItems != null && frameItems.isEmpty()) {

            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            resetDarkTint();
            showDarkTint();
        } else {

            if(noMediaText.getVisibility() == View.VISIBLE) {

                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same last-page test as the next button, totalCount / pageSize, so it depends on
     * totalCount having just been refreshed by loadPageImages.
     */
    private void updateNavTint() {

        if(pageIndex == (totalCount / pageSize)) {
            showDarkTint();
        }
        if(pageIndex ==0 ) {
            resetDarkTint();
        }
    }

    /**
     * Posts the reload to the UI handler, so it runs after the current callback returns; the list
     * is cleared first, filled only when storage permission is held, and the empty message is
     * updated in every case.
     */
    public void loadFrames(final int action) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing before the permission check means that without permission the list
                // stays empty, no page is loaded, and the empty message appears.
                frameItems.clear();
                if(hasStoragePermission()) {
                    frameItems.addAll(ImageUtils.getSavedPhotos());
                    // The action is passed through to changePage, so callers choose whether the
                    // page index moves, resets or stays.
                    changePage(action);
                }
                // Runs after changePage whether or not permission was granted, so the empty
                // message matches the list that was just read.
                updateEmptyState();
            }
        });
    }


    // 1: next page, -1: previous page, 0: first page, 2: reload the current page
    public void changePage(int action) {
        // Any value not listed in the comment above, such as -2, leaves pageIndex as it is and
        // just reloads that page; exceptions are logged and the page is left as clearImages made
        // it.
        try {
            // Clearing first drops old tags and pending loads, so slots the new page does not use
            // end up blank.
            clearImages();
            if (action == 1) {
                pageIndex = pageIndex + 1;
            } else if (action == -1) {
                pageIndex = pageIndex - 1;
            } else if (action == 0) {
                pageIndex = 0;
            } else if (action == 2 && frameItems.size() > 0) {
                int start = pageIndex * pageSize;
                Logger.log(tag, "frameData.size():" + frameItems.size());
                Logger.log(tag, "start:" + start);
                if (frameItems.size() > start) {
                    Logger.log(tag, "No Need previous click");
                } else {

                    Logger.log(tag, "Need previous click");
                    // performClick runs the navigation listener at once, and since totalCount
                    // still holds the earlier count and pageIndex is at least 1, it calls
                    // changePage(-1); control then returns here and loadPageImages runs again for
                    // that earlier page.
                    previousButton.performClick();

                }
            }
            // Reached for every action, including a reload of an empty list, where loadPageImages
            // draws nothing.
            loadPageImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the first slot's spinner; hiding uses GONE, which also removes it from
     * layout. The other eight setters work the same way for their own bars.
     */
    public void setLoadingBar1Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar1.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar1.setVisibility(visibility);
        }
    }

    public void setLoadingBar2Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar2.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar2.setVisibility(visibility);
        }
    }

    public void setLoadingBar3Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar3.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar3.setVisibility(visibility);
        }
    }

    public void setLoadingBar4Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar4.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar4.setVisibility(visibility);
        }
    }

    /**
     * Reads the saved theme color preference, defaulting to the string given here, and applies it
     * to all nine spinners; any failure is logged and the spinners keep their default look.
     */
    public void applyThemeColor() {
        try {
            String color = ImageUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242");
            // parseColor throws on a string it cannot read, which is caught below, so a bad stored
            // value leaves all nine spinners untinted.
            int backgroundColor = Color.parseColor(color);
            // MULTIPLY scales each channel of the indeterminate drawable by the theme color, so
            // its white parts take on that color.
            loadingBar1.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar2.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar3.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar4.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar5.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar6.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar7.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar8.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
            loadingBar9.getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {


            Logger.logException(e);
        }
    }

    public void setLoadingBar5Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar5.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar5.setVisibility(visibility);
        }
    }

    /**
     * Drops the images held by all nine slots in three separate passes, bitmap, resource and
     * drawable; each pass has its own try so that an exception in one does not skip the others.
     */
    public void releaseImages() {
        try {
            photoView1.setImageBitmap(null);
            photoView2.setImageBitmap(null);
            photoView3.setImageBitmap(null);
            photoView4.setImageBitmap(null);
            photoView5.setImageBitmap(null);
            photoView6.setImageBitmap(null);
            photoView7.setImageBitmap(null);
            photoView8.setImageBitmap(null);
            photoView9.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // A resource id of 0 loads nothing, so this clears the resource that clearImages set
            // on each slot.
            photoView1.setImageResource(0);
            photoView2.setImageResource(0);
            photoView3.setImageResource(0);
            photoView4.setImageResource(0);
            photoView5.setImageResource(0);
            photoView6.setImageResource(0);
            photoView7.setImageResource(0);
            photoView8.setImageResource(0);
            photoView9.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Final pass that leaves every slot with no drawable at all.
            photoView1.setImageDrawable(null);
            photoView2.setImageDrawable(null);
            photoView3.setImageDrawable(null);
            photoView4.setImageDrawable(null);
            photoView5.setImageDrawable(null);
            photoView6.setImageDrawable(null);
            photoView7.setImageDrawable(null);
            photoView8.setImageDrawable(null);
            photoView9.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setLoadingBar6Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar6.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar6.setVisibility(visibility);
        }

    }

    public void setLoadingBar7Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar7.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar7.setVisibility(visibility);
        }

    }

    public void setLoadingBar8Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar8.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar8.setVisibility(visibility);
        }

    }

    public void setLoadingBar9Visible(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            loadingBar9.setVisibility(visibility);
        } else {
            visibility = View.GONE;
            loadingBar9.setVisibility(visibility);
        }

    }

    /**
     * Tears down in order: the ad view first, then clearImages cancels pending loads and blanks
     * the slots, and releaseImages drops their images, all before the superclass finishes
     * destroying the activity.
     */
    @Override
    public void onDestroy() {
        hideAdView(true);
        // Cancelling the loader tasks here keeps completion callbacks from touching the slots and
        // spinners of a destroyed activity.
        clearImages();
        releaseImages();
        super.onDestroy();
    }
}
