/*
 * Wheel adapter that shows each string by inflating the item_edit_wheel layout and styling its
 * value TextView. The row at currentIndex gets the selected color at 19 sp, and every other row
 * gets grey at 16. The highlight moves only in rows built after setCurrentIndex is called. A fresh
 * view is inflated on every call, the cached view is ignored, and observer registration does
 * nothing.
 */
package com.yf.numberpicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.ui.R;

import java.util.List;

public class WheelAdapter implements WheelViewAdapter {
    // Text settings
    private int itemHeight = 120;

    private int selectedTextSize = 19;
    private int textSize = 16;
    /**
     * itemTextSize is applied first but is always overwritten by one of the two branches in
     * getItemView.
     */
    private int itemTextSize = 18;
    private int labelSize = 17;
    private int selectedColor = 0xFF00CC9D;
    private int normalColor=0xFF969696;

    private int currentIndex=0;
    // Context
    private Context context;
    // Items
    private List<String> items;

    public WheelAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItemView(int index, View cachedView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.item_edit_wheel), null);
        TextView text = (TextView) view.findViewById(R.id.value);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,itemTextSize);
        text.setText(items.get(index));
        // Index 0 is highlighted until setCurrentIndex is called; an index outside the list
        // highlights no row.
        if(index==currentIndex){
            text.setTextColor(selectedColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,selectedTextSize);
        }else{
            text.setTextColor(normalColor);
            text.setTextSize(textSize);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
