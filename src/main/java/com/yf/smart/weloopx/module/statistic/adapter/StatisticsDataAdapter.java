/*
 * Drives a fixed six-row list of statistic readings. Each row shows a label and a left icon picked
 * by position from itemResources, a value from the SparseArray given to setValues, and a calorie
 * unit on rows 2 and 5. getView reads every value through getValue, so a null array or a missing
 * key shows up as an empty value. Each setValues call makes the list redraw through
 * notifyDataSetChanged.
 */
package com.yf.smart.weloopx.module.statistic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;

public class StatisticsDataAdapter extends BaseAdapter {

    /**
     * Row 0 holds label string ids and row 1 holds drawable ids, both indexed by list position 0
     * to 5. Row 2 is never read here. getCount's 6 must match these lengths, or
     * itemResources[0][position] goes out of bounds.
     */
    private int[][] itemResources = new int[][]{{
            // params
            R.string.standard_reaching_days, R.string.steps_daily, R.string.calorie_daily_consumption, R.string.sport_times, R.string.sport_time, R.string.calorie_sport_consumption},
            // icons
            {R.drawable.new_get_icon, R.drawable.new_sport_step_icon, R.drawable.new_sport_cal_icon, R.drawable.new_sport_times, R.drawable.new_sport_time, R.drawable.new_sport_cal_icon},
            {0, 0, 0, 0, 0, 0}};

    private LayoutInflater inflater;
    private SparseArray<String> values;
    private Context context;
    /**
     * Looked up once in the constructor, so getView does no resource lookup for the unit.
     */
    private String calorieUnit;

    @Override
    public Object getItem(int position) {
        return getValue(position);
    }

    public StatisticsDataAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        calorieUnit = context.getString(R.string.unit_k_calorie);
    }

    /**
     * Keys are row positions 0 to 5. The array is stored as given.
     */
    public void setValues(SparseArray<String> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every branch below resets the texts and the icon, and either sets
        // or hides the unit, so nothing is left over from another row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.view_statis_data, null);

        TextView tvParam = (TextView) convertView.findViewById(R.id.tvParam);
        OutstandingNumberTextView tvValue = (OutstandingNumberTextView) convertView.findViewById(R.id.tvValue);
        OutstandingNumberTextView tvUnit = (OutstandingNumberTextView) convertView.findViewById(R.id.tvUnit);

        String value = getValue(position);

        boolean isEmpty = TextUtils.isEmpty(value);

        // Row 5 with no value is blanked completely, icon included, instead of showing 0.
        if (position == 5 && isEmpty) {
            tvParam.setCompoundDrawables(null, null, null, null);
            tvParam.setText("");
            tvValue.setText("");
            tvUnit.setText("");
            return convertView;
        }

        // Other rows show 0 for a missing value. For example, values lacking key 3 makes row 3
        // read "0".
        if (isEmpty) {
            value = "0";
        }

        // This is a string comparison. Only the exact text "0" hides the unit, so a value such as
        // "0.0" would still show it.
        if ((position == 2 || position == 5) && !value.equals("0")) {
            tvUnit.setText(calorieUnit);
            tvUnit.setVisibility(View.VISIBLE);
        } else {
            tvUnit.setVisibility(View.GONE);
        }
        tvValue.setText(value);
        tvParam.setText(context.getString(itemResources[0][position]));
        tvParam.setCompoundDrawablesWithIntrinsicBounds(itemResources[1][position], 0, 0, 0);
        return convertView;
    }

    /**
     * A null array gives "", and a key that is absent gives SparseArray's null. getView treats
     * both as empty.
     */
    public String getValue(int index) {
        if (values == null) {
            return "";
        }

        return values.get(index);
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
