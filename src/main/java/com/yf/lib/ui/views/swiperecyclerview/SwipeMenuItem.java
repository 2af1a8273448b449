/*
 * Holds how one swipe-menu button looks, set through chained setters and read by package code.
 * Defaults are black text at 16sp, a width that wraps the content and the row's full height.
 */
package com.yf.lib.ui.views.swiperecyclerview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One button of a swipe menu. The setters return this so a button is built in one chain.
 */
public class SwipeMenuItem {

    private final Context context;
    /**
     * Stays 0, a fully transparent ARGB color, until set.
     */
    private int backgroundColor;
    /**
     * Null until set.
     */
    private String text;
    private int textColor = 0xFF000000;
    // in sp
    private int textSize = 16;
    // in pixels
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    // in pixels, or MATCH_PARENT for the row's height
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        // Stored as given in sp; nothing is converted here.
        this.textSize = sp;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        // Pixels, or a LayoutParams constant such as WRAP_CONTENT.
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    Context getContext() {
        return context;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    int getTextSize() {
        return textSize;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
