/*
 * Shows FeatureItem entries as rows of view_item_big_feature, each with an icon and a title.
 * setData keeps a private copy of the items and builds a parallel featureOptions list, so entry i
 * holds the FeatureOption for the feature type of item i, and getView reads the icon and title
 * resources from it by position.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

import java.util.ArrayList;
import java.util.List;

public class BigFeatureAdapter extends BaseAdapter {
    private String tag = "BigFeatureAdapter";

    /**
     * Final and filled by copy in setData, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<FeatureItem> items = new ArrayList<FeatureItem>();
    private ArrayList<FeatureOption> featureOptions = new ArrayList<FeatureOption>();
    private Context context;
    private LayoutInflater inflater;

    public BigFeatureAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both lists are cleared and rebuilt in the same order before notifyDataSetChanged, which
     * keeps their sizes and indexes matched.
     */
    public void setData(List<FeatureItem> items) {
        this.items.clear();
        this.items.addAll(items);

        featureOptions.clear();
        for (FeatureItem item : items) {
            FeatureOption option = FeatureOption.forType(item.getFeature());
            featureOptions.add(option);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private ImageView icon;
        private TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_big_feature, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.option_image);
            holder.name = (TextView) convertView.findViewById(R.id.option_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up by the same position as items, relying on the alignment that setData sets up.
        FeatureOption option = featureOptions.get(position);
        holder.icon.setImageResource(option.iconRes);
        holder.name.setText(option.titleRes);
        return convertView;
    }
}
