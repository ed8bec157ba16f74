/*
 * Collects a text, a font from assets/fonts and a colour from a fixed list, and keeps a live
 * preview in DragSnapView in step with all three: every edit, font pick and colour pick ends in
 * updatePreview. The typeface and textColor fields are the state shared by the preview and by
 * saveText. saveText's background task draws the text at 48sp onto a bitmap sized to the measured
 * text plus a margin and writes it as a PNG. The result is then set on the UI thread. onCreate
 * picks the first font and colour only after both adapters exist, because each selection reads its
 * adapter.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.ImageUtils;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dragSnapView.DragSnapView;
import com.norvetra.hero.mask.photo.editor.linamakram.R;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.ColorAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.adapter.FontAdapter;
import com.norvetra.hero.mask.photo.editor.linamakram.model.TitleFlag;
import com.norvetra.hero.mask.photo.editor.linamakram.model.ValueFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Text screen for MagicActivity (request 444). The typed text is previewed in the chosen font and
 * colour; Done renders it on a transparent PNG in getFilesDir() and returns its path in
 * "text_path". Back returns RESULT_CANCELED.
 */
public class TextActivity extends AdBaseActivity {
    private String tag = getClass().getSimpleName();
    /**
     * The first entry, white, is selected in onCreate, which matches the starting value of
     * textColor.
     */
    private static final String[] COLORS = {"#ffffff", "#000000", "#f44336", "#e91e63", "#9c27b0", "#3f51b5",
            "#2196f3", "#00bcd4", "#4caf50", "#8bc34a", "#ffeb3b", "#ff9800", "#795548", "#9e9e9e"};
    private EditText textInput;
    private DragSnapView dragSnapView;
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Stays the default when the fonts folder is empty or cannot be listed, because selectFont is
     * then never called.
     */
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textInput = (EditText) findViewById(R.id.edtText);
        dragSnapView = (DragSnapView) findViewById(R.id.dragSnapView);
        dragSnapView.setSnapListener(new DragSnapView.SnapListener() {
            @Override
            public void onSnapDoubleTap(TextView textView) {
                // A double tap on the preview moves focus back to the text field.
                textInput.requestFocus();
            }

            @Override
            public void onSnapLongPress() {
                Logger.log(tag, "snap long press");
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // updatePreview runs after every edit and sets the typeface and colour on
                // dragSnapView.selectedText again each time, so the style carries over to the new
                // text.
                updatePreview();
            }
        });

        ArrayList<TitleFlag> fonts = new ArrayList<>();
        try {
            // Each font file becomes the asset path "fonts/<name>", which selectFont passes
            // directly to Typeface.createFromAsset. A listing failure leaves the font grid empty.
            for (String name : getAssets().list("fonts")) {
                fonts.add(new TitleFlag("fonts/" + name, false));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        fontAdapter = new FontAdapter(this);
        fontAdapter.setItems(fonts);
        GridView fontGrid = (GridView) findViewById(R.id.gridFont);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFont(position);
            }
        });

        ArrayList<ValueFlag> colors = new ArrayList<>();
        for (String color : COLORS) {
            colors.add(new ValueFlag(color, false));
        }
        colorAdapter = new ColorAdapter(this);
        colorAdapter.setItems(colors);
        GridView colorGrid = (GridView) findViewById(R.id.gridColor);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColor(position);
            }
        });

        // The first font is selected only when at least one exists; the colour call needs no check
        // because COLORS is never empty.
        if (fontAdapter.getCount() > 0) {
            selectFont(0);
        }
        selectColor(0);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText();
            }
        });

        if (ImageUtils.isNetworkAvailable(getHostActivity())) {
            initBannerAd(R.id.adLayout);
        }
    }

    private void selectFont(int position) {
        for (int i = 0; i < fontAdapter.getCount(); i++) {
            // Exactly one item is marked active, so the adapter highlights only the chosen font.
            fontAdapter.getItemAt(i).active = i == position;
        }
        fontAdapter.notifyDataSetChanged();
        try {
            // The item's title holds the asset path. A font that fails to load falls back to
            // Typeface.DEFAULT rather than keeping the previous typeface.
            typeface = Typeface.createFromAsset(getAssets(), fontAdapter.getItemAt(position).title);
        } catch (Exception e) {
            Logger.logException(e);
            typeface = Typeface.DEFAULT;
        }
        updatePreview();
    }

    private void selectColor(int position) {
        for (int i = 0; i < colorAdapter.getCount(); i++) {
            colorAdapter.getItemAt(i).enabled = i == position;
        }
        colorAdapter.notifyDataSetChanged();
        // The hex string becomes an opaque colour int; for example "#f44336" becomes a red.
        textColor = Color.parseColor(colorAdapter.getItemAt(position).value);
        updatePreview();
    }

    /**
     * Replaces the preview bar with the current text in the chosen font and colour.
     */
    private void updatePreview() {
        dragSnapView.setTextAndAddView(textInput.getText());
        dragSnapView.selectedText.setTypeface(typeface);
        dragSnapView.selectedText.setTextColor(textColor);
    }

    private void saveText() {
        final String text = textInput.getText().toString();
        // Text made only of whitespace is rejected, and no file is written.
        if (text.trim().length() == 0) {
            permissionDialog.showToast(this, "Please enter a text");
            return;
        }
        // Rendering and file writing run off the UI thread. typeface and textColor are read from
        // the fields when the task runs.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgressView(true);
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTypeface(typeface);
                    paint.setColor(textColor);
                    // 48sp is converted to pixels with the display's scaled density; at a scaled
                    // density of 2 the text size is 96px and the margin below is 96 / 8 = 12px.
                    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48, getResources().getDisplayMetrics()));
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    // A small margin keeps slanted or overhanging glyph edges inside the bitmap.
                    int margin = (int) (paint.getTextSize() / 8);
                    // The ascent is negative and the descent positive, so descent - ascent is the
                    // full line height. For example, text 300px wide with ascent -90 and descent
                    // 24 gives a bitmap of 300 + 24 = 324 by 114 + 24 = 138.
                    int width = (int) Math.ceil(paint.measureText(text)) + 2 * margin;
                    int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * margin;
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // drawText takes a baseline y; margin - ascent places the top of the ascent at
                    // the margin, so in the example above the baseline sits at 12 + 90 = 102.
                    new Canvas(bitmap).drawText(text, margin, margin - metrics.ascent, paint);

                    // The file name is fixed, so each save overwrites the previous text image.
                    File file = new File(getFilesDir(), "text_sticker.png");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                        bitmap.recycle();
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    Logger.logException(e);
                    // On a null path, onPostExecute finishes without calling setResult, so the
                    // caller receives RESULT_CANCELED.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                showProgressView(false);
                Logger.log(tag, "text_path: " + path);
                if (path != null) {
                    setResult(RESULT_OK, new Intent().putExtra("text_path", path));
                }
                finish();
            }
        }.execute();
    }
}
