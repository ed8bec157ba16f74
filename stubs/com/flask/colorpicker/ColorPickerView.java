// Stand-in for the colour picker library's com.flask.colorpicker.ColorPickerView (not served): a FLOWER wheel of
// colour dots (hue around the wheel, saturation out to the rim, `density` rings) drawn at the current lightness;
// touching it picks the nearest dot. The app's only dialog asks for no border and no alpha slider, so neither exists.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        /**
         * The library also offers a CIRCLE wheel type, but only FLOWER exists here.
         */
        FLOWER
    }

    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];
    private int density = 10;
    private float hue;
    private float saturation;
    private float lightness = 1f;
    private int alpha = 255;

    public ColorPickerView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    /** Sets the colour without telling the listeners. */
    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        alpha = Color.alpha(color);
        invalidate();
    }

    /** Sets the colour (as typed in the colour edit) and tells the change listeners. */
    public void setColor(int color) {
        setInitialColor(color);
        callOnColorChangedListeners();
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
        callOnColorChangedListeners();
    }

    public int getAlphaValue() {
        return alpha;
    }

    public int getSelectedColor() {
        return colorAt(hue, saturation);
    }

    /**
     * Returns only the selected colour, whereas the library returns the array of initial colours
     * it holds.
     */
    public Integer[] getAllColors() {
        return new Integer[]{getSelectedColor()};
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    private void callOnColorChangedListeners() {
        int color = getSelectedColor();
        for (OnColorChangedListener listener : colorChangedListeners)
            listener.onColorChanged(color);
    }

    private int colorAt(float hue, float saturation) {
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = lightness;
        return Color.HSVToColor(alpha, hsv);
    }

    private static int dotsInRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    /** Distance between rings, so that the outer dots just fit in the view. */
    private float ringStep() {
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4 * getResources().getDisplayMetrics().density;
        return radius / (density - 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep();
        if (step <= 0)
            return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int ring = 0; ring < density; ring++) {
            float ringSaturation = ring / (float) (density - 1);
            float dotRadius = step * (0.2f + 0.3f * ringSaturation);
            int dots = dotsInRing(ring);
            for (int i = 0; i < dots; i++) {
                float dotHue = 360f * i / dots;
                double angle = Math.toRadians(dotHue);
                float x = cx + (float) Math.cos(angle) * ring * step;
                float y = cy - (float) Math.sin(angle) * ring * step;
                dotPaint.setColor(colorAt(dotHue, ringSaturation) | 0xff000000);
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
        }
        double angle = Math.toRadians(hue);
        float x = cx + (float) Math.cos(angle) * saturation * (density - 1) * step;
        float y = cy - (float) Math.sin(angle) * saturation * (density - 1) * step;
        dotPaint.setColor(getSelectedColor() | 0xff000000);
        canvas.drawCircle(x, y, step * 0.6f, dotPaint);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, step * 0.6f, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = ringStep();
        if (step <= 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = getHeight() / 2f - event.getY();
                int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / step));
                int dots = dotsInRing(ring);
                double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
                float newHue = 360f * (Math.round(degrees / 360 * dots) % dots) / dots;
                float newSaturation = ring / (float) (density - 1);
                if (newHue != hue || newSaturation != saturation) {
                    hue = newHue;
                    saturation = newSaturation;
                    invalidate();
                    callOnColorChangedListeners();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int color = getSelectedColor();
                for (OnColorSelectedListener listener : colorSelectedListeners)
                    listener.onColorSelected(color);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
