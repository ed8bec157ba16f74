package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Busy overlay: a tinted spinner over the activity's content that also swallows touches.
 */
public class ProgressView {
    private final Context context;
    private FrameLayout overlay;
    private ProgressBar progressBar;
    private int color = Color.parseColor("#424242");

    public ProgressView(Context context) {
        this.context = context;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // shows the overlay in the colour last set; a second call while it is shown does nothing more
    public void run() {
        if (overlay == null) {
            overlay = new FrameLayout(context);
            overlay.setBackgroundColor(0x33000000);
            overlay.setClickable(true);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        tint();
        if (overlay.getParent() == null) {
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.bringToFront();
    }

    // safe when not shown
    public void hide() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private void tint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
