/*
 * Keeps one zoom matrix that the gesture handlers change and onDraw applies over the image's own
 * drawing. Pinch, drag and double tap each post onto that matrix, then call fit. fit shifts the
 * matrix so no gap shows at an edge, and then redraws. canScrollHorizontally reads the same
 * matrix, and a new drawable resets it.
 */
package com.zentemex.chain.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoomable image: pinch zooms between 1x and 4x, a double tap zooms to 2x at the tap or back to
 * 1x, and a zoomed image can be dragged. The zoom is drawn over the normal scale type. While the
 * zoomed image can still move sideways, a surrounding ViewPager leaves the drag to it.
 */
public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix zoom = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is clamped so the result stays between 1x and MAX_SCALE. At 3x, a
                // pinch factor of 1.5 is cut to 4/3, which gives 4x. At 1.2x, a factor of 0.5 is
                // raised to 1/1.2, which gives 1x.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    fit();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    zoom.reset();
                } else {
                    // The 2x scale about the tap point keeps that point still on screen, and fit
                    // then pulls the edges back where they left a gap.
                    zoom.postScale(2f, 2f, e.getX(), e.getY());
                }
                fit();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // If the superclass constructor calls this method, zoom is not assigned yet, and the check
        // skips the reset.
        if (zoom != null) {
            zoom.reset();
            invalidate();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        // The matrix only ever gets uniform scales and translations, so its X scale is the zoom
        // level.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed view area covering the whole view, then redraws. */
    private void fit() {
        rect.set(0, 0, getWidth(), getHeight());
        zoom.mapRect(rect);
        // A left edge that moved inside the view is pulled back to 0; otherwise a right edge short
        // of the width is pushed out. Example: at 2x on a 100-pixel-wide view, left 30 and right
        // 230 give dx -30.
        float dx = rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        zoom.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        rect.set(0, 0, getWidth(), getHeight());
        zoom.mapRect(rect);
        // True while part of the zoomed area lies beyond the edge in that direction. The
        // half-pixel margins keep rounding from counting as room. At 1x neither side reports room,
        // so a ViewPager takes the swipe.
        return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags and taps are skipped while a pinch is in progress, so two fingers do not also pan.
        // Returning true keeps the rest of the event stream coming to this view.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
