/*
 * Holds one horizontal caption bar, a TextView, that the user drags up and down inside this
 * layout. The view's own touch listener passes events to a GestureDetector. On a down event it
 * hit-tests for the bar and records the bar's top margin, and on scroll it moves that margin
 * within [0, height − snapHeight]. Double taps and long presses on the bar are reported to the
 * SnapListener. selectedText is shared by both gesture listeners and by the public setters and
 * getters; setTextAndAddView replaces any existing bar and selects the new one.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.dragSnapView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DragSnapView extends RelativeLayout {
    /**
     * Opacity of the bar's black background, 0–255; it starts at 170 and is also stored as the
     * bar's tag.
     */
    private int alpha;
    private Context context;
    private GestureDetector gestureDetector;
    public TextView selectedText;
    private SnapListener snapListener;

    /**
     * Bar height in pixels, 30dp converted in the constructor; it is also the lower bound of the
     * drag clamp.
     */
    private int snapHeight;
    /**
     * A float copy of the bar's top margin, so the fractional distances from scroll events add up
     * without being rounded away on each event.
     */
    private float startTopMargin;
    private int textColor = Color.WHITE;
    /**
     * Passed to TextView.setTextSize(float), which reads it as sp.
     */
    private int textSize = 19;

    public interface SnapListener {
        void onSnapDoubleTap(TextView textView);

        void onSnapLongPress();
    }

    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        final DragSnapView dragSnapView;

        private DoubleTapListener(DragSnapView dragSnapView) {
            this.dragSnapView = dragSnapView;
        }

        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Hit-tests again at the double-tap point, so the listener receives the bar under the
         * finger, or nothing when the tap misses it.
         */
        public boolean onDoubleTap(MotionEvent motionEvent) {
            this.dragSnapView.selectedText = this.dragSnapView.findTextViewAt(motionEvent.getX(), motionEvent.getY());
            if (this.dragSnapView.selectedText != null && this.dragSnapView.snapListener != null) {
                this.dragSnapView.snapListener.onSnapDoubleTap(this.dragSnapView.selectedText);
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        final DragSnapView dragSnapView;

        private TouchGestureListener(DragSnapView dragSnapView) {
            this.dragSnapView = dragSnapView;
        }

        /**
         * Returns false when the touch misses the bar, so the touch listener reports the down
         * event as unhandled. On a hit it saves the current margin as the starting point for
         * onScroll.
         */
        public boolean onDown(MotionEvent motionEvent) {
            this.dragSnapView.selectedText = this.dragSnapView.findTextViewAt(motionEvent.getX(), motionEvent.getY());
            if (this.dragSnapView.selectedText == null) {
                return false;
            }
            this.dragSnapView.startTopMargin = ((LayoutParams) this.dragSnapView.selectedText.getLayoutParams()).topMargin;
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * distanceY is the previous Y minus the current Y, so subtracting it moves the bar with
         * the finger. Example: a start margin of 100 and a finger moving down 12px gives distanceY
         * = −12, so the margin becomes 112. With a view height of 600 and snapHeight 90, the
         * margin is clamped to the range 0..510.
         */
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            if (this.dragSnapView.selectedText == null) {
                return false;
            }
            LayoutParams layoutParams = (LayoutParams) this.dragSnapView.selectedText.getLayoutParams();
            this.dragSnapView.startTopMargin = this.dragSnapView.startTopMargin - distanceY;
            layoutParams.topMargin = Math.round(this.dragSnapView.startTopMargin);
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }
            if (layoutParams.topMargin > this.dragSnapView.getHeight() - this.dragSnapView.snapHeight) {
                layoutParams.topMargin = this.dragSnapView.getHeight() - this.dragSnapView.snapHeight;
            }
            this.dragSnapView.selectedText.setLayoutParams(layoutParams);
            this.dragSnapView.invalidate();
            return true;
        }

        /**
         * Fires only when onDown found the bar under the finger.
         */
        public void onLongPress(MotionEvent e) {
            if (this.dragSnapView.selectedText != null) {
                this.dragSnapView.snapListener.onSnapLongPress();
            }
        }
    }

    public DragSnapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The listener reads gestureDetector only when a touch arrives, which is after the
        // constructor has assigned it below.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return DragSnapView.this.gestureDetector.onTouchEvent(motionEvent);
            }
        });
        this.context = context;
        this.gestureDetector = new GestureDetector(getContext(), new TouchGestureListener(this));
        this.gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
        this.snapHeight = DensityUtils.dpToPx(context, 30.0f);
        this.alpha = 170;
    }

    public void setSnapListener(SnapListener snapListener) {
        this.snapListener = snapListener;
    }

    /**
     * Removes every existing child, so the layout holds exactly one bar. The new bar is
     * single-line, full width and snapHeight tall, and it is centred vertically using the current
     * height: with a height of 1200 and snapHeight 90, topMargin is (1200 − 90) / 2 = 555 by
     * integer division.
     */
    public void setTextAndAddView(CharSequence charSequence) {
        TextView textView = new TextView(this.context);
        textView.setText(charSequence);
        textView.setTextSize(this.textSize);
        textView.setTextColor(this.textColor);
        textView.setBackgroundColor(Color.argb(this.alpha, 0, 0, 0));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTag(this.alpha);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.snapHeight);
        layoutParams.topMargin = (getHeight() - this.snapHeight) / 2;
        removeAllViews();
        addView(textView, layoutParams);
        this.selectedText = textView;
    }

    /**
     * Returns "" when no bar has been added yet.
     */
    public String getSnapText() {
        if (this.selectedText != null) {
            return this.selectedText.getText().toString();
        }
        return "";
    }

    /**
     * The value is stored even when no bar exists, so the next bar made by setTextAndAddView uses
     * it.
     */
    public void setSnapAlpha(int alpha) {
        this.alpha = alpha;
        if (this.selectedText != null) {
            this.selectedText.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            this.selectedText.setTag(alpha);
            invalidate();
        }
    }

    /**
     * x and y are in this view's coordinates. The hit box starts at the bar's margins, stops 10dp
     * short of its right edge and reaches 10dp below its bottom. At density 3, a bar at top 555
     * that is 1080 wide and 90 tall covers x 0..1050 and y 555..675. The first TextView child that
     * contains the point is returned.
     */
    public TextView findTextViewAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
                int padding = DensityUtils.dpToPx(getContext(), 10.0f);
                if (new RectF(layoutParams.leftMargin, layoutParams.topMargin, (layoutParams.leftMargin + textView.getWidth()) - padding, (layoutParams.topMargin + textView.getHeight()) + padding).contains(x, y)) {
                    return textView;
                }
            }
        }
        return null;
    }
}
