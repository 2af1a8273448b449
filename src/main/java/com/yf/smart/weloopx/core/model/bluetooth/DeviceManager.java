package com.yf.smart.weloopx.core.model.bluetooth;

import android.content.Context;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.device.DeviceModel2;

import java.util.List;

/**
 * Description: 设备连接类
 */
public abstract class DeviceManager {

    /**
     * The holder class delays creation of the singleton until the first getInstance call, and
     * class-loading makes that creation thread-safe.
     */
    private static class InstanceHolder{
        private static final DeviceManager INSTANCE=new BtModelImpl();
    }

    public static DeviceManager getInstance(){
        // Every caller shares this one BtModelImpl instance.
        return InstanceHolder.INSTANCE;
    }

    protected DeviceManager(){

    }


    /**
     * Sends a command to the current device.
     * @param command 命令
     * @param device 设备
     * @param taskListener 监听
     */
    public abstract YfBtTask sendCommand(CommandType command, final Device device,final TaskListener taskListener);

    /**
     * Reconnects to the last stored device when no device is current.
     */
    public abstract void resume();
    public abstract void pause();
    public abstract void unbind();
    public abstract ConnectionState getState();
    /**
     * Call with a context before using the other methods. release takes a context as well.
     */
    public abstract void init(Context svc);
    public abstract void addListener(ConnectionListener listener);
    public abstract void setCallback(DeviceCallback callback);
    /**
     * Connects to the device with this address; a non-empty name also sets the device model.
     */
    public abstract void connect(String address,String deviceName);
    public abstract void setCanUpgradeFirmware(boolean enabled);
    public abstract Object getHandle();
    public abstract String getModelNumber();
    public abstract String getSerialNumber();
    public abstract String getSoftwareVersion();
    public abstract String getAlgorithmVersion();
    public abstract String getDeviceName();
    public abstract boolean isInFirmwareMode();
    public abstract void release(Context svc);
    public abstract void removeListener(ConnectionListener listener);
    /**
     * While busy, sendCommand refuses every command except sendFirmware.
     */
    public abstract void setBusy(boolean enabled);
    public abstract String getDeviceAddress();
    public abstract String getDeviceId();
    public abstract DeviceModel2 getDeviceModel();
    /**
     * Returns the type of the installed protocol, or -1 when none is known.
     */
    public abstract int getProtocolType();
    public abstract List<DeviceFeature> getSupportedFeatures();
    public abstract boolean isGpsDeviceConnected();
    public abstract boolean canUpgradeFirmware();

}
