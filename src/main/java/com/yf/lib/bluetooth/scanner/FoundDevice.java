/*
 * Wraps one scan report: the device, its signal strength, the time it was seen and its decoded
 * advertisement, and it can be passed between processes. The display name is resolved lazily,
 * first from the advertisement and then from the device. Equality ignores everything except the
 * device.
 */
package com.yf.lib.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 发现的设备
 */
@SuppressWarnings("unused")
public class FoundDevice implements Parcelable
{
    public final BluetoothDevice device;
    public        int            rssi;
    public        long           timestamp;
    public AdvertisementData advertisement;

    /**
     * Caches the name found by getName. It is not written to the Parcel, so it is looked up again
     * after transport.
     */
    private String name;

    public FoundDevice(final BluetoothDevice device, int rssi, long timestamp,
            AdvertisementData advertisement)
    {
        this.device = device;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.advertisement = advertisement;
    }

    public String getName()
    {
        // The lookup order is the cached name, then the advertised local name, then the device's
        // own name. A device found by classic discovery has no advertised name, so its device name
        // is used. When none is set, the method returns an empty string rather than null.
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }

        if (advertisement != null)
        {
            name = advertisement.getLocalName();
        }
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }

        name = device.getName();
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }

        return "";
    }

    public String getAddress()
    {
        return device.getAddress();
    }

    @Override
    public boolean equals(Object o)
    {
        // Two entries count as equal when the device matches.
        return o instanceof FoundDevice &&
                device.equals(((FoundDevice) o).device);
    }

    /**
     * Hashes the device alone, matching equals, so two reports of one device with different rssi
     * land on the same key in sets and maps.
     */
    @Override
    public int hashCode()
    {
        return device.hashCode();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.device, flags);
        dest.writeInt(this.rssi);
        dest.writeLong(this.timestamp);
        // The advertisement is written as a Parcelable that stores only its raw bytes and parses
        // them again when read.
        dest.writeParcelable(this.advertisement, flags);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>()
    {
        @Override
        public FoundDevice createFromParcel(Parcel in)
        {
            BluetoothDevice device = in.readParcelable(BluetoothDevice.class.getClassLoader());
            int rssi = in.readInt();
            long timestamp = in.readLong();
            AdvertisementData adv = in.readParcelable(AdvertisementData.class.getClassLoader());

            FoundDevice foundDevice = new FoundDevice(device, rssi, timestamp, adv);
            return foundDevice;
        }

        @Override
        public FoundDevice[] newArray(int size)
        {
            return new FoundDevice[size];
        }
    };
}
