// Stand-in for SimpleCropView 1.1.x's com.isseiaoki.simplecropview.CropImageView (not served): an ImageView that
// shows the loaded picture fitted and centred, with a crop frame (kept in picture coordinates) the user moves
// and resizes by its corners; getCroppedBitmap() returns the picture's pixels under the frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /**
     * Only these modes exist here; the real enum also has FIT_IMAGE, CUSTOM and circle modes.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        private final int width;
        private final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * There is no NOT_SHOW here, unlike the real enum, so guides and handles can't be hidden for
     * good.
     */
    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private static final String TAG = "CropImageView";
    private static final int OVERLAY_COLOR = 0xAA1C1C1C;
    /** Largest side decoded; bigger pictures are sampled down so they fit in memory. */
    private static final int MAX_DECODE_SIZE = 4096;
    private static final int TOUCH_NONE = -1;
    private static final int TOUCH_MOVE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** The crop frame in picture pixels. */
    private final RectF frame = new RectF();
    private final RectF viewFrame = new RectF();
    private final RectF viewPicture = new RectF();
    private final float density;
    private Bitmap source;
    private float scale;
    private float offsetX;
    private float offsetY;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = 0xBBFFFFFF;
    private int touchTarget = TOUCH_NONE;
    private float lastX;
    private float lastY;

    /**
     * Only the base ImageView reads attrs here; the real view also takes its crop mode, colours
     * and show modes from its own scv_ attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Decodes the picture (file:// or content://) on a worker thread, then shows it and reports on the main thread. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(uri);
                } catch (Exception | OutOfMemoryError e) {
                    Log.e(TAG, "startLoad: " + uri, e);
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            source = loaded;
                            setImageBitmap(loaded);
                            resetFrame();
                            updateMatrix();
                        }
                        if (callback == null)
                            return;
                        if (loaded != null)
                            callback.onSuccess();
                        else
                            callback.onError();
                    }
                });
            }
        }).start();
    }

    public Bitmap getCroppedBitmap() {
        if (source == null)
            return null;
        int x = Math.max(0, Math.round(frame.left));
        int y = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(Math.round(frame.right), source.getWidth()) - x);
        int height = Math.max(1, Math.min(Math.round(frame.bottom), source.getHeight()) - y);
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = open(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()))
            return new FileInputStream(uri.getPath());
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("no stream for " + uri);
        return in;
    }

    /** The largest frame of the mode's ratio that fits the picture, centred (the whole picture for FREE). */
    private void resetFrame() {
        if (source == null)
            return;
        float pictureWidth = source.getWidth();
        float pictureHeight = source.getHeight();
        float width = pictureWidth;
        float height = pictureHeight;
        if (cropMode != CropMode.FREE) {
            float ratio = cropMode.width / (float) cropMode.height;
            if (pictureWidth / pictureHeight > ratio)
                width = pictureHeight * ratio;
            else
                height = pictureWidth / ratio;
        }
        frame.set((pictureWidth - width) / 2, (pictureHeight - height) / 2,
                (pictureWidth + width) / 2, (pictureHeight + height) / 2);
    }

    /** Fits the picture in the view, centred, leaving room for the handles. */
    private void updateMatrix() {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            scale = 0;
            return;
        }
        float margin = 16 * density;
        scale = Math.min((getWidth() - 2 * margin) / source.getWidth(), (getHeight() - 2 * margin) / source.getHeight());
        if (scale <= 0) {
            scale = 0;
            return;
        }
        offsetX = (getWidth() - source.getWidth() * scale) / 2;
        offsetY = (getHeight() - source.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null || scale == 0)
            return;
        matrix.mapRect(viewFrame, frame);
        viewPicture.set(offsetX, offsetY, offsetX + source.getWidth() * scale, offsetY + source.getHeight() * scale);
        boolean touching = touchTarget != TOUCH_NONE;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(OVERLAY_COLOR);
        canvas.drawRect(viewPicture.left, viewPicture.top, viewPicture.right, viewFrame.top, paint);
        canvas.drawRect(viewPicture.left, viewFrame.bottom, viewPicture.right, viewPicture.bottom, paint);
        canvas.drawRect(viewPicture.left, viewFrame.top, viewFrame.left, viewFrame.bottom, paint);
        canvas.drawRect(viewFrame.right, viewFrame.top, viewPicture.right, viewFrame.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStrokeWidth(density);
            paint.setColor(guideColor);
            float thirdWidth = viewFrame.width() / 3;
            float thirdHeight = viewFrame.height() / 3;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(viewFrame.left + thirdWidth * i, viewFrame.top, viewFrame.left + thirdWidth * i, viewFrame.bottom, paint);
                canvas.drawLine(viewFrame.left, viewFrame.top + thirdHeight * i, viewFrame.right, viewFrame.top + thirdHeight * i, paint);
            }
        }
        paint.setStrokeWidth(2 * density);
        paint.setColor(frameColor);
        canvas.drawRect(viewFrame, paint);

        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 7 * density;
            canvas.drawCircle(viewFrame.left, viewFrame.top, radius, paint);
            canvas.drawCircle(viewFrame.right, viewFrame.top, radius, paint);
            canvas.drawCircle(viewFrame.right, viewFrame.bottom, radius, paint);
            canvas.drawCircle(viewFrame.left, viewFrame.bottom, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || scale == 0)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                matrix.mapRect(viewFrame, frame);
                float[] cornersX = {viewFrame.left, viewFrame.right, viewFrame.right, viewFrame.left};
                float[] cornersY = {viewFrame.top, viewFrame.top, viewFrame.bottom, viewFrame.bottom};
                touchTarget = TOUCH_NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - cornersX[i], y - cornersY[i]) <= 24 * density) {
                        touchTarget = i;
                        break;
                    }
                }
                if (touchTarget == TOUCH_NONE && viewFrame.contains(x, y))
                    touchTarget = TOUCH_MOVE;
                if (touchTarget == TOUCH_NONE)
                    return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == TOUCH_MOVE)
                    moveFrame((x - lastX) / scale, (y - lastY) / scale);
                else if (touchTarget != TOUCH_NONE)
                    resizeFrame(touchTarget, (x - offsetX) / scale, (y - offsetY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the frame by (dx, dy) picture pixels, keeping it inside the picture. */
    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, source.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, source.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /**
     * Drags corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) to the picture point (px, py);
     * the opposite corner stays, the mode's ratio is kept and the frame stays inside the picture.
     */
    private void resizeFrame(int corner, float px, float py) {
        int signX = corner == 1 || corner == 2 ? 1 : -1;
        int signY = corner == 2 || corner == 3 ? 1 : -1;
        float anchorX = signX > 0 ? frame.left : frame.right;
        float anchorY = signY > 0 ? frame.top : frame.bottom;
        float maxWidth = signX > 0 ? source.getWidth() - anchorX : anchorX;
        float maxHeight = signY > 0 ? source.getHeight() - anchorY : anchorY;
        float min = 40 * density / scale;
        float width = signX * (px - anchorX);
        float height = signY * (py - anchorY);
        if (cropMode == CropMode.FREE) {
            width = Math.min(Math.max(width, min), maxWidth);
            height = Math.min(Math.max(height, min), maxHeight);
        } else {
            float ratio = cropMode.width / (float) cropMode.height;
            width = Math.max(Math.max(width, height * ratio), Math.max(min, min * ratio));
            width = Math.min(width, Math.min(maxWidth, maxHeight * ratio));
            height = width / ratio;
        }
        frame.set(signX > 0 ? anchorX : anchorX - width, signY > 0 ? anchorY : anchorY - height,
                signX > 0 ? anchorX + width : anchorX, signY > 0 ? anchorY + height : anchorY);
    }
}
