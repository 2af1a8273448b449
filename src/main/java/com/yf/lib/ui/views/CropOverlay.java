/*
 * Draws and edits one crop region over an image shown in a view. The region is stored in image
 * coordinates (baseRect) and mapped through an image-to-screen matrix to get the on-screen
 * rectangle (cropRect) used for drawing. initialize must run first, because draw, hitTest and the
 * move and resize paths all read the matrix, rectangles and image bounds it sets. A touch handler
 * calls hitTest to get an edge code, then moveOrResize with screen-space drag deltas. Those deltas
 * are scaled into image space, applied by moveBy or resizeBy, clamped to the image bounds, and the
 * view is invalidated.
 */
package com.yf.lib.ui.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.yf.lib.R;

public class CropOverlay {

    /**
     * Interaction state; only Grow changes drawing, and only for a circular crop, where it adds
     * the grow indicator.
     */
    public static enum CropMode {
        None,
        Move,
        Grow,
    }

    private CropMode mode = CropMode.None;
    /**
     * Image-to-screen transform, a copy of the matrix passed to initialize.
     */
    public Matrix matrix;
    private boolean fixAspect = false;
    private boolean circleCrop = false;
    private float aspectRatio;
    /**
     * Crop region in image coordinates; every move and resize edits this rectangle, and the screen
     * rectangle is derived from it.
     */
    public RectF baseRect;
    /**
     * Screen-space rectangle derived from baseRect by computeDisplayRect and recomputed after each
     * edit.
     */
    public Rect cropRect;
    private RectF imageBounds;
    private final Paint fillPaintActive = new Paint();
    private final Paint fillPaintInactive = new Paint();
    private final Paint borderPaint = new Paint();
    public boolean active;
    boolean hidden;
    View view;
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable growIndicator;

    public CropOverlay(View view) {
        this.view = view;
    }

    private void loadDrawables() {
        Resources res = view.getResources();
        widthHandle = res.getDrawable(R.drawable.camera_crop_width);
        heightHandle = res.getDrawable(R.drawable.camera_crop_height);
        growIndicator = res.getDrawable(R.drawable.indicator_autocrop);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * When active, dims everything outside the crop shape by clipping the shape out, filling the
     * whole view, then restoring the clip so the border can be drawn on top.
     */
    public void draw(Canvas canvas) {
        if (hidden)
            return;

        canvas.save();
        Path path = new Path();
        if (!isActive()) {
            borderPaint.setColor(0xFF000000);
            canvas.drawRect(cropRect, borderPaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);

            if (circleCrop) {
                float width = cropRect.width();
                float height = cropRect.height();
                float left = cropRect.left;
                // The circle uses the rect's width for its diameter and is centred in the rect.
                float radius = (width / 2);
                path.addCircle(left + radius, cropRect.top + height / 2, radius, Path.Direction.CW);
                borderPaint.setColor(0xFFEF04D6);
            } else {
                path.addRect(new RectF(cropRect), Path.Direction.CW);
                borderPaint.setColor(0xFFFF8A00);
            }

            // DIFFERENCE clipping leaves only the area outside the crop shape drawable, so the
            // translucent fill darkens just the surroundings.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, (isActive()) ? fillPaintActive : fillPaintInactive);

            // Restoring here removes the clip; without it the inner half of the border stroke
            // would be clipped away.
            canvas.restore();
            canvas.drawPath(path, borderPaint);

            if (mode == CropMode.Grow && circleCrop) {
                int w = growIndicator.getIntrinsicWidth();
                int h = growIndicator.getIntrinsicHeight();

                // Places the indicator on the circle at 45 degrees up and to the right of centre:
                // for a width of 200 the radius is 100 and offset is round(cos(pi/4)*100)=71, so
                // the indicator is centred at (cx+71, cy-71).
                double angle = Math.PI / 4;
                int offset = (int) Math.round(Math.cos(angle) * (cropRect.width() / 2.0));
                int x = cropRect.left + cropRect.width() / 2 + offset - w / 2;
                int y = cropRect.top + cropRect.height() / 2 - offset - h / 2;
                growIndicator.setBounds(x, y, x + growIndicator.getIntrinsicWidth(), y + growIndicator.getIntrinsicHeight());
                growIndicator.draw(canvas);
            }
        }
    }

    public void setMode(CropMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Returns an edge code: 1 outside, 32 inside (move). For a circle, a touch within 20 px of the
     * rim returns 2, 4, 8 or 16 for left, right, top or bottom, picked by whichever axis from the
     * centre dominates. A rectangular crop only ever yields 1 or 32.
     */
    public int hitTest(float x, float y) {
        Rect r = computeDisplayRect();
        if (circleCrop) {
            final float xDistance = x - r.centerX();
            final float yDistance = y - r.centerY();

            int radius = (int) Math.sqrt((xDistance * xDistance) + (yDistance * yDistance));
            int cropRadius = cropRect.width() / 2;

            float MARGIN = 20;
            if (Math.abs(radius - cropRadius) <= MARGIN) {
                // For example, a touch 5 px right of and 98 px above centre on a radius-100 circle
                // has |dy|>|dx| and dy<0, so it returns 8 (top).
                if (Math.abs(yDistance) > Math.abs(xDistance))
                    return (yDistance < 0 ? 8 : 16);
                else
                    return (xDistance < 0 ? 2 : 4);
            }

            if (radius < cropRadius) {
                return 32;
            }
        } else {
            if (r.contains((int) x, (int) y)) {
                return 32; // move
            }
        }
        return 1;
    }

    /**
     * Scales screen deltas into image units by the baseRect-to-display size ratio: if the display
     * rect is 400 px wide and baseRect is 200 wide, a 10 px drag becomes 5.
     */
    public void moveOrResize(int edge, float dx, float dy) {
        Rect r = computeDisplayRect();

        if (edge == 1) {
            // nothing
        } else if (edge == 32) { // move
            moveBy(dx * (baseRect.width() / r.width()), dy * (baseRect.height() / r.height()));
        } else {
            // 6 masks left|right and 24 masks top|bottom; a delta along an axis the grabbed edge
            // cannot move is dropped.
            if ((edge & 6) == 0) {
                dx = 0;
            }

            if ((edge & 24) == 0) {
                dy = 0;
            }

            // Dragging the left or top edge outward gives a negative delta, so it is flipped to
            // mean growth, matching resizeBy's symmetric inset.
            dx *= (((edge & 2) != 0) ? -1 : 1);
            dy *= (((edge & 8) != 0) ? -1 : 1);

            resizeBy(dx * (baseRect.width() / r.width()), dy * (baseRect.height() / r.height()));
        }
    }

    /**
     * Shifts the region, then pushes it back inside imageBounds without changing its size, first
     * against left/top, then against right/bottom.
     */
    void moveBy(float dx, float dy) {
        Rect invalRect = new Rect(cropRect);
        baseRect.offset(dx, dy);
        baseRect.offset(Math.max(0, imageBounds.left - baseRect.left), Math.max(0, imageBounds.top - baseRect.top));
        baseRect.offset(Math.min(0, imageBounds.right - baseRect.right), Math.min(0, imageBounds.bottom - baseRect.bottom));
        cropRect = computeDisplayRect();
        invalRect.union(cropRect);
        // The repaint area covers the old and new positions, padded by 10 px so the border stroke
        // straddling the edge is repainted too.
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    /**
     * Grows (positive delta) or shrinks both sides symmetrically, so the width changes by 2*dx;
     * with a fixed aspect ratio, the missing delta is derived from the other.
     */
    void resizeBy(float dx, float dy) {
        if (fixAspect) {
            if (dx != 0.0f) {
                dy = (dx / aspectRatio);
            } else if (dy != 0.0f) {
                dx = (dy * aspectRatio);
            }
        }

        RectF tempRect = new RectF(baseRect);
        // Caps growth at the image size: with image width 300 and region width 280, dx 20 would
        // give 320, so dx becomes 10.
        if (dx > 0.0f && tempRect.width() + 2 * dx > imageBounds.width()) {
            dx = (imageBounds.width() - tempRect.width()) / 2;
            if (fixAspect) {
                dy = dx / aspectRatio;
            }
        }

        if (dy > 0.0f && tempRect.height() + 2 * dy > imageBounds.height()) {
            dy = (imageBounds.height() - tempRect.height()) / 2;
            if (fixAspect) {
                dx = dy * aspectRatio;
            }
        }

        // The minimum size is 25 image units wide, with the minimum height following the aspect
        // ratio when it is fixed.
        float minWidth = 25;
        float minHeight = fixAspect ? (minWidth / aspectRatio) : minWidth;

        tempRect.inset(-dx, -dy);

        if (tempRect.width() < minWidth) {
            tempRect.inset((-(minWidth - tempRect.width())) / 2, 0.0f);
        }

        if (tempRect.height() < minHeight) {
            tempRect.inset(0.0f, (-(minHeight - tempRect.height())) / 2);
        }

        // After the size is clamped, a region that spills over one side is shifted back rather
        // than shrunk.
        if (tempRect.left < imageBounds.left) {
            tempRect.offset(imageBounds.left - tempRect.left, 0.0f);
        } else if (tempRect.right > imageBounds.right) {
            tempRect.offset(-(tempRect.right - imageBounds.right), 0.0f);
        }

        if (tempRect.top < imageBounds.top) {
            tempRect.offset(0.0f, imageBounds.top - tempRect.top);
        } else if (tempRect.bottom > imageBounds.bottom) {
            tempRect.offset(0.0f, -(tempRect.bottom - imageBounds.bottom));
        }

        baseRect.set(tempRect);
        cropRect = computeDisplayRect();
        view.invalidate();
    }

    /**
     * Image-space crop truncated to whole pixels, used to cut the source bitmap.
     */
    public Rect getCropRect() {
        return new Rect((int) baseRect.left, (int) baseRect.top, (int) baseRect.right, (int) baseRect.bottom);
    }

    /**
     * Maps baseRect through the matrix and rounds to screen pixels; for example, a 2x scale turns
     * (10,10,60,60) into (20,20,120,120).
     */
    private Rect computeDisplayRect() {
        RectF rect = new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
        matrix.mapRect(rect);
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    public void updateDisplayRect() {
        cropRect = computeDisplayRect();
    }

    /**
     * black selects a circular crop, which forces a fixed aspect ratio taken from rect as given.
     * rect is stored without copying, so later edits change the caller's RectF.
     */
    public void initialize(Matrix matrix, Rect bounds, RectF rect, boolean black, boolean fix) {
        if (black)
            fix = true;

        this.matrix = new Matrix(matrix);
        baseRect = rect;
        imageBounds = new RectF(bounds);
        fixAspect = fix;
        circleCrop = black;
        aspectRatio = baseRect.width() / baseRect.height();
        cropRect = computeDisplayRect();

        fillPaintActive.setARGB(125, 50, 50, 50);
        fillPaintInactive.setARGB(125, 50, 50, 50);

        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        mode = CropMode.None;

        loadDrawables();
    }
}
