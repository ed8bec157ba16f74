package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that a {@link LockTouchListener} sees.
 */
public interface StickerTouchCallback {

    void onTouchEvent(View v, MotionEvent event);
}
