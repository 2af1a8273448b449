/*
 * Grid adapter for online watch faces: each cell loads its entity's image URL through xUtils into
 * a 102 by 102 dp square, showing a placeholder while loading. The edit overlay is always hidden
 * here, and the entity is stored as the cell's tag. setEntities keeps the caller's list and does
 * not refresh, so callers call notifyDataSetChanged afterwards.
 */
package com.yf.smart.weloopx.module.device.module.watchface.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;
import com.yf.ui.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WatchfaceAdapter extends BaseAdapter {
    private Context context;
    private List<WatchfaceEntity> entities = new ArrayList<>();

    public WatchfaceAdapter(Context context) {
        this.context = context;
    }

    public void setEntities(List<WatchfaceEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_watchface_item, null);
        }
        // Positions past the end of the list return the cell unchanged.
        if (position < entities.size()) {
            WatchfaceEntity entity = entities.get(position);
            convertView.findViewById(R.id.viewEdit).setVisibility(View.GONE);
            ImageView imageView = ((ImageView) convertView.findViewById(R.id.watchface_img));
            // Options are built on every call: the image is scaled with FIT_CENTER, and
            // watchface_null is shown until the load finishes.
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(R.drawable.watchface_null).build();
            x.image().bind(imageView, entity.getWatchfaceImageURL(), options);
            convertView.setTag(entity);
            // Existing list layout params are resized in place; missing or other params are
            // replaced, since a cell inflated with a null parent starts without AbsListView
            // params.
            if (convertView.getLayoutParams() != null && convertView.getLayoutParams() instanceof AbsListView.LayoutParams) {
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = DensityUtil.dp2px(context, 102);
                layoutParams.width = DensityUtil.dp2px(context, 102);
            } else {
                convertView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(context, 102), DensityUtil.dp2px(context, 102)));
            }
        }
        return convertView;
    }


}
