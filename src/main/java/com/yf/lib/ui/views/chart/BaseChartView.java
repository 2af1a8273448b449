package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws a stack of chart layers. {@link #setRect} gives the rect of values that fills
 * the view inside its padding; each layer maps its values to pixels through the view's
 * {@link ChartTransformer} when the chart is laid out, which happens on a size change, on
 * {@link #refresh()} and before drawing when layers or the rect changed.
 */
public class BaseChartView extends View {

    private final ChartTransformer transformer = new ChartTransformer();
    private final List<ChartLayer> layers = new ArrayList<ChartLayer>();
    private final ChartTouchHelper touchHelper = new ChartTouchHelper(this);
    /**
     * Until setRect is called there is no viewport, so nothing is laid out, drawn or touched.
     */
    private boolean hasRect = false;
    // true until the current layers have been laid out for the current size and rect
    private boolean dirty = true;

    public BaseChartView(Context context) {
        this(context, null);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param rect the values shown at the left, top, right and bottom edges of the content
     */
    public void setRect(RectF rect) {
        transformer.setViewport(rect);
        hasRect = true;
        dirty = true;
        invalidate();
    }

    public void addElement(ChartLayer layer) {
        layers.add(layer);
        dirty = true;
        invalidate();
    }

    public void addRenderer(ChartRenderer renderer) {
        addElement(renderer);
    }

    void removeLayers() {
        layers.clear();
        dirty = true;
        invalidate();
    }

    /**
     * Lays the layers out again and redraws.
     */
    public void refresh() {
        relayout();
        invalidate();
    }

    /**
     * Hands the current mapping to every layer, in the order they were added. Does nothing until
     * the view has a size and a rect.
     */
    public void relayout() {
        int width = getWidth();
        int height = getHeight();
        // The view stays dirty so that the next onDraw tries again.
        if (width == 0 || height == 0 || !hasRect) {
            dirty = true;
            return;
        }
        // The content rect is the view inside its padding, in view pixels.
        transformer.setContentRect(new RectF(getPaddingLeft(), getPaddingTop(),
                width - getPaddingRight(), height - getPaddingBottom()));
        transformer.update();
        // A copy is walked so that a layer may add or remove layers while being laid out without a
        // ConcurrentModificationException.
        for (ChartLayer layer : new ArrayList<ChartLayer>(layers)) {
            layer.applyTransformer(transformer);
        }
        dirty = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // addElement, setRect and removeLayers only mark the view dirty, so the layout happens
        // here, once before drawing.
        if (dirty) {
            relayout();
        }
        // If the view is still dirty there is no size or no rect, and nothing is drawn.
        if (dirty) {
            return;
        }
        for (ChartLayer layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the layers only once they have been laid out for the current mapping.
        if (!dirty && touchHelper.dispatch(event, layers)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
