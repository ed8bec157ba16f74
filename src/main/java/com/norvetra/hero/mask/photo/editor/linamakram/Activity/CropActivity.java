/*
 * Shows the picture whose file path arrives in the "image_uri" extra in a crop view and saves the
 * chosen area. onCreate reads the path, wires the crop view and six ratio buttons, then asks the
 * media scanner for a content Uri and loads it into the view on the UI thread. A progress view
 * stays up until that load succeeds or fails. Done runs an AsyncTask whose background step sets
 * croppedFile, calls saveCroppedImage (which sets outputPath), and then hands outputPath onward.
 * croppedFile and outputPath must be set in that order before they are read.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Crop screen for the image path passed in the "image_uri" extra. The user picks a crop ratio, and
 * Done saves the crop as a PNG, then returns the public copy's path as "cropp_path" to a caller
 * that started it for a result, or else opens MagicActivity with it.
 */
public class CropActivity extends AdBaseActivity {

    /**
     * The simple class name, used as the log tag throughout.
     */
    String tag = getClass().getSimpleName();
    Button doneButton;
    /**
     * Null until Done is pressed; doInBackground assigns it before saveCroppedImage writes to it.
     */
    File croppedFile;
    private TextView freeCropButton;
    private TextView square11Button;
    private TextView ratio43Button;
    private TextView ratio169Button;
    private TextView ratio34Button;
    private TextView ratio916Button;
    private CropImageView cropImageView;
    private String imageUri;
    /**
     * One listener serves Done and all six ratio buttons and tells them apart by comparing view
     * identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without storage permission the click only requests it and does nothing else; after
            // granting, the user must tap again.
            boolean isPermissionOff = false;
            if (!hasStoragePermission()) {
                isPermissionOff = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            }

            if (isPermissionOff == false) {

                if (v == doneButton) {
                    try {
                        // onPreExecute runs on the UI thread, so the progress view is shown before
                        // the save starts in the background.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgressView(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // The name comes from whole seconds since the epoch, e.g.
                                    // 1700000000123 ms / 1000 gives "cropped_1700000000.png". A
                                    // second save within the same second reuses the name and
                                    // overwrites the file.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedImage();
                                    // getCallingActivity is non-null only when this screen was
                                    // started for a result.
                                    if (getCallingActivity() != null) {
                                        // The public copy's path is returned, not croppedFile,
                                        // because saveCroppedImage deletes croppedFile after
                                        // copying it.
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                        finish();
                                        return null;
                                    }
                                    Intent i = new Intent(getApplicationContext(), MagicActivity.class);
                                    i.putExtra("image_uri", outputPath);
                                    startActivity(i);
                                    finish();
                                } catch (Exception e) {
                                    // The failure is told on the UI thread; onPostExecute still
                                    // runs, hides the progress view and finishes.
                                    Logger.reportException(getHostActivity(), "cropped_", e);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            permissionDialog.showToast(getHostActivity(), getString(R.string.failed_to_save));
                                        }
                                    });
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                showProgressView(false);
                                // Finishes whether or not the save worked, so a failed save also
                                // closes the screen after its toast.
                                finish();
                            }
                        }.execute();
                    } catch (Exception e) {
                        Logger.reportException(getHostActivity(), "cropped_", e);
                    }
                } else if (v == freeCropButton) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == square11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == ratio43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == ratio169Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == ratio34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == ratio916Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    /**
     * Creates any missing parent folders and an empty destination, then copies src's full size
     * starting at position 0. Opening the output stream truncates an existing destination first.
     * Both channels are closed in finally, even if the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Reads the path extra and calls finish() if it is missing or empty. finish() does not stop
     * onCreate, so initViews still runs, and loadImage's catch turns the null path into the
     * load-failure toast.
     */
    private void readImageUri() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("image_uri")) {
                imageUri = bundle.getString("image_uri");
                Logger.log(tag, "file_path:" + imageUri);
            }
        }
        if (imageUri == null || imageUri.length() == 0) {
            Logger.log(tag, "finish!!!");
            finish();
        }
    }

    /**
     * Starts in SQUARE mode, with handles always shown and guides shown only on touch. loadImage
     * is called last because its callbacks use cropImageView, which must already be assigned.
     */
    private void initViews() {

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropImageView.setFrameColor(ContextCompat.getColor(getHostActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getHostActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getHostActivity(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        square11Button = (TextView) findViewById(R.id.crop_11_btn);
        ratio43Button = (TextView) findViewById(R.id.crop_43_btn);
        ratio169Button = (TextView) findViewById(R.id.crop_169_btn);
        ratio34Button = (TextView) findViewById(R.id.crop_34_btn);
        ratio916Button = (TextView) findViewById(R.id.crop_916_btn);

        freeCropButton.setOnClickListener(clickListener);
        square11Button.setOnClickListener(clickListener);
        ratio43Button.setOnClickListener(clickListener);
        ratio169Button.setOnClickListener(clickListener);
        ratio34Button.setOnClickListener(clickListener);
        ratio916Button.setOnClickListener(clickListener);

        loadImage();

    }

    /**
     * Set by saveCroppedImage; Done reads it only after that call returns.
     */
    String outputPath;

    // Writes the crop into app storage, then copies it to the public pictures folder; a failed
    // copy is thrown on, so no path to a missing picture is handed on
    private String saveCroppedImage() throws IOException {
        // The bitmap is cut to the frame of the current crop mode.
        Bitmap cropped = cropImageView.getCroppedBitmap();

        // PNG is lossless, so the quality value 100 has no effect. A write error is only printed,
        // and the copy below still runs.
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());

        // The timestamp is taken again here, so it can be one second later than the one in
        // croppedFile's name. The file goes into an app subfolder of the public Pictures
        // directory.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Flash Hero Photo Editor/cropped_" + System.currentTimeMillis() / 1000 + ".png";
        File file = new File(outputPath);

        try {
            copyFile(croppedFile, file);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The app-storage file is removed once copied; callers use outputPath rather than the
        // returned path.
        ImageUtils.removeFileFromApp(getHostActivity(), croppedFile);

        return croppedFile.getAbsolutePath();
    }

    /**
     * A plain file path is turned into a content Uri by the media scanner, and only that Uri is
     * passed to the crop view.
     */
    private void loadImage() {

        Logger.log(tag, "file_path:" + imageUri);
        try {

            showProgressView(true);
            File file = new File(imageUri);
            // A missing path, or one naming a directory, gets the failure toast without any scan.
            if (file.isFile()) {


                // Scan the file to get a content Uri the crop view can load
                MediaScannerConnection.scanFile(getHostActivity(),
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, final Uri uri) {
                            // A null Uri means the scan did not yield an entry, which is handled
                            // the same way as a failed load.
                            if (uri != null) {
                                try {
                                    // Each of the scan callback's outcomes hops to the UI thread
                                    // before touching the view or the progress indicator.
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.log(tag, "picUri : " + uri);
                                            try {
                                                cropImageView.startLoad(uri, new LoadCallback() {
                                                    @Override
                                                    public void onError() {
                                                        showProgressView(false);
                                                        permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        showProgressView(false);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Logger.reportException(getHostActivity(), tag, e);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.reportException(getHostActivity(), tag, e);
                                    getHostActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressView(false);
                                            permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                        }
                                    });
                                }
                            } else {
                                getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressView(false);
                                        permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
                                    }
                                });
                            }
                        }
                    });
            } else {
                showProgressView(false);
                permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            Logger.reportException(getHostActivity(), tag, e);
            showProgressView(false);
            permissionDialog.showToast(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }


    /**
     * Hides the progress view whatever the request code or result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // readImageUri must come before initViews, because initViews calls loadImage, which reads
        // imageUri.
        readImageUri();
        initViews();

        // The banner and interstitial are requested only while a network is available.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

    }

    @Override
    public void onDestroy() {

        try {
            // Ad teardown errors are only logged, so super.onDestroy always runs.
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }


}
