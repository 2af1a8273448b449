/*
 * Image viewer with movable crop regions drawn over the picture. updateMatrix scales the picture
 * to fit the padded content area times the zoom and offsets it. It copies that matrix into each
 * region, which then recomputes where it sits on screen. A touch-down hit-tests the regions in
 * list order and captures the first one hit. Each move passes it the pointer delta since the
 * previous event, and up or cancel releases it.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture fitted inside the view with the crop regions over it. Dragging inside a region
 * moves it; dragging the edge of a round region resizes it. The regions are in picture
 * coordinates and follow the view's image matrix.
 */
public class CropImageView extends ImageView {

    /**
     * List order decides both drawing order and which overlapping region takes a touch: the
     * earliest added wins.
     */
    final List<CropOverlay> cropRegions = new ArrayList<CropOverlay>();
    private FaceCropHelper cropImage;
    // the region being dragged, and how (CropOverlay.hitTest's code)
    private CropOverlay motionRegion;
    /**
     * The hitTest code saved at touch-down and handed back to moveOrResize on every move.
     */
    private int motionEdge;
    /**
     * Previous pointer position, so each move carries the step since the last event, not since the
     * down.
     */
    private float lastX;
    private float lastY;
    // zoom over the fitted size; 1 is the picture fitted inside the view
    private float scale = 1f;
    private boolean centerHorizontal = true;
    private boolean centerVertical = true;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView applies setImageMatrix only with the MATRIX scale type; any other type would
        // ignore the matrix built in updateMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropImage(FaceCropHelper cropImage) {
        this.cropImage = cropImage;
    }

    /**
     * Shows another picture; with resetMatrix the zoom goes back to the fitted size.
     */
    public void replaceBitmap(Bitmap bitmap, boolean resetMatrix) {
        setImageBitmap(bitmap);
        if (resetMatrix) {
            scale = 1f;
        }
        // Does nothing while the view has no size yet; onSizeChanged applies the matrix later.
        updateMatrix();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Fits the picture inside the view again, centred on the axes asked for (else at the left or
     * top edge).
     */
    public void resetZoom(boolean centerHorizontal, boolean centerVertical) {
        this.scale = 1f;
        this.centerHorizontal = centerHorizontal;
        this.centerVertical = centerVertical;
        updateMatrix();
    }

    public void addRegion(CropOverlay region) {
        cropRegions.add(region);
        invalidate();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Example: content 400x300 and picture 800x400 give min(0.5, 0.75) = 0.5 at zoom 1. The
        // picture shows as 400x200, so dx = 0 and dy = (300 - 200) / 2 = 50.
        float fit = Math.min(width / imageWidth, height / imageHeight) * scale;
        float dx = centerHorizontal ? (width - imageWidth * fit) / 2 : 0;
        float dy = centerVertical ? (height - imageHeight * fit) / 2 : 0;
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        for (CropOverlay region : cropRegions) {
            // Regions without a matrix are skipped. The others receive a copy of the view's
            // matrix, not the same object.
            if (region.matrix != null) {
                region.matrix.set(getImageMatrix());
                region.updateDisplayRect();
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first point at which the view has a size, so a bitmap set before layout gets its fit
        // here.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the picture so the regions sit on top of it.
        for (CropOverlay region : cropRegions) {
            region.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionRegion = null;
                for (CropOverlay region : cropRegions) {
                    // Code 1 means the point missed this region. 32 starts a move; any other code
                    // resizes.
                    int edge = region.hitTest(event.getX(), event.getY());
                    if (edge != 1) {
                        motionRegion = region;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        region.setMode(edge == 32 ? CropOverlay.CropMode.Move : CropOverlay.CropMode.Grow);
                        break;
                    }
                }
                // Returning true for the down is what brings the following move and up events to
                // this view.
                return motionRegion != null || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (motionRegion != null) {
                    motionRegion.moveOrResize(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (motionRegion != null) {
                    motionRegion.setMode(CropOverlay.CropMode.None);
                    motionRegion = null;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
