/*
 * An Android photo-editing screen. It shows the picture passed in the "image_uri" extra and lets
 * the user place sticker bitmaps on it as movable StickerView layers inside canvasLayout. It then
 * saves mainFrame as an image and opens CropActivity with the saved path. On start it copies the
 * sticker assets to storage and unpacks the sticker zip there, each step in its own background
 * task. It also lists the emoji assets off the main thread. New stickers arrive two ways: from the
 * emoji dialog through StikerEdit, and from an "ACTION_DASH" broadcast carrying a file path.
 * currentSticker is shared state: at most one sticker is in edit mode, and most taps clear it.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.sticker.StickerView;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.touch.LockTouchListener;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.touch.StickerTouchCallback;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.EmojiAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.model.DefaultFlag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One onClick handles the main image, the next and celebrity buttons and the four category
 * buttons. The lock button has its own listener, lockClickListener.
 */
public class Edit_photo extends AdBaseActivity implements View.OnClickListener {
    /**
     * Read from the "image_uri" extra in onCreate and handed to Glide to fill mainImage.
     */
    String imageUri;
    ImageView mainImage,
            celebrityButton;
    /**
     * Set only by initImageLoader, which the broadcast receiver calls just before
     * loadStickerImage. loadStickerImage reads it straight away, so that order must hold.
     */
    ImageLoader imageLoader;

    ImageView menButton,
            womenButton,
            kidsButton,
            otherButton,
            nextButton;
    /**
     * Names both the unpacked sticker directory and the zip file, so zipPath becomes storagePath +
     * "sticker.zip".
     */
    String stickerFolder = "sticker";
    /**
     * The asset directory whose files copyAssetFiles copies one by one into
     * ShareUtils.storagePath.
     */
    String assetFolder = "sticker";

    /**
     * mainFrame is the layout SaveImageTask captures to a bitmap; canvasLayout is the parent every
     * new StickerView is added to.
     */
    RelativeLayout mainFrame, canvasLayout;
    ImageView lockButton;
    /**
     * Starts true, and mainImage then has no touch listener; lockClickListener flips it and
     * attaches or removes a LockTouchListener to match.
     */
    boolean locked = true;
    /**
     * Set by every onClick and by the save button of the save dialog. When true, onBackPressed
     * shows the save dialog instead of leaving.
     */
    boolean changesPending = false;

    /**
     * Both are filled in onCreate before copyAssetsInBackground starts. The unzip task reads them,
     * so they must be set first.
     */
    String storageDir, zipPath;

    /**
     * The one sticker in edit mode. clearCurrentSticker turns edit mode off but keeps the
     * reference, so later calls can still reach it.
     */
    private StickerView currentSticker;

    private android.support.v7.app.AlertDialog saveDialog;

    /**
     * These three values go unchanged to ImageUtils.savePicture in SaveImageTask.
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempFolder = "temp";
    /**
     * Holds at most one dialog. showStickerDialog dismisses any earlier one first, and
     * loadEmojiAssets uses it to refresh a dialog that is already open.
     */
    private Dialog stickerDialog;
    Uri stickerUri;

    /**
     * Deselects without forgetting the sticker. Calling it when no sticker was ever added does
     * nothing, because of the null check.
     */
    public void clearCurrentSticker() {
        if (currentSticker != null) currentSticker.setInEdit(false);
    }

    /**
     * Toggles between locked and unlocked. The button image always matches the new state, and the
     * main image gets touch handling only while unlocked.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearCurrentSticker();
            if (v == lockButton) {
                if (locked) {
                    locked = false;
                    lockButton.setImageResource(R.drawable.btn_unlock);
                    // While unlocked, touches on the main image go through LockTouchListener to
                    // touchCallback, and each touch deselects the current sticker.
                    mainImage.setOnTouchListener(new LockTouchListener(touchCallback));
                } else {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    mainImage.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Shared by mainFrame and, while unlocked, by mainImage. Every forwarded touch event clears
     * the sticker edit mode first.
     */
    StickerTouchCallback touchCallback = new StickerTouchCallback() {
        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            clearCurrentSticker();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    /**
     * Mirrors the StickerView children of canvasLayout. addStickerBitmap adds each sticker here
     * and to the layout, and onDeleteClick removes it from both.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Handles broadcasts that carry a sticker file path under "sticker_path". Extras without that
     * key are ignored. initImageLoader runs first so that loadStickerImage has a loader to use.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    initImageLoader();
                    String STICKER_PATH = extras.getString("sticker_path");
                    Logger.log(logTag, "sticker_path:--NEW " + STICKER_PATH);
                    loadStickerImage(STICKER_PATH);
                }
            }
        }
    };

    /**
     * Registration errors are printed, not thrown, so onCreate carries on. The receiver is paired
     * with unregisterStickerReceiver in onDestroy.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in try, so a second call, or a call after a failed registration, only prints the
     * exception.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses, cancels and drops the reference, so showSaveDialog always builds a new dialog
     * rather than showing a stale one. Any error is logged and swallowed.
     */
    private void dismissSaveDialog() {
        try {
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Both lists are replaced in loadEmojiAssets on the main thread. emojiItems backs the
     * EmojiAdapter in the sticker dialog, and stickerItems is indexed by the clicked position to
     * build the sticker path.
     */
    ArrayList<DefaultFlag> stickerItems = new ArrayList<DefaultFlag>();
    ArrayList<DefaultFlag> emojiItems = new ArrayList<DefaultFlag>();

    /**
     * Lists asset file names on a background thread and turns each one into a DefaultFlag whose
     * label is the asset-relative path. For example, "smile.png" in "emoji1" becomes label
     * "emoji1/smile.png", which the dialog later prefixes with "/android_asset/".
     */
    private void loadEmojiAssets() {
        new AsyncTask<Void, String, Void>() {
            // Filled off the main thread and handed to the dialog's lists on it, in onPostExecute.
            final ArrayList<DefaultFlag> listedStickers = new ArrayList<DefaultFlag>();
            final ArrayList<DefaultFlag> listedEmojis = new ArrayList<DefaultFlag>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If listing throws, the catch below prints it and the task still returns.
                    // onPostExecute then publishes whatever the lists already hold, which may be
                    // nothing.
                    String[] mobileEmoji = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String[] emoji = getAssets().list("emoji1");


                    for (String imagePath : mobileEmoji) {
                        DefaultFlag pic = new DefaultFlag();
                        pic.label = "emoji1/" + imagePath;
                        listedStickers.add(pic);
                    }

                    for (String imagePath : emoji) {
                        DefaultFlag pic = new DefaultFlag();
                        pic.label = "emoji1/" + imagePath;
                        listedEmojis.add(pic);
                    }


                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The contents are cleared and refilled rather than the lists being swapped.
                // EmojiAdapter keeps the same emojiItems object, so it sees the new items after
                // notifyDataSetChanged.
                stickerItems.clear();
                stickerItems.addAll(listedStickers);
                emojiItems.clear();
                emojiItems.addAll(listedEmojis);
                // A sticker dialog opened before the listing ended shows the stickers now.
                if (stickerDialog != null) {
                    ((RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie)).getAdapter().notifyDataSetChanged();
                }
            }

        }.execute();
    }

    /**
     * Takes the previous sticker out of edit mode and puts the given one in. A null argument
     * throws inside the try and is only logged, leaving currentSticker null.
     */
    private void setCurrentSticker(StickerView sticker) {
        try {
            if (currentSticker != null) currentSticker.setInEdit(false);
            currentSticker = sticker;
            currentSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1024-byte reads until read returns -1. For example, a 2500-byte asset takes reads
     * of 1024, 1024 and 452 bytes. Neither stream is closed here; the caller owns both.
     */
    private void copyStream(InputStream from, OutputStream to)
            throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int count = from.read(buffer);
            if (count == -1) {
                break;
            }
            to.write(buffer, 0, count);
        }
    }

    /**
     * First of two chained tasks. The progress view shown here is hidden only at the end of the
     * unzip task, so it stays up through both the copy and the extraction.
     */
    private void copyAssetsInBackground() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(logTag, "##COPYAZIP");
                showProgressView(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    copyAssetFiles();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
            }

            @Override
            protected void onPostExecute(Void param) {
                Logger.log(logTag, "##extractZIP START");
                // Starting the unzip here, on the main thread after the copy finished, makes sure
                // the zip is fully written before it is opened.
                unzipStickersInBackground();
            }
        }.execute();
    }

    /**
     * Each asset file is copied on its own, so one failed copy is logged and the loop moves to the
     * next name.
     */
    private void copyAssetFiles() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String fileName : files) {
            System.out.println("File name => " + fileName);
            // The path is joined without a separator, just as zipPath is in onCreate. So an
            // asset named stickerFolder + ".zip" lands exactly at zipPath, the file that
            // unzipStickersInBackground unpacks. Both streams close even when the copy fails.
            try (InputStream in = assetManager.open(assetFolder + "/" + fileName);
                 OutputStream out = new FileOutputStream(ShareUtils.storagePath + fileName)) {
                Log.e(logTag, "assets Path : " + assetFolder + "/" + fileName);
                copyStream(in, out);
                out.flush();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }

        }
    }

    /**
     * Takes the loader singleton. Its configuration is not set here.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a fresh full-screen dialog with a two-column grid of emoji items. Tapping an item
     * opens StikerEdit with that item's asset path and closes the dialog.
     */
    public void showStickerDialog(Context context) {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }

        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        stickerDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerViewEmojies = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerViewEmojies.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmojies.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Half the inline padding on the left and right edges. For example, an inline_padding of
        // 16 px gives 8 px on each side.
        recyclerViewEmojies.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,
                0,
                getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,
                0);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, emojiItems);
        recyclerViewEmojies.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The path is "/android_asset/" + label. For example, label "emoji1/smile.png"
                // gives "/android_asset/emoji1/smile.png", sent to StikerEdit as "sticker_path".
                stickerUri = Uri.parse("/android_asset/"+stickerItems.get(position).label);

                String stiker_path = "/android_asset/"+stickerItems.get(position).label;

                System.out.println("stiker_path--------1"+ stickerUri);

                try {

                    Intent stickerEditorIntent=new Intent(getApplicationContext(),StikerEdit.class);
                    stickerEditorIntent.putExtra("sticker_path",stiker_path);
                    startActivity(stickerEditorIntent);
                    // Dismissed only after startActivity returns. If the start throws, the catch
                    // logs it and the dialog stays open.
                    stickerDialog.dismiss();

                }
                catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });


        ImageView imgStickerDialogBack = (ImageView) stickerDialog.findViewById(R.id.imgBack);
        imgStickerDialogBack.setImageResource(R.drawable.ic_back);
        imgStickerDialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDialog.dismiss();

            }

        });
        stickerDialog.show();
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is wrapped in a new StickerView that fills
     * canvasLayout and is centred, and the new sticker becomes the one in edit mode.
     */
    public void addStickerBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            try {

                final StickerView sticker = new StickerView(Edit_photo.this);

                sticker.setBitmap(bitmap);

                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Removing the sticker from both stickerViews and canvasLayout keeps the
                        // two collections in step.
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);

                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        // Moves edit mode to the touched sticker. currentSticker is already
                        // non-null here, because setCurrentSticker ran when this sticker was
                        // added.
                        currentSticker.setInEdit(false);
                        currentSticker = sticker;
                        currentSticker.setInEdit(true);

                    }


                });



                // MATCH_PARENT in both directions makes the sticker view cover the whole canvas,
                // and CENTER_IN_PARENT centres it there.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Each sticker is added to both canvasLayout and stickerViews. onDeleteClick takes it
                // out of both, so the two stay in step.
                canvasLayout.addView(sticker, lp);
                stickerViews.add(sticker);


                setCurrentSticker(sticker);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void loadStickerImage(String STICKER_PATH) {
        Logger.log(logTag, "sticker_path OLD:" + STICKER_PATH);
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + STICKER_PATH, imageLoader.getMemoryCache());

        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + STICKER_PATH, imageLoader.getDiskCache());

        imageLoader.loadImage("file://" + STICKER_PATH, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressView(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The progress view is hidden on every outcome: complete, failed or cancelled.
                showProgressView(false);
                if (loadedImage != null) {
                    Logger.log(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.log(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    // A decoded bitmap goes straight onto the canvas as a new sticker. A null
                    // result adds nothing.
                    addStickerBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                showProgressView(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressView(false);
            }
        });
    }

    /**
     * Extracts every entry of the zip file into the output folder.
     */
    public void unzipFile(String zipFilePath, String outputFolder) {
        // The zip file and each entry's streams are closed on success and on error.
        try (ZipFile zipFile = new ZipFile(new File(zipFilePath))) {
            // mkdir creates only the last level of the path, so the parent of outputFolder must
            // already exist.
            new File(outputFolder).mkdir();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String currentEntry = entry.getName();
                // An entry's name is resolved against outputFolder. The check below skips a name
                // such as "../a.png", which resolves outside that folder.
                File destFile = new File(outputFolder, currentEntry);
                if (!isInsideFolder(destFile, outputFolder)) {
                    continue;
                }
                // Creates the folders a nested entry needs. For example, "men/beard/1.png" gets
                // "men/beard" made first. A directory entry itself only gets its parent created
                // here.
                destFile.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                         BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), 2048)) {
                        int readCount;
                        byte data[] = new byte[2048];
                        // Copies in 2048-byte chunks until the entry stream returns -1.
                        while ((readCount = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, readCount);
                        }

                        dest.flush();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the whole extraction at the current entry. Entries already
            // written stay on disk, and the error is only logged.
            Logger.log(logTag, "ERROR: " + e.getMessage());
        }

    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. Adding the separator stops a
     * sibling from matching. For example, with base "/s/sticker" the prefix is "/s/sticker/", so
     * "/s/stickerX/a" is rejected. A target equal to the folder itself is rejected too.
     */
    private boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Unpacks zipPath into storageDir off the main thread, then deletes the zip and hides the
     * progress view that copyAssetsInBackground showed.
     */
    public void unzipStickersInBackground() {
        AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... commands) {
                try {
                    // Reads zipPath and storageDir, which onCreate set before starting the copy
                    // chain.
                    unzipFile(zipPath, storageDir);

                } catch (Exception e1) {
                    Logger.logException(e1);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... commands) {
                super.onProgressUpdate(commands);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The zip is deleted whether or not extraction worked. If it still exists,
                // deleteFile by name is tried, which only acts on the app's private files
                // directory, followed by the canonical path.
                File zipToDelete = new File(zipPath);
                zipToDelete.delete();
                if (zipToDelete.exists()) {
                    try {
                        getApplicationContext().deleteFile(zipToDelete.getName());
                        zipToDelete.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showProgressView(false);

                Logger.log(logTag, "##extractZIP DONE");
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

        };
        at.execute();
    }

    /**
     * Rebuilds the dialog each time after dropping any earlier one. Save keeps the user on this
     * screen, and Discard finishes the host activity.
     */
    public void showSaveDialog() {
        try {
            dismissSaveDialog();
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ImageUtils.getDialogThemeWrapper(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) dialog.dismiss();
                        // Keeps changesPending true and shows a toast. Nothing is written, and the
                        // user stays on this screen.
                        changesPending = true;
                        Toast.makeText(getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();



                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) dialog.dismiss();
                        // Finishes the host activity without saving the canvas.
                        getHostActivity().finish();

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            saveDialog = builder.create();
            saveDialog.show();
            // Colours are set after show(), because the dialog's buttons can be fetched only once
            // it has been shown. The positive colour comes from the "APP_COLOR_THEME" preference
            // and defaults to "#424242".
            int currentColor = Color.parseColor(ImageUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(currentColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deselects any sticker first. While changesPending is true, back opens the save dialog
     * instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        clearCurrentSticker();
        if (changesPending) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every click sets changesPending, clears edit mode and runs the ad calls before the switch,
     * including a plain tap on the main image.
     */
    @Override
    public void onClick(View view) {
        changesPending = true;
        clearCurrentSticker();
        showInterstitialAd();
        rotateAd();
        switch (view.getId()) {
            case R.id.img_next:
                try {
                    // Captures mainFrame in the background. A successful save opens CropActivity
                    // with the saved file path.
                    SaveImageTask imageCaptureTask = new SaveImageTask(true, false);
                    imageCaptureTask.execute(mainFrame);
                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;

            case R.id.img_main:

                clearCurrentSticker();
                break;

            case R.id.img_celebrity:
                clearCurrentSticker();
                showStickerDialog(getHostActivity());

                break;
            case R.id.img_men:
                // StickerList gets a group key "c" and asset folder paths in "c1" to "c20". Slots
                // without a folder hold "NO/NO/NO": the men group fills 16 slots, women 18 and
                // other 10.
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("c", "one");
                intent.putExtra("c1", "sticker/men/hair_style/");
                intent.putExtra("c2", "sticker/men/mustache/");
                intent.putExtra("c3", "sticker/men/beard/");
                intent.putExtra("c4", "sticker/men/goggles/");
                intent.putExtra("c5", "sticker/men/caps/");
                intent.putExtra("c6", "sticker/men/turben/");
                intent.putExtra("c7", "sticker/men/tie/");
                intent.putExtra("c8", "sticker/men/eye_lence/");
                intent.putExtra("c9", "sticker/men/suit/");
                intent.putExtra("c10", "sticker/men/jacket/");
                intent.putExtra("c11", "sticker/men/kurta/");
                intent.putExtra("c12", "sticker/men/shirt/");
                intent.putExtra("c13", "sticker/men/sherwani/");
                intent.putExtra("c14", "sticker/men/tshirt/");
                intent.putExtra("c15", "sticker/men/police_suit/");
                intent.putExtra("c16", "sticker/men/six_pack/");

                intent.putExtra("c17", "NO/NO/NO");
                intent.putExtra("c18", "NO/NO/NO");
                intent.putExtra("c19", "NO/NO/NO");
                intent.putExtra("c20", "NO/NO/NO");
                startActivity(intent);
                break;
            case R.id.img_women:
                Intent intent1 = new Intent(getApplicationContext(), StickerList.class);
                intent1.putExtra("c", "two");
                intent1.putExtra("c1", "sticker/women/hairstyle/");
                intent1.putExtra("c2", "sticker/women/flower_crown/");
                intent1.putExtra("c3", "sticker/women/gold_crown/");
                intent1.putExtra("c4", "sticker/women/chain/");
                intent1.putExtra("c5", "sticker/women/neckless/");
                intent1.putExtra("c6", "sticker/women/bindi/");
                intent1.putExtra("c7", "sticker/women/eyebrow/");
                intent1.putExtra("c8", "sticker/women/eyelashes/");
                intent1.putExtra("c9", "sticker/women/earing/");
                intent1.putExtra("c10", "sticker/women/piercing/");
                intent1.putExtra("c11", "sticker/women/lips/");
                intent1.putExtra("c12", "sticker/women/caps/");
                intent1.putExtra("c13", "sticker/women/goggles/");
                intent1.putExtra("c14", "sticker/women/short_dress/");
                intent1.putExtra("c15", "sticker/women/long_dress/");
                intent1.putExtra("c16", "sticker/women/shari/");
                intent1.putExtra("c17", "sticker/women/sweatshirt/");
                intent1.putExtra("c18", "sticker/women/tshirt/");

                intent1.putExtra("c19", "NO/NO/NO");
                intent1.putExtra("c20", "NO/NO/NO");
                startActivity(intent1);

                break;
            case R.id.img_kids:

                // The kids group is picked by the "sticker_type" extra alone, with no folder
                // slots.
                Intent intent2 = new Intent(getApplicationContext(), StickerList.class);
                intent2.putExtra("sticker_type", "kid");
                startActivity(intent2);

                break;

            case R.id.img_other:
                Intent intent3 = new Intent(getApplicationContext(), StickerList.class);
                intent3.putExtra("c", "three");
                intent3.putExtra("c1", "sticker/other/birthday/");
                intent3.putExtra("c2", "sticker/other/love/");
                intent3.putExtra("c3", "sticker/other/monstar/");
                intent3.putExtra("c4", "sticker/other/text/");
                intent3.putExtra("c5", "sticker/other/dogy_face/");
                intent3.putExtra("c6", "sticker/other/emoji/");
                intent3.putExtra("c7", "sticker/other/flower/");
                intent3.putExtra("c8", "sticker/other/creackers/");
                intent3.putExtra("c9", "sticker/other/animal/");
                intent3.putExtra("c10", "sticker/other/girl/");
                intent3.putExtra("c11", "NO/NO/NO");
                intent3.putExtra("c12", "NO/NO/NO");
                intent3.putExtra("c13", "NO/NO/NO");
                intent3.putExtra("c14", "NO/NO/NO");
                intent3.putExtra("c15", "NO/NO/NO");
                intent3.putExtra("c16", "NO/NO/NO");
                intent3.putExtra("c17", "NO/NO/NO");
                intent3.putExtra("c18", "NO/NO/NO");
                intent3.putExtra("c19", "NO/NO/NO");
                intent3.putExtra("c20", "NO/NO/NO");
                startActivity(intent3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.edit_photo);
        // Starts the emoji listing first, so the items are likely ready by the time the sticker
        // dialog is opened.
        loadEmojiAssets();
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
            Logger.log(logTag, "file_path:" + imageUri);
        } else {
            finish();
        }

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        registerStickerReceiver();
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        storageDir = ShareUtils.storagePath;
        // Paths are joined without adding a separator. If storagePath is "X/", zipPath is
        // "X/sticker.zip", the same name copyAssetFiles writes for an asset called "sticker.zip".
        zipPath = ShareUtils.storagePath + stickerFolder + ".zip";

        // Makes sure the sticker directory exists under storagePath, creating parents as needed.
        File stickerDir = new File(ShareUtils.storagePath + stickerFolder);
        if (!stickerDir.isDirectory()) {
            stickerDir.mkdirs();
        }

        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches anywhere on the frame go to touchCallback, which deselects the current sticker.
        mainFrame.setOnTouchListener(new LockTouchListener(touchCallback));

        celebrityButton = (ImageView) findViewById(R.id.img_celebrity);
        mainImage = (ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menButton = (ImageView) findViewById(R.id.img_men);
        womenButton = (ImageView) findViewById(R.id.img_women);
        kidsButton = (ImageView) findViewById(R.id.img_kids);
        otherButton = (ImageView) findViewById(R.id.img_other);
        nextButton = (ImageView) findViewById(R.id.img_next);
        Glide.with(getHostActivity()).load(imageUri).into(mainImage);


        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Banner and interstitial ads are requested only when a network is available. onResume
        // repeats this check.
        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        // Started last, after every view is bound, since its tasks show and hide the progress
        // view.
        copyAssetsInBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterStickerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * onPreExecute shows progress. doInBackground captures views[0] and saves it with tempFolder,
     * imageQuality and imageFormat, returning the saved path, or null on failure. onPostExecute
     * hides progress and acts on that path.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, String, String> {
        final boolean openCrop;
        final boolean finishAfterSave;

        public SaveImageTask(boolean openCropActivity, boolean finishAfterSave) {
            this.openCrop = openCropActivity;
            this.finishAfterSave = finishAfterSave;
        }

        protected String doInBackground(RelativeLayout... views) {
            String result = null;
            try {
                // The layout is captured to a bitmap on the background thread. If capture gives
                // null, nothing is saved and the result stays null.
                Bitmap bitmap = ImageUtils.captureLayout(views[0]);
                if (bitmap != null) {
                    result = ImageUtils.savePicture(getHostActivity(), bitmap, tempFolder, imageQuality, imageFormat);
                }
            } catch (Exception e) {
                Logger.reportException(getHostActivity(), "SaveFilesTask", e);
            }
            return result;
        }


        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            try {
                showProgressView(false);
                // CropActivity opens only when a non-empty saved path came back. An empty or null
                // result shows the failure toast, as does a throw here.
                if (result != null && result.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri",result);
                    startActivity(intent);
                } else {
                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

    }

}
