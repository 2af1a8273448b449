/*
 * Grid adapter for locally stored watch faces, each identified by an md5 whose thumbnail is read
 * from WatchFaceModelImpl.watchFaceDir as the file named md5 plus ".png". In edit mode each cell
 * shows an overlay with a checked or unchecked mark, depending on whether its md5 is in the
 * selected list. toggleSelection flips that list and getSelected exposes it. setEntities and
 * clearSelected do not refresh the grid, so callers call notifyDataSetChanged after them.
 */
package com.yf.smart.weloopx.module.device.module.watchface.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.cache.WatchFaceModelImpl;
import com.yf.smart.weloopx.core.model.entity.device.MyWatchFaceEntity;
import com.yf.ui.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWatchfaceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself, so later changes to it appear after the next refresh.
     */
    private List<MyWatchFaceEntity> entities = new ArrayList<>();
    private boolean editMode = false;
    /**
     * md5 strings of the faces chosen in edit mode.
     */
    private List<String> selected = new ArrayList<>();


    public MyWatchfaceAdapter(Context context) {
        this.context = context;
    }

    public void setEntities(List<MyWatchFaceEntity> entities) {
        this.entities = entities;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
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
        // The id is the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyWatchFaceEntity entity = entities.get(position);
        MyWatchfaceHolder holder;
        // A new cell is inflated, its views are looked up once into a holder, and it is fixed at
        // 102 by 102 dp; a recycled cell reuses the holder kept in its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_watchface_item, null);
            holder = new MyWatchfaceHolder();
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.watchface_img);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.checkmark);
            holder.editView = convertView.findViewById(R.id.viewEdit);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.relMain);
            convertView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dp2px(context, 102), DensityUtil.dp2px(context, 102)));
        } else {
            holder = (MyWatchfaceHolder) convertView.getTag();
        }

        if (holder != null) {
            holder.bindMd5(entity.getMd5());
        }
        // Storing the holder in the tag is what lets the recycled branch above find it on a later
        // call.
        convertView.setTag(holder);
        return convertView;
    }


    public class MyWatchfaceHolder {
        private ImageView thumbImage;
        private ImageView checkImage;
        private View editView;
        private String md5;
        private RelativeLayout mainLayout;

        public String getMd5() {
            return md5;
        }

        void bindMd5(String md5) {
            // An empty md5 returns at once, leaving the cell's views and stored md5 as they were.
            if (TextUtils.isEmpty(md5))
                return;
            this.md5 = md5;
            String imagePath = WatchFaceModelImpl.watchFaceDir + File.separator + md5 + ".png";
            // decodeFile returns null when the file is missing or cannot be decoded, which clears
            // the image.
            Bitmap thumb = BitmapFactory.decodeFile(imagePath);
            thumbImage.setImageBitmap(thumb);
            if (editMode) {
                editView.setVisibility(View.VISIBLE);
                // selected holds md5 strings, so the check mark follows the face's md5, not its
                // grid position.
                if (selected.contains(md5))
                    checkImage.setImageResource(R.drawable.btn_selected);
                else
                    checkImage.setImageResource(R.drawable.btn_unselected);
            } else {
                editView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换当前的md5选中状态
     */
    public void toggleSelection(String id) {
        // The id is treated as an md5: present ones are removed, absent ones added, and the grid
        // redraws to update the check marks.
        if (selected.contains(id))
            selected.remove(id);
        else
            selected.add(id);
        notifyDataSetChanged();
    }


    /**
     * 返回当前选中的表盘md5列表
     */
    public List<String> getSelected() {
        // Returns the live list, so changes made through it alter the selection.
        return selected;
    }

    public void clearSelected() {
        if (selected != null) {
            selected.clear();
        }
    }
}
