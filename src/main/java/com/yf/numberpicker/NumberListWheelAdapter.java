package com.yf.numberpicker;

import android.content.Context;

import java.util.ArrayList;

/**
 * The number wheel adapter under the name the time dialog uses.
 */
public class NumberListWheelAdapter extends NumberWheelAdapter {

    public NumberListWheelAdapter(Context context, ArrayList<Integer> items) {
        // The items go straight to NumberWheelAdapter; this class adds nothing.
        super(context, items);
    }
}
