/*
 * Records finger drags as strokes of evenly spaced points and redraws every stroke on each
 * invalidate, cycling through the stroke's stamp bitmaps from point to point. The static
 * drawingLocked flag is shared by all instances and gates all touch handling. A drag starts a
 * stroke only after setBrush has given a non-empty list. Each stroke keeps the list it began with,
 * so a new brush changes only later strokes.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent layer over the picture. While drawing is unlocked a finger drag stamps the chosen
 * brush's pictures along its path, one after another at a fixed spacing. Each drag is one stroke:
 * undo() removes the last, clearPaths() all of them.
 */
public class OverlayBrushView extends View {

    /** While true the view paints nothing and lets touches through. */
    public static boolean drawingLocked = true;

    /**
     * Null until setBrush is called; while it is null or empty, ACTION_DOWN starts no stroke.
     */
    private ArrayList<Bitmap> brush;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * The stroke being drawn; it is null between drags, which turns stampTo into a no-op.
     */
    private Stroke currentStroke;
    /**
     * lastX and lastY hold the position of the last stamp placed, not the last touch point, so
     * spacing is measured from stamp to stamp.
     */
    private float lastX;
    private float lastY;
    private final float stampSize;
    private final float spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF stampRect = new RectF();

    /** The stamps of one drag, drawn in turn at its points. */
    private static class Stroke {
        final ArrayList<Bitmap> stamps;
        final ArrayList<PointF> points = new ArrayList<PointF>();

        Stroke(ArrayList<Bitmap> stamps) {
            this.stamps = stamps;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 32dp in pixels; at density 3 a stamp is 96px and the spacing 86.4px, so neighbouring
        // stamps overlap slightly.
        stampSize = 32 * getResources().getDisplayMetrics().density;
        spacing = stampSize * 0.9f;
    }

    /** The stamps from BrushLoader.getBrush used by the next strokes. */
    public void setBrush(ArrayList<Bitmap> brush) {
        this.brush = brush;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearPaths() {
        strokes.clear();
        // Clearing currentStroke stops a drag in progress from adding points to a stroke that is
        // no longer drawn.
        currentStroke = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingLocked) {
            // Dropping the current stroke means that a drag interrupted by locking is not
            // continued if drawing is unlocked during the same gesture.
            currentStroke = null;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (brush == null || brush.isEmpty()) {
                    // Returning false on ACTION_DOWN means this view gets no further events from
                    // the gesture.
                    return false;
                }
                currentStroke = new Stroke(brush);
                strokes.add(currentStroke);
                lastX = event.getX();
                lastY = event.getY();
                currentStroke.points.add(new PointF(lastX, lastY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Samples batched into one move event are stamped in order, so a fast drag follows
                // the finger's path rather than jumping straight to the newest point.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    stampTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                stampTo(event.getX(), event.getY());
                invalidate();
                return currentStroke != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point adds any last stamps, but a remainder shorter than the spacing is
                // dropped.
                stampTo(event.getX(), event.getY());
                currentStroke = null;
                invalidate();
                return true;
            default:
                return currentStroke != null;
        }
    }

    /** Adds stamps every spacing pixels from the last stamp towards (x, y). */
    private void stampTo(float x, float y) {
        if (currentStroke == null) {
            return;
        }
        float distance = (float) Math.hypot(x - lastX, y - lastY);
        // Each step moves one spacing along the straight line toward (x, y). With spacing 86.4
        // from (0,0) to (200,0), stamps land at x = 86.4 and 172.8, and the leftover 27.2 waits
        // for the next event.
        while (distance >= spacing) {
            lastX += (x - lastX) / distance * spacing;
            lastY += (y - lastY) / distance * spacing;
            currentStroke.points.add(new PointF(lastX, lastY));
            distance = (float) Math.hypot(x - lastX, y - lastY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            for (int i = 0; i < stroke.points.size(); i++) {
                // The modulo cycles the stamps: with three stamps, points 0, 1, 2, 3 use stamps 0,
                // 1, 2, 0.
                Bitmap stamp = stroke.stamps.get(i % stroke.stamps.size());
                PointF point = stroke.points.get(i);
                // Scales the longer side to stampSize and keeps the aspect ratio; a 200x100 stamp
                // at stampSize 96 gets scale 0.48 and is drawn 96x48, centred on the point.
                float scale = stampSize / Math.max(stamp.getWidth(), stamp.getHeight());
                float halfWidth = stamp.getWidth() * scale / 2f;
                float halfHeight = stamp.getHeight() * scale / 2f;
                stampRect.set(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth,
                        point.y + halfHeight);
                canvas.drawBitmap(stamp, null, stampRect, paint);
            }
        }
    }
}
