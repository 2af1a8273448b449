/*
 * Backs the device settings list. It holds an ordered list of ItemInfo rows and picks a view
 * holder and layout from each row's SettingOptionType. Each row is bound to a holder that reports
 * user actions to the DeviceFeaturePresenter given at construction. The list is either replaced
 * whole through replaceItems or patched in place by feature id through updateItem2 and
 * refreshItem. Each of these calls the matching RecyclerView notify method so the list redraws.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;
import com.yf.smart.weloopx.module.device.module.setting.feature.DeviceFeaturePresenter;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter {

    private String tag = "BaseFeatureAdapter";

    private LayoutInflater inflater;
    /**
     * Owned by the adapter, and callers' lists are copied into it. Later changes to a caller's
     * list are not seen until replaceItems runs again.
     */
    private List<ItemInfo> items = new ArrayList<>();
    private DeviceFeaturePresenter callback;

    public FeatureAdapter(@NonNull Context context, @NonNull DeviceFeaturePresenter callback) {
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Clears before copying, so the new list fully replaces the old one; notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void replaceItems(List<ItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Copies the feature item, the "more" value, the title and the message text onto the first row,
     * from the end, with the same feature id; nothing happens if no row matches.
     */
    public void updateItem2(ItemInfo itemInfo) {
        // The search runs from the end, so if two rows share a feature id, the later one is
        // updated. The row object is changed in place and only its position is redrawn.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            if (item.getFeatureId() == itemInfo.getFeatureId()) {
                Logger.info(tag, " updateItem() itemInfo = " + itemInfo.getFeatureItem().toString());
                item.setFeatureItem(itemInfo.getFeatureItem());
                item.setMoreValue(itemInfo.getMoreValue());
                item.setTitleResId(itemInfo.getTitleResId());
                item.setMsgContent(itemInfo.getMsgContent());
                notifyItemChanged(i);
                return;
            }
        }

    }

    /**
     * Redraws the last row with this feature id without changing its data, so changes made
     * directly to that row's objects become visible. An unknown id does nothing.
     */
    public void refreshItem(FeatureType featureId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            if (item.getFeatureId() == featureId) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Returns the row object itself, so changes to it show after refreshItem. Returns null when no
     * row has that id.
     */
    public ItemInfo findItem(FeatureType featureId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            if (item.getFeatureId() == featureId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ItemInfo getItem(int position) {
        return items.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the SettingOptionType ordinals produced by getItemViewType, so each
        // comparison maps one enum constant back to its holder and layout. A type that matches
        // none of them makes this method return null.
        if (viewType == SettingOptionType.toggle.ordinal()) {
            return new ToggleOptionViewHolder(inflater.inflate(R.layout.view_option_toggle, parent, false));
        } else if (viewType == SettingOptionType.more.ordinal()) {
            return new MoreOptionViewHolder(inflater.inflate(R.layout.view_option_more, parent, false));
        } else if (viewType == SettingOptionType.toggle_text.ordinal()) {
            return new SettingOptionHolder(inflater.inflate(R.layout.view_option_toggle_text, parent, false));
        } else if (viewType == SettingOptionType.toggle_more.ordinal()) {
            return new ToggleMoreOptionViewHolder(inflater.inflate(R.layout.view_option_toggle_more, parent, false));
        } else if (viewType == SettingOptionType.text.ordinal()) {
            return new TextOptionViewHolder(inflater.inflate(R.layout.view_option_text, parent, false));
        } else if (viewType == SettingOptionType.more_text.ordinal()) {
            return new MoreTextOptionViewHolder(inflater.inflate(R.layout.view_option_text_more, parent, false));
        } else if (viewType == SettingOptionType.disturb_text.ordinal()) {
            // 用来存放勿扰的
            return new DisturbTextViewHolder(inflater.inflate(R.layout.view_option_disturb_text, parent, false));
        } else if (viewType == SettingOptionType.more_text_not_go.ordinal()) {
            // Uses the same layout as more_text, but with a holder that hides the toggle icon.
            return new NotGoMoreTextViewHolder(inflater.inflate(R.layout.view_option_text_more, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemInfo item = items.get(position);
        // Only OptionViewHolder subclasses get bound; bind stores the row and the presenter before
        // it fills the views.
        if (holder instanceof OptionViewHolder) {
            ((OptionViewHolder) holder).bind(item, callback);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
