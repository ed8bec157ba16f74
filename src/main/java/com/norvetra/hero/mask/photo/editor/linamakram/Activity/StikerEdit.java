/*
 * Loads a sticker image from the path in the launching intent and lets the user recolor it. The
 * choices are ten preset swatches, a neutral default or a color picker, plus an opacity slider and
 * a hue slider; the screen then saves what the sticker view shows. Two loaders fetch the same
 * path; each one fills the shared field original and draws the default tint, and the first to
 * finish also writes the untouched image to a fixed temporary file. Every tint is computed from
 * original into the shared field bitmap, and the opacity slider always fades bitmap, so tints and
 * fades never build on earlier results. Clicks other than OK and back are ignored until original
 * is set. Saving runs in an AsyncTask that captures the sticker view off the UI thread and then
 * returns the path to a calling activity, broadcasts it, or reports a failure.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.filter.ColorFilterUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as the click listener for every swatch and button and as the listener for the opacity
 * slider; the hue slider uses the separate hueSeekListener field instead.
 */
public class StikerEdit extends AdBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    Button btn_ok, btn_back;
    ImageView img_stiker, img_default;
    /**
     * Ten preset swatches and the picker icon; onCreate paints each swatch with its tone and
     * registers all of them with onClick.
     */
    ImageView c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, img_color_pk;
    /**
     * original holds the sticker as loaded and is the source of every tint; bitmap holds the
     * current tint and is the source of every fade; alphaBitmap receives the latest faded copy.
     */
    Bitmap original, bitmap, alphaBitmap;
    ImageLoader imageLoader;
    File myDir, file;

    /**
     * One selection marker per choice; hideSelectionMarkers hides all twelve, and each tint choice
     * then shows only its own marker.
     */
    ImageView img_default_r, c1_r, c2_r, c3_r, c4_r, c5_r, c6_r, c7_r, c8_r, c9_r, c10_r, img_color_pk_r ;
    /**
     * seekbar_color drives opacity through this activity's onProgressChanged, while
     * seekbar_adjust_color drives hue through hueSeekListener.
     */
    SeekBar seekbar_adjust_color, seekbar_color;
    /**
     * opacityFlag becomes "0" after a new tint and "1" after an opacity change. originalSavedFlag
     * turns "1" once the original has been saved.
     */
    String s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s_def, stiker_path, originalSavedFlag, opacityFlag;

    /**
     * Starting color of the picker dialog; it is white until a color is confirmed, after which the
     * dialog reopens on the last confirmed color.
     */
    private int selectedColor = Color.WHITE;
    /**
     * This function applies a color filter to a bitmap
     *
     * @return returns the bitmap result of the color filter
     * @param source: Binary map of source image to apply filter, color: color to apply to the filter
     **/
    public static Bitmap applyColorTint(Bitmap source, int color) {
        Paint paint = new Paint();

        Bitmap overlayBitmap = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        overlayCanvas.drawBitmap(source, 0, 0, paint);

        // The result is a new ARGB_8888 bitmap of the source's size, so the source is left
        // unmodified and can be tinted again with a different color.
        Bitmap tintedBitmap = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tintedCanvas = new Canvas(tintedBitmap);
        // With SRC_ATOP the filter color replaces each pixel's color while the pixel keeps its own
        // alpha, so opaque areas become flat color and transparent areas stay clear. For s1,
        // #ffe0bd parses with alpha 0xFF, so every visible pixel takes that tone. For s_def,
        // #00000000 has alpha zero, so the blend leaves each pixel as it was.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        tintedCanvas.drawBitmap(source, 0, 0, paint);
        return tintedBitmap;
    }
    /**
     * This function save a Bitmap
     *
     * @return void
     * @param bmp: Bitmap of image
     **/
    private void saveBitmap(Bitmap bmp) {
        // Stores the target in the field file, which the OK handler later logs; the field becomes
        // null when the folder could not be made.
        file = getOutputMediaFile();
        if (file == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Written as PNG so the sticker's transparent pixels survive in the file.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }
    /**
     * This function remembers the color chosen in the color picker, used as its initial color
     *
     * @return void
     * @param color: Color chosen in the color picker
     **/
    private void setSelectedColor(int color) {
        selectedColor = color;
    }
    /**
     * This function get a reference to file for save a Bitmap
     *
     * @return reference to file, null for error
     **/
    private File getOutputMediaFile(){
        // Hidden folder .TEMP at the external storage root; the fixed name img.png means each save
        // replaces the previous file.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!mediaStorageDir.exists()){
            // If mkdirs returns false, the folder could not be created, and null tells saveBitmap
            // to skip writing.
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator + "img.png");
    }
    /**
     * This function applies an alpha value in Bitmap
     *
     * @return: return new instance bitmap
     * @param source: reference to source of Bitmap where aplly the filter, alpha: alpha value in filter
     **/
    public Bitmap applyAlpha(Bitmap source, int alpha){
        // Drawing the source through a paint with alpha a scales every pixel's alpha by a/255. For
        // example, 128 gives about half opacity, and 255 reproduces the source unchanged.
        Bitmap bmOut = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawARGB(0, 0, 0, 0);

        // Draw with your alpha
        Paint pntAlpha = new Paint();
        pntAlpha.setAlpha(alpha);
        canvas.drawBitmap(source, 0, 0, pntAlpha);

        return bmOut;
    }
    /**
     * Hides all twelve markers; callers then show the marker for the choice just made, so at most
     * one stays visible.
     */
    public void hideSelectionMarkers() {
        img_default_r.setVisibility(View.GONE);
        c1_r.setVisibility(View.GONE);
        c2_r.setVisibility(View.GONE);
        c3_r.setVisibility(View.GONE);
        c4_r.setVisibility(View.GONE);
        c5_r.setVisibility(View.GONE);

        c6_r.setVisibility(View.GONE);
        c7_r.setVisibility(View.GONE);
        c8_r.setVisibility(View.GONE);
        c9_r.setVisibility(View.GONE);
        c10_r.setVisibility(View.GONE);
        img_color_pk_r.setVisibility(View.GONE);
    }
    /**
     * Handles the color swatches, the color picker and the ok and back buttons
     **/
    @Override
    public void onClick(View view) {

        try {
            // On every click the shared counter is set to zero and then incremented, before any
            // other handling.
            ImageUtils.saveInt(getHostActivity(), "Common_Counter", 0);
            ImageUtils.incrementCommonCounter(getHostActivity());
        } catch (Exception e) { Logger.logException(e); }
        // Ads are requested on every click, including back and the clicks the guard below ignores.
        showInterstitialAd();
        rotateAd();
        // Until the sticker has loaded there is nothing to tint, so only back and OK act.
        if (original == null && view != btn_back && view != btn_ok) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_back:
                // Back closes without saving; the temporary original, if it was written, stays on
                // storage.
                finish();
                break;
            case R.id.btn_ok:
                try {
                    Logger.log(logTag, "" + file);
                    // Before the sticker has loaded there is nothing to save.
                    if (original == null) {
                        Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // This task returns or broadcasts the saved path and closes the screen;
                    // finishOnSave is false. It saves whatever img_stiker currently shows.
                    new SaveFilesTask(true, false).execute( img_stiker);
                }catch (Exception e){
                    Logger.logException(e);
                }
                break;
            case R.id.img_default:
                // Each tint case follows the same steps: mark opacity as untouched, tint from
                // original, show the result, move the marker and reset the opacity slider. The
                // default s_def color is fully transparent and leaves the sticker as loaded.
                // Because tinting starts from original, a new choice replaces the previous tint
                // instead of layering on it.
                opacityFlag = "0";
                bitmap = applyColorTint(original, Color.parseColor(s_def));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                img_default_r.setVisibility(View.VISIBLE);

                // setProgress calls onProgressChanged only when the value actually changes. After
                // an opacity change it redraws at alpha 255 and sets opacityFlag back to "1"; if the
                // slider is already at 255 nothing runs and opacityFlag stays "0".
                seekbar_color.setProgress(255);
                break;
            // Same sequence as the default case, using the first preset tone; the cases that
            // follow differ only in their color string and marker.
            case R.id.c1:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s1));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c1_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c2:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s2));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c2_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c3:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s3));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c3_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c4:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s4));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c4_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c5:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s5));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c5_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c6:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s6));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c6_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c7:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s7));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c7_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c8:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s8));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c8_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c9:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s9));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c9_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.c10:
                opacityFlag = "0";
                bitmap = applyColorTint(original,  Color.parseColor(s10));
                img_stiker.setImageBitmap(bitmap);

                hideSelectionMarkers();
                c10_r.setVisibility(View.VISIBLE);

                seekbar_color.setProgress(255);
                break;
            case R.id.img_color_pk:
                // Opens a picker that starts on the last confirmed color. Only the positive button
                // changes the sticker; dragging in the wheel just logs, and selecting or
                // cancelling does nothing.
                ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The selectedColor parameter shadows the field of the same name,
                                // so the field is updated only through setSelectedColor.
                                setSelectedColor(selectedColor);
                                // The tint and marker update happen only inside this null check,
                                // so when no color list is passed the chosen color is remembered
                                // but the sticker keeps its current look.
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                    // Tinted from original like the presets, so a picked color
                                    // also replaces the previous tint rather than stacking on it.
                                    bitmap = applyColorTint(original, selectedColor);
                                    img_stiker.setImageBitmap(bitmap);

                                    hideSelectionMarkers();
                                    img_color_pk_r.setVisibility(View.VISIBLE);
                                    opacityFlag = "0";
                                    // Resets opacity exactly as the preset swatches do.
                                    seekbar_color.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showBorder(false)
                        .showColorEdit(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.stiker_edit);
        // The banner and startup interstitial appear only when a network is available, whereas
        // onClick requests ads on every click regardless.
        if(ImageUtils.isNetworkAvailable(getHostActivity()))
        {
            initBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        // Both flags start at "0": no original saved yet and opacity untouched.
        originalSavedFlag = "0";
        opacityFlag = "0";
        myDir = Environment.getExternalStorageDirectory();

        // s_def is fully transparent, so as a tint it leaves the sticker unchanged. s1 to s10 are
        // opaque six-digit tones shared by the swatch drawables below and the tint cases in
        // onClick, so each swatch looks like the color it applies.
        s_def = "#00000000";
        s1 = "#ffe0bd";
        s2 = "#ffcd94";
        s3 = "#eac086";
        s4 = "#ffad60";
        s5 = "#ffe39f";
        s6 = "#8d5524";
        s7 = "#c68642";
        s8 = "#e0ac69";
        s9 = "#f1c27d";
        s10 = "#ffdbac";

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_back = (Button) findViewById(R.id.btn_back);
        img_stiker = (ImageView) findViewById(R.id.img_stiker);
        img_default = (ImageView) findViewById(R.id.img_default);
        seekbar_color = (SeekBar) findViewById(R.id.seekbar_color);
        seekbar_color.setOnSeekBarChangeListener(this);

        c1 = (ImageView) findViewById(R.id.c1);
        c2 = (ImageView) findViewById(R.id.c2);
        c3 = (ImageView) findViewById(R.id.c3);
        c4 = (ImageView) findViewById(R.id.c4);
        c5 = (ImageView) findViewById(R.id.c5);

        c6 = (ImageView) findViewById(R.id.c6);
        c7 = (ImageView) findViewById(R.id.c7);
        c8 = (ImageView) findViewById(R.id.c8);
        c9 = (ImageView) findViewById(R.id.c9);
        c10 = (ImageView) findViewById(R.id.c10);

        img_color_pk = (ImageView) findViewById(R.id.img_color_pk);

        img_default_r = (ImageView) findViewById(R.id.img_default_r);
        c1_r = (ImageView) findViewById(R.id.c1_r);
        c2_r = (ImageView) findViewById(R.id.c2_r);
        c3_r = (ImageView) findViewById(R.id.c3_r);
        c4_r = (ImageView) findViewById(R.id.c4_r);
        c5_r = (ImageView) findViewById(R.id.c5_r);

        c6_r = (ImageView) findViewById(R.id.c6_r);
        c7_r = (ImageView) findViewById(R.id.c7_r);
        c8_r = (ImageView) findViewById(R.id.c8_r);
        c9_r = (ImageView) findViewById(R.id.c9_r);
        c10_r = (ImageView) findViewById(R.id.c10_r);

        img_color_pk_r = (ImageView) findViewById(R.id.img_color_pk_r);
        // Starts with only the default marker visible, matching the default tint the loaders
        // apply.
        hideSelectionMarkers();

        img_default_r.setVisibility(View.VISIBLE);

        try {
            // The picker icon takes the stored theme color and falls back to #424242. A malformed
            // stored string makes parseColor throw, which is caught so the icon keeps its own
            // colors.
            String hexColor = ImageUtils.getStringPref(getHostActivity(), "APP_COLOR_THEME", "#424242");
            int color = Color.parseColor(hexColor);
            img_color_pk.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }catch (Exception e){
            Logger.logException(e);
        }

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#424242"));
        gdDefault.setCornerRadius(5);

        // Each swatch shows its tone as a rounded rectangle with a corner radius of 5 pixels.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.parseColor(s1));
        gd1.setCornerRadius(5);
        c1.setImageDrawable(gd1);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.parseColor(s2));
        gd2.setCornerRadius(5);
        c2.setImageDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(Color.parseColor(s3));
        gd3.setCornerRadius(5);
        c3.setImageDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setColor(Color.parseColor(s4));
        gd4.setCornerRadius(5);
        c4.setImageDrawable(gd4);

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setColor(Color.parseColor(s5));
        gd5.setCornerRadius(5);
        c5.setImageDrawable(gd5);

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setColor(Color.parseColor(s6));
        gd6.setCornerRadius(5);
        c6.setImageDrawable(gd6);

        GradientDrawable gd7 = new GradientDrawable();
        gd7.setColor(Color.parseColor(s7));
        gd7.setCornerRadius(5);
        c7.setImageDrawable(gd7);

        GradientDrawable gd8 = new GradientDrawable();
        gd8.setColor(Color.parseColor(s8));
        gd8.setCornerRadius(5);
        c8.setImageDrawable(gd8);

        GradientDrawable gd9 = new GradientDrawable();
        gd9.setColor(Color.parseColor(s9));
        gd9.setCornerRadius(5);
        c9.setImageDrawable(gd9);

        GradientDrawable gd10 = new GradientDrawable();
        gd10.setColor(Color.parseColor(s10));
        gd10.setCornerRadius(5);
        c10.setImageDrawable(gd10);

        // Every swatch, the picker and both buttons share this activity's onClick, which tells
        // them apart by view id.
        img_default.setOnClickListener(this);

        c1.setOnClickListener(this);
        c2.setOnClickListener(this);
        c3.setOnClickListener(this);
        c4.setOnClickListener(this);
        c5.setOnClickListener(this);

        c6.setOnClickListener(this);
        c7.setOnClickListener(this);
        c8.setOnClickListener(this);
        c9.setOnClickListener(this);
        c10.setOnClickListener(this);
        img_color_pk.setOnClickListener(this);


        btn_ok.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        stiker_path = intent.getStringExtra("sticker_path");

        Logger.log(logTag, "stiker_path--------" + stiker_path);

        // Loaded with the application context, so the request is not tied to this activity's
        // lifecycle. On success the sticker becomes original and is shown with the default tint.
        Glide.with(getApplicationContext())
                .load(stiker_path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                        original = loadedImage;
                        bitmap = applyColorTint(original, Color.parseColor(s_def));
                        img_stiker.setImageBitmap(bitmap);

                        // Glide and ImageLoader both load the same sticker. Whichever finishes
                        // first sets originalSavedFlag to "1" and writes the untouched original to
                        // .TEMP/img.png, so the file is written only once even though both
                        // callbacks run.
                        if(originalSavedFlag.equals("0")){
                            originalSavedFlag = "1";
                            saveBitmap(original); //save an original image in a file
                        }
                    }
                });

        // Second load of the same file; whichever callback runs later overwrites original and the
        // display with its own bitmap. Failures and cancellations are ignored, so if both loads
        // fail original stays null and only back and OK respond.
        imageLoader.loadImage("file://" + stiker_path, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                original = loadedImage;
                bitmap = applyColorTint(original, Color.parseColor(s_def));
                img_stiker.setImageBitmap(bitmap);

                if(originalSavedFlag.equals("0")) {
                    originalSavedFlag = "1";
                    saveBitmap(original); //save an original image in a file
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });



        seekbar_adjust_color = (SeekBar) findViewById(R.id.seekbar_adjust_color);
        // The hue listener is attached last, after both loads have been started.
        seekbar_adjust_color.setOnSeekBarChangeListener( hueSeekListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the sticker has loaded there is no picture to fade.
        if (bitmap == null) {
            return;
        }
        // Marks that opacity has been changed; every tint choice resets this to "0".
        opacityFlag = "1";
        // Always fades the current tint, never the previous faded copy, so moving the slider back
        // up restores full strength. Progress 255 shows bitmap unchanged, and 0 shows nothing.
        alphaBitmap = applyAlpha(bitmap, progress);                   //alpha value filter
        img_stiker.setImageBitmap(applyAlpha(bitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seekbar listener used for controlling the hue of the photo
     **/
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * Changes the hue when the seek bar is adjusted
         *
         * @param seekBar Seek bar for the hue
         * @param progressValue Current position of the seek bar
         * @param fromUser Checks to see if the seek bar was moved by the user
         **/
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            Logger.log(logTag,"Hue Adjust Seekbar");

            int adjust;
            // Centres the slider on 100: progress 100 gives no shift, 150 gives +50 and 40 gives
            // -60, which is passed to adjustHue.
            if (progressValue==100){ adjust=0; }
            else { adjust=progressValue-100; }
            // The filter is set on the view rather than baked into bitmap, so it stays in place
            // through later tint and opacity changes, which only replace the view's bitmap.
            img_stiker.setColorFilter(ColorFilterUtils.adjustHue(adjust));
        }

        /**
         * Called when the user first touch the SeekBar
         **/
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Called after the user finished moving the SeekBar
         **/
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };


    /**
     * Quality and format handed to savePicture when the final sticker is written.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";

    /**
     * implementation of a usual AsyncTask object
     **/
    private class SaveFilesTask extends AsyncTask<ImageView, Void, String> {
        /**
         * broadcastResult enables the two broadcasts; finishOnSave closes the host activity right
         * after a successful save, ahead of the other outcomes.
         */
        final boolean broadcastResult;
        final boolean finishOnSave;
        /**
         * Initialize a new control to save images
         **/
        public SaveFilesTask(boolean broadcastResult, boolean finishOnSave) {
            this.broadcastResult = broadcastResult;
            this.finishOnSave = finishOnSave;
        }
        /**
         * Saves the content of the first ImageView as a picture and returns its path
         **/
        protected String saveViewToFile(ImageView... imageViews) {
            // Only the first view is captured; a null capture or any exception leaves the path
            // null, which handleSaveResult treats as a failure.
            String fileLoc=null;
            try{
                Bitmap bitmap = ImageUtils.captureImageView(imageViews[0]);
                if(bitmap!=null){
                    // Saved under the name temp with the task's quality and format, and the
                    // returned string is the saved location.
                    fileLoc =  ImageUtils.savePicture(getHostActivity(), bitmap, "temp", saveQuality, saveFormat);
                }
            }catch (Exception e){
                Logger.reportException(getHostActivity(),"SaveFilesTask",e);
            }
            return fileLoc;
        }

        /**
         * After photo is saved, this method is called.
         **/
        protected void handleSaveResult(String fileLoc) {
            super.onPostExecute(fileLoc);
            try {
                showProgressView(false);
                // A null or empty path means capture or saving failed. The progress view is
                // already hidden, and the screen stays open with the failed-to-save toast.
                if(fileLoc==null || fileLoc.length()==0){
                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Outcomes are tried in this order, and only one runs: finish at once, return a
                // result to a caller, or broadcast. With broadcastResult false and no caller, the
                // screen stays open after a successful save.
                if(finishOnSave){
                    getHostActivity().finish();
                }else if(getCallingActivity() != null){
                    // Started for a result (MagicActivity, forwarded through StickerActivity): the
                    // saved path goes back under "sticker_path" instead of the broadcasts.
                    setResult(RESULT_OK, new Intent().putExtra("sticker_path", fileLoc));
                    finish();
                }else if(broadcastResult){
                    // First broadcast is ACTION_LIST with FINISHLIST set to FINISH; then
                    // ACTION_DASH carries the saved path under sticker_path, and the screen closes
                    // after both are sent.
                    Intent listIntent = new Intent();
                    listIntent.setAction("ACTION_LIST");
                    Bundle listExtras = new Bundle();
                    listExtras.putString("FINISHLIST", "FINISH");
                    listIntent.putExtras(listExtras);
                    sendBroadcast(listIntent);

                    Intent dashIntent = new Intent();
                    dashIntent.setAction("ACTION_DASH");
                    Bundle dashExtras = new Bundle();
                    dashExtras.putString("sticker_path", fileLoc);
                    dashIntent.putExtras(dashExtras);
                    sendBroadcast(dashIntent);
                    finish();
                }
            } catch (Exception e) {
                // Any exception while finishing or broadcasting is reported with the same failure
                // toast used for an empty path.
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
        /**
         * Called in background to save the ImageViews as files
         *
         * @param params Should be the same as an ImageView passed as a parameter when the save button is pressed
         * @return The path of the saved picture, or null when saving failed
         **/
        @Override
        protected String doInBackground(ImageView... params) {
            // Runs off the UI thread, so the capture and the file write do not block the screen.
            return saveViewToFile(params);
        }
        /**
         * After the files are saved, the result is sent across to be handled
         *
         * @param result Path of the saved picture, or null
         **/
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which lets handleSaveResult touch views, show toasts and
            // finish the activity.
            handleSaveResult(result);
        }
        /**
         * Shows the progress view before saving
         **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view is shown on the UI thread before the background work starts, and
            // handleSaveResult hides it first thing.
            showProgressView(true);
        }
    }

}
