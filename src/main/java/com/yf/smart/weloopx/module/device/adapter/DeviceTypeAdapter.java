/*
 * Shows a list of DeviceModel entries as rows of device_type_item, each with the model's display
 * name prefix and icon. The value text and the arrow are hidden once when a row is inflated, and
 * since bindView never touches them, recycled rows keep them hidden.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.device.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 until setItems is called.
     */
    List<DeviceModel> items = new ArrayList<DeviceModel>();

    public Object getItem(int i) {
        return getDevice(i);
    }

    public static class ViewHolder {

        public DeviceModel device;
        public TextView nameView;
        public TextView valueView;
        public ImageView moreView;
        public ImageView arrowView;
        public ProgressBar progressBar;

    }

    private Context context;

    public DeviceTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself and does not call notifyDataSetChanged, so the caller must
     * notify for a shown list to refresh.
     */
    public void setItems(List<DeviceModel> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * getDevice and getDeviceAt both read items by index, so either serves getItem and bindView
     * alike.
     */
    public DeviceModel getDevice(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_type_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.option_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.option_value);
            holder.valueView.setVisibility(View.GONE);
            holder.moreView = (ImageView) convertView.findViewById(R.id.option_more);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrowGo);
            holder.arrowView.setVisibility(View.GONE);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbLoad);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, i);
        return convertView;
    }

    public DeviceModel getDeviceAt(int position) {
        return items.get(position);
    }

    private void bindView(ViewHolder holder, int i) {
        DeviceModel device = getDeviceAt(i);

        holder.device = device;

        // Appending an empty string makes the argument a String, so setText shows it as text
        // whatever type the prefix has.
        holder.nameView.setText(device.getDisplayNamePrefix() + "");
        holder.moreView.setImageResource(device.getIconRes());
    }

}
