// Stand-in for the colour picker library's com.flask.colorpicker.builder.ColorPickerDialogBuilder (not served):
// builds an AlertDialog holding a ColorPickerView, with an optional lightness slider and colour edit. The wheel is
// always FLOWER, borderless and without an alpha slider, as the app's only dialog asks.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private final AlertDialog.Builder builder;
    private final ColorPickerView colorPickerView;
    private boolean isLightnessSliderEnabled = true;
    private boolean isColorEditEnabled;
    private Integer colorEditTextColor;
    private boolean updatingColorEdit;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        colorPickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        colorPickerView.setInitialColor(initialColor);
        return this;
    }

    /**
     * The wheel type is ignored here, so every wheel is FLOWER; the real builder uses this
     * argument to choose between its FLOWER and CIRCLE wheel renderers.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        colorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        colorPickerView.addOnColorChangedListener(onColorChangedListener);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        colorPickerView.addOnColorSelectedListener(onColorSelectedListener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickListener.onClick(dialog, colorPickerView.getSelectedColor(), colorPickerView.getAllColors());
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    /**
     * The flag is ignored here, so the wheel is always borderless, unlike the real builder, which
     * hands it on to its ColorPickerView.
     */
    public ColorPickerDialogBuilder showBorder(boolean showBorder) {
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        isColorEditEnabled = showEdit;
        return this;
    }

    /**
     * The flag is ignored, so no alpha slider is ever added, unlike the real builder.
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean showLightness) {
        isLightnessSliderEnabled = showLightness;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(colorPickerView, wheelParams);

        // A plain SeekBar from 0 to 100 replaces the real builder's LightnessSlider view, so it
        // shows no colour gradient and no handle in the selected colour.
        final SeekBar lightnessSlider = new SeekBar(context);
        if (isLightnessSliderEnabled) {
            lightnessSlider.setMax(100);
            lightnessSlider.setProgress(Math.round(colorPickerView.getLightness() * 100));
            lightnessSlider.setOnSeekBarChangeListener(new SliderListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        colorPickerView.setLightness(progress / 100f);
                }
            });
            layout.addView(lightnessSlider);
        }
        if (isColorEditEnabled) {
            final EditText colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            if (colorEditTextColor != null)
                colorEdit.setTextColor(colorEditTextColor);
            colorEdit.setText(hexString(colorPickerView.getSelectedColor()));
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (updatingColorEdit)
                        return;
                    String text = s.toString().trim();
                    try {
                        int color = Color.parseColor(text.startsWith("#") ? text : "#" + text);
                        if (text.replace("#", "").length() <= 6)
                            color = (color & 0x00ffffff) | (colorPickerView.getAlphaValue() << 24);
                        updatingColorEdit = true;
                        colorPickerView.setColor(color);
                        updatingColorEdit = false;
                        lightnessSlider.setProgress(Math.round(colorPickerView.getLightness() * 100));
                    } catch (IllegalArgumentException e) {
                        // Not a complete colour yet: keep the current one.
                    }
                }
            });
            colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int selectedColor) {
                    if (updatingColorEdit)
                        return;
                    updatingColorEdit = true;
                    colorEdit.setText(hexString(selectedColor));
                    updatingColorEdit = false;
                }
            });
            layout.addView(colorEdit);
        }
        builder.setView(layout);
        return builder.create();
    }

    /** "#RRGGBB" */
    private static String hexString(int color) {
        return String.format("#%06X", color & 0x00ffffff);
    }

    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
