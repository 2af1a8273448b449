/*
 * Carries the data one chart needs as a mutable bean with no logic of its own: value arrays, axis
 * labels, grid values, scale bounds, titles, points, several series, bars and base and top values.
 * Every setter keeps the caller's array, list or PointF reference rather than a copy, so the code
 * that builds the data and the code that reads it share the same objects. Changing an array after
 * handing it over changes what getters return. Unset fields stay null, or 0 for the scale values
 * and offset, and visible starts as true.
 */
package com.yf.smart.weloopx.module.sport.entity;

import android.graphics.PointF;

import java.util.List;

public class ChartDataEntity {

    private float[] yValues;
    private float[] xValues;
    private String[] xLabels;
    /**
     * Written by setVisible and read by isHighlightVisible. It defaults to true, so
     * isHighlightVisible returns true unless setVisible(false) has been called.
     */
    private boolean visible = true;

    private float[] gridValues;
    /**
     * C-style array declaration with the same String[] type as xLabels, read and written through
     * getYLabels and setYLabels.
     */
    private String yLabels[];
    /**
     * scaleMin, scaleMax and scaleStep stay 0 until set. Nothing here checks that min is below max
     * or that the step is nonzero.
     */
    private float scaleMin;
    private float scaleMax;
    private float scaleStep;
    private float offset;
    private float[] lineValues;
    private float[] fillValues;
    private String title;
    private String subtitle;
    /**
     * points and pointLabels are independent arrays, and no check ties their lengths together.
     */
    private PointF[] points;
    private String[] pointLabels;
    private PointF highlightPoint;
    private PointF centerPoint;
    /**
     * seriesX and seriesY each hold one float array per series. Nothing here makes the two lists
     * the same size or the paired arrays the same length.
     */
    private List<float[]> seriesX;
    private List<float[]> seriesY;
    private float[] bars;
    private float[] baseValues;
    private float[] topValues;

    public float[] getYValues() {
        return yValues;
    }

    public void setYValues(float[] yValues) {
        this.yValues = yValues;
    }

    public float[] getXValues() {
        return xValues;
    }

    public void setXValues(float[] xValues) {
        this.xValues = xValues;
    }

    public String[] getXLabels() {
        return xLabels;
    }

    public void setXLabels(String[] xLabels) {
        this.xLabels = xLabels;
    }

    public boolean isHighlightVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float[] getGridValues() {
        return gridValues;
    }

    public void setGridValues(float[] gridValues) {
        this.gridValues = gridValues;
    }

    public String[] getYLabels() {
        return yLabels;
    }

    public void setYLabels(String[] yLabels) {
        this.yLabels = yLabels;
    }

    public float getScaleMin() {
        return scaleMin;
    }

    public void setScaleMin(float scaleMin) {
        this.scaleMin = scaleMin;
    }

    public float getScaleMax() {
        return scaleMax;
    }

    public void setScaleMax(float scaleMax) {
        this.scaleMax = scaleMax;
    }

    public float getScaleStep() {
        return scaleStep;
    }

    public void setScaleStep(float scaleStep) {
        this.scaleStep = scaleStep;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float[] getLineValues() {
        return lineValues;
    }

    public void setLineValues(float[] lineValues) {
        this.lineValues = lineValues;
    }

    public float[] getFillValues() {
        return fillValues;
    }

    public void setFillValues(float[] fillValues) {
        this.fillValues = fillValues;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPoints(PointF[] points) {
        this.points = points;
    }

    public PointF[] getPoints() {
        return points;
    }

    public String[] getPointLabels() {
        return pointLabels;
    }

    public void setPointLabels(String[] pointLabels) {
        this.pointLabels = pointLabels;
    }

    public void setHighlightPoint(PointF highlightPoint) {
        this.highlightPoint = highlightPoint;
    }

    public PointF getHighlightPoint() {
        return highlightPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public void setSeriesX(List<float[]> seriesX) {
        this.seriesX = seriesX;
    }

    public List<float[]> getSeriesX() {
        return seriesX;
    }

    public void setSeriesY(List<float[]> seriesY) {
        this.seriesY = seriesY;
    }

    public List<float[]> getSeriesY() {
        return seriesY;
    }

    public void setTopValues(float[] topValues) {
        this.topValues = topValues;
    }

    public float[] getTopValues() {
        return topValues;
    }

    public float[] getBaseValues() {
        return baseValues;
    }

    public void setBaseValues(float[] baseValues) {
        this.baseValues = baseValues;
    }

    public void setBars(float[] bars) {
        this.bars = bars;
    }

    public float[] getBars() {
        return bars;
    }
}
