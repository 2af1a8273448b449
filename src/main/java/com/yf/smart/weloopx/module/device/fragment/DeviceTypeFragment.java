/*
 * Lists the supported device types and, when one is tapped, posts a ReplaceFragmentEvent carrying
 * that model's name() on the event bus.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.event.ReplaceFragmentEvent;
import com.yf.smart.weloopx.module.device.adapter.DeviceTypeAdapter;
import com.yf.smart.weloopx.module.device.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeFragment extends BaseFragment {
    private ListView listView;
    private DeviceTypeAdapter adapter;
    private List<DeviceModel> deviceTypes = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.fragment_select_device_type,null);
        listView= (ListView)contentView.findViewById(R.id.lvDeviceType);
        adapter=new DeviceTypeAdapter(getActivity());
        // The list shown comes from AppConfig each time the view is created, replacing whatever
        // deviceTypes held before.
        deviceTypes= AppConfig.getInstance().getSupportedDeviceTypes();
        adapter.setItems(deviceTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(((parent, view, position, id) -> {
            // The row's tag is the adapter's ViewHolder; a row without a tag is ignored.
            Object tag=view.getTag();
            if (tag!=null) {
                DeviceModel device=((DeviceTypeAdapter.ViewHolder)tag).device;
                BusProvider.getBus().post(new ReplaceFragmentEvent(device.name()));
            }
        }));

        return contentView;
    }
}
