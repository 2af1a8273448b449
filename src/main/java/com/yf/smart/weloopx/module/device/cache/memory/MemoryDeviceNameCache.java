/*
 * Caches device names by MAC address in a map, loaded once from DailyDataManager's stored devices
 * on the first lookup. Saves write both the map and the store, and are skipped when the name is
 * unchanged.
 */
package com.yf.smart.weloopx.module.device.cache.memory;

import com.yf.smart.weloopx.core.model.DailyDataManager;
import com.yf.smart.weloopx.core.model.entity.device.DeviceEntity;
import com.yf.smart.weloopx.module.device.cache.DeviceNameCache;

import java.util.HashMap;
import java.util.Map;

public class MemoryDeviceNameCache extends DeviceNameCache {
    private final Map<String, String> names = new HashMap<>();
    private boolean loaded = false;

    @Override
    public void saveDeviceName(String mac, String fwversion, String deviceName) {
        // The comparison goes through getDeviceName, which triggers the one-time load first, so a
        // save never happens against an empty map.
        if(deviceName.equals(getDeviceName(mac))) return;
        names.put(mac, deviceName);
        DailyDataManager.getInstance().saveDeviceName(mac, deviceName);
    }

    @Override
    public String getDeviceName(String mac) {
        if(!loaded) {
            // The flag is set before the loop, so the load runs only once, even if a later lookup
            // misses.
            loaded = true;
            for (DeviceEntity deviceEntity : DailyDataManager.getInstance().getDevices())
                names.put(deviceEntity.getAddress(), deviceEntity.getName());
        }

        return names.get(mac);
    }

}
