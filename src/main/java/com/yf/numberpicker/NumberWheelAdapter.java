/*
 * Wheel adapter that shows each Integer in the list as centered text, one row per element. Rows
 * are plain TextViews 120 px tall with text size 21, and a view passed in for reuse is assumed to
 * be a TextView. Observer registration does nothing, so changes to the list are not reported to
 * the wheel.
 */
package com.yf.numberpicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class NumberWheelAdapter implements WheelViewAdapter {

    private Context context;
    /**
     * Held by reference; edits to the caller's list appear in rows built afterwards.
     */
    private ArrayList<Integer> items;

    public NumberWheelAdapter(Context context, @NonNull ArrayList<Integer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        TextView tx = null;
        // A new row is built only when no view is passed for reuse; otherwise only its text is
        // replaced below.
        if (view == null) {
            view = new TextView(context);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 120);

            view.setLayoutParams(params);
            tx = (TextView) view;
            tx.setGravity(Gravity.CENTER);
            tx.setTextSize(21);
        }

        if (tx == null) {
            tx = (TextView) view;
        }

        tx.setText("" + String.valueOf(items.get(i)));

        return view;
    }

    @Override
    public View getEmptyItem(View view, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }
}
