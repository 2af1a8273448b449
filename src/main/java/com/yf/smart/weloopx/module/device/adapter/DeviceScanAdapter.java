/*
 * Lists devices found by a Bluetooth scanner, adding each new device once and refreshing the
 * signal data of known ones in place. getView binds a row with the device's cached or reported
 * name, the company and model prefix from DeviceUtils and an ID cut from the name, and marks the
 * connected device with a color, a progress bar and no arrow. A row newly showing a device slides
 * up and fades in; a recycled row that already showed the same device name skips the animation.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.lib.bluetooth.scanner.FoundDevice;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.core.model.bluetooth.DeviceManager;
import com.yf.smart.weloopx.module.device.cache.DeviceNameCache;
import com.yf.smart.weloopx.module.device.model.DeviceModel;
import com.yf.smart.weloopx.module.device.model.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanAdapter extends BaseAdapter {
    public static class ViewHolder {
        public FoundDevice device;
        public TextView nameView;
        public TextView addressView;
        public ImageView iconView;
        public ImageView arrowView;
        public ProgressBar progressBar;
    }

    private final List<FoundDevice> devices = new ArrayList<FoundDevice>();
    private Context context;

    public DeviceScanAdapter(Context context) {
        this.context = context;
    }

    /**
     * Calls notifyDataSetChanged only when a device was appended; rssi and timestamp updates on
     * known devices show up at the next redraw.
     */
    public boolean addDevice(FoundDevice newDevice) {
        boolean changed = addOrUpdate(newDevice, devices);
        if (changed) {
            notifyDataSetChanged();
        }
        return changed;
    }

    /**
     * check device is exist or not. if not, add to list.
     *
     * @param newDevice new device found by scanner.
     * @param devices   known device list.
     * @return true if device has been added.
     */
    private boolean addOrUpdate(FoundDevice newDevice, List<FoundDevice> devices) {
        // indexOf matches through FoundDevice.equals, so the stored instance, not newDevice, is
        // the one kept and updated.
        int index = devices.indexOf(newDevice);
        boolean changed = false;
        if (-1 == index) {
            devices.add(newDevice);
            changed = true;
        } else {
            // otherwise update rssi to refresh list value.
            FoundDevice device = devices.get(index);
            device.rssi = newDevice.rssi;
            device.timestamp = newDevice.timestamp;
            changed = false;
        }
        return changed;
    }

    public FoundDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int i) {
        return devices.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_scan_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.option_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.option_value);
            holder.iconView = (ImageView) convertView.findViewById(R.id.option_more);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrowGo);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbLoad);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // the view already shows this device: rebind its state but skip the animation
        boolean sameTag = isSameTag(holder, i);
        bindView(holder, i);
        if (sameTag) {
            return convertView;
        }

        // Both animators start together and run for 1000 ms: the row moves from 400 px below into
        // place while its alpha goes from 0 to 1.
        ObjectAnimator
                .ofFloat(convertView, "translationY", 400, 0)
                .setDuration(1000)
                .start();

        ObjectAnimator
                .ofFloat(convertView, "alpha", 0, 1f)
                .setDuration(1000)
                .start();
        return convertView;
    }

    private String getDisplayName(FoundDevice device) {
        // The cache is keyed by the device's address; an empty or null cached name falls back to
        // the name the device reports.
        String cacheName = DeviceNameCache.getInstance().getDeviceName(device.device.getAddress());
        if (TextUtils.isEmpty(cacheName)) {
            return device.getName();
        }
        return cacheName;
    }

    public boolean isCurrentDevice(FoundDevice device) {
        // True only when the address equals DeviceManager's handle and its state is connected.
        return device.getAddress().equals(DeviceManager.getInstance().getHandle()) && DeviceManager.getInstance().getState().isConnected();
    }


    private void bindView(ViewHolder holder, int i) {
        FoundDevice foundDevice = getDevice(i);
        holder.device = foundDevice;
        String name = getDisplayName(foundDevice);
        // With neither a cached nor a reported name, the address is used as the name and feeds the
        // model lookup and the ID below.
        if (TextUtils.isEmpty(name)) {
            name = foundDevice.device.getAddress();
        }

        DeviceModel deviceModel = DeviceUtils.getModelFromName(name);


        // The ID shown is the last space-separated token: a name "abc 123" splits into ["abc",
        // "123"] and "123" is appended after the search_device_id text; a name without spaces is
        // shown whole.
        String[] split = name.split(" ");

        holder.nameView.setText(context.getResources().getText(deviceModel.getCompanyNameRes()) + deviceModel.getDisplayNamePrefix());
        holder.addressView.setText(context.getResources().getText(R.string.search_device_id) + split[split.length - 1]);
        // The reported name, not the display name, is stored as the tag that isSameTag compares
        // against.
        holder.addressView.setTag(getDevice(i).getName());
        holder.iconView.setImageResource(deviceModel.getIconRes());


        int resColor;
        boolean currentDevice = isCurrentDevice(foundDevice);

        if (currentDevice) {
            resColor = context.getResources().getColor(R.color.all_title_bg2);
        } else {
            resColor = context.getResources().getColor(R.color.black);
        }
        holder.nameView.setTextColor(resColor);
        holder.addressView.setTextColor(resColor);


        holder.progressBar.setVisibility(currentDevice ? View.VISIBLE : View.GONE);

        holder.arrowView.setVisibility(currentDevice ? View.GONE : View.VISIBLE);
    }


    /**
     * Case-insensitive comparison of the tag with the device's reported name; a null tag or a null
     * name always counts as different, so such rows animate every time.
     */
    private boolean isSameTag(ViewHolder holder, int i) {
        String tag = (String) holder.addressView.getTag();
        if (null != tag) {
            String address = getDevice(i).getName();
            if (null != address && tag.equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }
}
