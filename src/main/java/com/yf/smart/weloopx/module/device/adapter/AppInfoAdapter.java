/*
 * Binds a list of WhitelistAppInfo entries to rows of app_info_item, showing each app's name, a
 * chosen or unchosen marker for its enabled flag, and its icon. Rows are recycled through an
 * AppInfoHolder stored as the view's tag, so getView only inflates and looks up widgets when no
 * row is offered for reuse.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.base.widget.LoadingDialog;
import com.yf.smart.weloopx.module.device.module.whitelist.WhitelistAppInfo;
import com.yf.smart.weloopx.module.device.module.whitelist.WhitelistHelper;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter {

    /**
     * Taken once from apps.size() in the constructor, so adding to or removing from the list later
     * does not change getCount.
     */
    private int count;
    private Context context;
    private List<WhitelistAppInfo> apps;

    public AppInfoAdapter(Context context, List<WhitelistAppInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.count = apps.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the WhitelistAppInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoHolder holder = null;
        WhitelistAppInfo app = apps.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_info_item, null);
            holder = new AppInfoHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.aii_tv_app_name);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.aii_iv_del);
            holder.iconView = (ImageView) convertView.findViewById(R.id.aii_iv_icon);
            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.aii_rl_parent);
            convertView.setTag(holder);

        } else {
            holder = (AppInfoHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled holder still points at the app its row showed
        // before.
        holder.app = app;

        String displayName = app.getAppName();
        holder.nameView.setText(displayName);
        LoadingDialog.setImageResource(holder.deleteView, app.isEnabled() ? R.drawable.app_choice : R.drawable.app_unchoice);

        String pkgName = app.getPackageName();

        // A null drawable for the package falls back to default_app_icon, so a reused row never
        // keeps an earlier app's icon.
        Drawable drawable = WhitelistHelper.getAppIcon(context, pkgName);

        if (drawable != null) {
            LoadingDialog.setImageDrawable(holder.iconView, drawable);
        } else {
            LoadingDialog.setImageResource(holder.iconView, R.drawable.default_app_icon);
        }

        return convertView;
    }

}
