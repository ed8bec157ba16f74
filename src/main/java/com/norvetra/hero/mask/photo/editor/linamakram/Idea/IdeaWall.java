/*
 * Shows one numbered picture at a time from a remote series and lets the user step forward and
 * back with wraparound. It can download the current picture into an app folder to keep it, set it
 * as wallpaper or share it. onCreate reads the start position and URL prefix from the intent
 * extras, picks the series length from words in the prefix, and loads the first picture. Each step
 * rebuilds the URL as prefix + position + ").jpg" and loads it through Glide. A download runs in
 * DownloadTask, and on the main thread its resulting path and the pendingAction recorded by the
 * click decide whether to only keep the file, open the wallpaper chooser or share it.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Idea;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvetra.hero.mask.photo.editor.linamakram.Activity.AdBaseActivity;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.zoom.ZoomImageHelper;
import com.norvetra.hero.mask.photo.editor.linamakram.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * permissionDialog, getHostActivity, logTag, initBannerAd and the interstitial helpers are not
 * declared here, so they are inherited from AdBaseActivity.
 */
public class IdeaWall extends AdBaseActivity implements View.OnClickListener {

    /**
     * Highest picture number of the series; wrapImagePosition treats 1 to positionLimit as the
     * range. It stays 90 when the prefix matches none of the words checked in onCreate.
     */
    int positionLimit = 90;
    FrameLayout setAsWallpaperFrame, downloadFrame, deleteFrame;
    ProgressBar progressBar;

    ZoomImageHelper zoomHelper;
    ImageView fullPhotoView, setAsWallpaperButton
            ,downloadButton, shareButton, previousButton, nextButton
            ,downloadActionIcon;

    /**
     * Target file of the latest startDownload; DownloadTask writes it, a failed download deletes
     * it, and Delete removes it.
     */
    File downloadFile;
    String saveDirectory, imageFileName, downloadedImagePath;
    String currentImageUrl;
    int imagePosition = 0;
    /**
     * Counts next and previous taps over the activity's life, so the 4th, 8th, 12th tap and so on
     * shows an interstitial.
     */
    int clickCount = 0;
    /**
     * 0 = download; 1 = set as wallpaper; 2 = share
     */
    int pendingAction = 0;
    /**
     * Taken from the "imgurl_name" extra; position 7 gives the URL prefix + "7).jpg".
     */
    String imageUrlPrefix;

    /**
     * Clears Glide's in-memory cache on leaving the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();

    }

    /**
     * The two arrows step and reload, the three download triggers differ only in the pendingAction
     * they record, and Delete removes the last saved file.
     */
    @Override
    public void onClick(View view) {
        Logger.log("imgposition", "imgposition-PUB------>" + imagePosition);
        switch (view.getId()) {
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialSafely();
                }
                // Step first, then wrap: with positionLimit 144, stepping from 144 gives 145,
                // which wrapImagePosition turns into 1.
                imagePosition++;
                wrapImagePosition(imagePosition);
                currentImageUrl = imageUrlPrefix + (imagePosition) + ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition-+------>" + imagePosition);
                break;

            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    showInterstitialSafely();
                }
                // From 1 this gives 0, which wraps to positionLimit, for example 90 for the
                // default series.
                imagePosition--;
                wrapImagePosition(imagePosition);
                currentImageUrl = imageUrlPrefix + (imagePosition) + ").jpg";
                loadImage(currentImageUrl);
                Logger.log("imgposition", "imgposition------->" + imagePosition);
                break;


            case R.id.frmSetAsWallpaper:
                if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                    currentImageUrl = imageUrlPrefix + (imagePosition) + ").jpg";
                    startDownload(currentImageUrl);
                    // Setting this after startDownload still reaches the task, because
                    // onPostExecute runs on the main thread only after this click handler has
                    // returned.
                    pendingAction = 1;
                } else {
                    permissionDialog.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;


            case R.id.frmDownload:
                if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                    currentImageUrl = imageUrlPrefix + (imagePosition) + ").jpg";
                    startDownload(currentImageUrl);
                    // Value 0 means the file is only kept; onDownloadFinished then just shows the
                    // Delete frame.
                    pendingAction = 0;
                } else {
                    permissionDialog.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.action_bar_icon_downloand:
                if (ImageUtils.isNetworkAvailable(getHostActivity())) {
                    currentImageUrl = imageUrlPrefix + (imagePosition) + ").jpg";
                    startDownload(currentImageUrl);
                    // Value 2 makes onDownloadFinished hand the saved file to ShareUtils once
                    // writing ends.
                    pendingAction = 2;
                } else {
                    permissionDialog.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmdelete:
                if (saveDirectory != null) {
                    downloadFile.delete();
                    // Swaps the frames back so the same picture can be downloaded again.
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    permissionDialog.showToast(getHostActivity(), getString(R.string.Deleted_successfully));
                }

                break;


            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            imagePosition = extra.getInt("imgposition", 0);
            imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
        }
        // The first matching word decides the limit, so a prefix holding both "English" and "love"
        // gets 144.
        if (imageUrlPrefix.contains("English")) {
            positionLimit = 144;

        } else if (imageUrlPrefix.contains("Hindi")) {
            positionLimit = 60;
        } else if (imageUrlPrefix.contains("hug")) {
            positionLimit = 144;
        } else if (imageUrlPrefix.contains("love")) {
            positionLimit = 90;
        }

        // The zoom helper is bound to the photo view once; loadImage resets its zoom for each
        // picture.
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomHelper = new ZoomImageHelper(fullPhotoView);


        setAsWallpaperButton = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadButton = (ImageView) findViewById(R.id.imgDownload);
        shareButton = (ImageView) findViewById(R.id.imgShare);
        previousButton = (ImageView) findViewById(R.id.img_previous);
        nextButton = (ImageView) findViewById(R.id.img_next);
        downloadActionIcon =(ImageView)findViewById(R.id.action_bar_icon_downloand);
        downloadActionIcon.setOnClickListener(this);
        setAsWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        // Delete stays hidden until a download succeeds.
        deleteFrame.setVisibility(View.GONE);


        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        setAsWallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress00);


        // Moves a start position of 0 to the last picture, or positionLimit + 1 to the first,
        // before the first URL is built.
        wrapImagePosition(imagePosition);
        currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";


        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            currentImageUrl = imageUrlPrefix + imagePosition + ").jpg";
            loadImage(currentImageUrl);
      
        } else {
            permissionDialog.showSettingsDialog(getHostActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

        }

        // No file has been saved yet for this screen.
        downloadedImagePath = null;


        // Ads are set up only when a network is present at creation.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Load image into the full photo view, showing a progress indicator while loading
     */
    private void loadImage(String imageUrl) {
        // This spinner tracks the picture load and is separate from progressBar, which
        // DownloadTask shows while saving.
        final ProgressBar progressView;
        progressView = (ProgressBar) findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        // A new picture is not downloaded yet: Delete must not remove the previous picture's file.
        saveDirectory = null;
        downloadFrame.setVisibility(View.VISIBLE);
        deleteFrame.setVisibility(View.GONE);
        // Each picture starts unzoomed.
        zoomHelper.resetZoom();
        // Loading through the application context ties the request to the application's lifecycle
        // rather than this activity's.
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {


                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);
                        // Returning false lets Glide go on and set the drawable into fullPhotoView
                        // itself.
                        return false;
                    }


                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressView.setVisibility(View.GONE);

                        // The spinner is hidden on failure too; false leaves the failure to
                        // Glide's usual handling.
                        return false;
                    }


                })

                .into(fullPhotoView);
    }


    /**
     * Wraps a stepped position: before the first picture goes to the last, past the last to the first.
     */
    private void wrapImagePosition(int pos) {

        // Only the exact values 0 and positionLimit + 1 are changed, which covers single steps of
        // one; any other value is kept as given.
        switch (pos) {
            case 0:
                imagePosition = positionLimit;
                break;
            default:
                if (pos == positionLimit + 1) {
                    imagePosition = 1;
                }
                break;
        }

    }

    private void startDownload(String downloadUrl) {
        // The timestamp to the second plus the position sets the file name; position 12 gives a
        // name ending in "_012.jpg".
        String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        saveDirectory = ImageUtils.createAppFolder(getHostActivity(), true);
        imageFileName = "Flash Hero Photo Editor_" + currentTime + "_0" + imagePosition + ".jpg";
        downloadFile = new File(saveDirectory + "/" + imageFileName);
        // Kept as a string for onDownloadFinished, which passes it on to the wallpaper chooser or
        // to sharing.
        downloadedImagePath = saveDirectory + "/" + imageFileName;
        // The bytes are fetched and written off the main thread; the outcome returns through
        // onPostExecute.
        new DownloadTask().execute(downloadUrl);
    }

    /**
     * Asynchronous task to download a file
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onDownloadFinished, whether the download succeeded or failed.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return downloadFile(urls);
        }

        /**
         * Returns the saved path on success, or null on any exception after deleting the partly
         * written file.
         */
        protected String downloadFile(String... urls) {
            try {
                URL downloadUrl = new URL(urls[0]);
                URLConnection connection = downloadUrl.openConnection();

                // This connection supplies only the content length; the bytes come from a second
                // stream opened by openStream.
                connection.connect();

                // This will be used to display progress
                int length = connection.getContentLength();

                // The input and output streams are closed also when the download breaks off
                try (InputStream inputStream = new BufferedInputStream(downloadUrl.openStream(), 8192);
                     OutputStream outputStream = new FileOutputStream(downloadFile)) {

                    // This is the temporary data
                    byte[] data = new byte[1024];
                    long currentProgress = 0;
                    int count;

                    // read returns -1 at end of stream; each chunk of up to 1024 bytes is counted,
                    // reported and then written.
                    while ((count = inputStream.read(data)) != -1) {
                        currentProgress += count;
                        // Percent of the reported length: after 512 of 2048 bytes this publishes
                        // "25". The long product keeps large files from overflowing int.
                        publishProgress("" + (int) ((currentProgress * 100) / length));
                        outputStream.write(data, 0, count);
                    }

                    // Tidy up
                    outputStream.flush();
                    // The path returned here becomes the result passed to onPostExecute.
                    return downloadFile.getPath();
                }

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A picture cut off midway is not kept.
                downloadFile.delete();
            }

            // Null tells onDownloadFinished that nothing was saved.
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread with the percent strings published from doInBackground.
            onProgress(progress);
        }

        /**
         * Called if the progress changed
         */
        protected void onProgress(String... progress) {
            // You can place something here to display a progress bar
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views and fields touched next can be used directly.
            onDownloadFinished(result);
        }

        /**
         * Called if the download is finished and can be opened
         */
        protected void onDownloadFinished(String result) {
            // The spinner is hidden in both outcomes, before the null check.
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                return;
            }
            permissionDialog.showToast(getHostActivity(), getString(R.string.Downloaded_successfully));
            // A saved file can now be removed, so Delete replaces Download.
            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);


            if (downloadedImagePath != null) {
                // Each action is reset to 0 before it runs so a later plain download does not
                // repeat it. The two checks are separate ifs, but the first one's reset means at
                // most one of them fires.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    scanAndOpenImage(downloadedImagePath);
                } if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareUtils.shareImage(getHostActivity(), downloadedImagePath, imageFileName);
                }
            }
        }
    }

    /**
     * Start an Intent chooser to set as wallpaper.
     * The image is scanned into the media store first; if the chooser cannot be started,
     * the image is opened for viewing instead.
     */
    public void scanAndOpenImage(String imgPath) {
        // A path that is not an existing regular file is ignored with no message.
        try {
            final File file = new File(imgPath);
            if (file.isFile()) {
                /**
                 * After file is scanned, an URI will be returned in callback
                 * We will then use this URI for a Image Chooser which allows us to set as wallpaper
                 */
                MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // The scan callback can arrive off the main thread, so starting
                            // activities is posted to it.
                            getHostActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Logger.log(logTag, "picUri : " + uri);
                                    try {
                                        /**
                                         * Offer apps that can use the image, e.g. to set it as wallpaper
                                         */
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        // The chooser lists apps that accept ACTION_ATTACH_DATA
                                        // for images, which is where wallpaper setters appear.
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        try {
                                            // Open picture in the default viewer
                                            Intent intent = new Intent();
                                            // Fallback when no chooser can be started: view the
                                            // scanned picture instead.
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception e1) {
                                            Logger.logException(e1);

                                        }
                                    }
                                }
                            })
                            ;
                        } catch (Exception e) {
                            Logger.logException(e);
                            // A failure to post the work is reported as a toast, again on the main
                            // thread.
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                }
                            });
                        }
                    }
                };

                // Scan file to get URI
                MediaScannerConnection.scanFile(getHostActivity(),
                        new String[]{file.toString()}, null,
                        onScanCompletedListener);
            }
        } catch (Exception e) {
            // Covers failures while checking the file or starting the scan; this runs on the
            // caller's thread, the main thread when called from onDownloadFinished.
            Logger.logException(e);
            permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }
}
