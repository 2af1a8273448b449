/*
 * Implements a GATT protocol that the connection layer probes and then loads. matches builds a
 * fresh callback and discovers channels. load enables the channels, creates the TransactionContext
 * and starts the passive listeners. unload disables the channels and releases the transport. Tasks
 * given to executeTask run on a TaskExecutor with the device and transport saved by load. The
 * passive listeners turn messages the device sends on its own into YfBtRequest commands posted
 * back through the same DeviceContext.
 */
package com.yf.lib.bluetooth.dialcmd;

import android.bluetooth.BluetoothGattCallback;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.model.CallAction;
import com.yf.lib.bluetooth.model.MusicAction;
import com.yf.lib.bluetooth.param.ModeParam;
import com.yf.lib.bluetooth.param.NamedTextParam;
import com.yf.lib.bluetooth.param.PairParam;
import com.yf.lib.bluetooth.param.ProfileParam;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.bluetooth.param.TextParam;
import com.yf.lib.bluetooth.param.ValueParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattProtocol;
import com.yf.lib.bluetooth.transaction2.PassiveTransaction;
import com.yf.lib.bluetooth.transaction2.TransactionContext;
import com.yf.lib.log.Logger;

/**
 * GATT protocol version 2.
 */
public class YfBtProtocolV2 implements GattProtocol {

    private TransactionContext transport;
    /**
     * Created anew by each matches call; load and unload use whichever callback the last matches
     * made.
     */
    private GattCallback gattCallback;
    private DeviceContext device;
    /**
     * One executor for the object's whole lifetime; unload does not replace it.
     */
    private final TaskExecutor executor = new TaskExecutor();
    private String tag = "YfBtProtocolV2";


    @Override
    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * Hands the task to the executor with the current device and transport. Both are null until
     * load has succeeded.
     */
    @Override
    public void executeTask(YfBtTask task) {
        Logger.info(tag, " version2 executeTask()");
        executor.executeTask(device, transport, task);
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Only discovers channels; the transport is not usable until load enables them.
     */
    @Override
    public boolean matches(DeviceContext connection) {
        Logger.info(tag, " 开始尝试加载设备协议");
        gattCallback = new GattCallback();
        // A false result still leaves the new callback stored in gattCallback.
        return gattCallback.discoverChannels(connection);
    }

    @Override
    public synchronized boolean load(DeviceContext connection) {
        Logger.info(tag, " V2协议的onLoad方法  ");
        if (gattCallback.enableChannels(connection)) {
            this.device = connection;
            transport = new TransactionContext();
            // The transport is initialised before registerPhoneCallbacks because every passive
            // transaction attaches to it.
            transport.init(connection, gattCallback);
            registerPhoneCallbacks();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean unload(DeviceContext connection) {
        if (gattCallback != null) {
            gattCallback.disableChannels(connection);
        }
        if (this.transport != null) {
            transport.release(connection);
        }
        return true;
    }

    /**
     * Starts one passive transaction for each kind of device-initiated event. Each callback wraps
     * the payload in a YfBtRequest and hands it to device.sendCommand. The casts assume each
     * factory delivers the matching type, and any other type throws ClassCastException inside the
     * callback.
     */
    private void registerPhoneCallbacks() {

        Logger.debugAndRecord(tag,  " 连接设备: 14. 创建查找手机、同步数据、相机控制等被动协议 ");
        PassiveTransaction.createPhoneControl(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // The payload is cast to CallAction and wrapped in a ModeParam.
                device.sendCommand(new YfBtRequest(
                        CommandType.onPhoneControl, new ModeParam((CallAction) result), null));
            }
        }).attach(transport).start();

        PassiveTransaction.createAck4(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // The payload is ignored. The param is built from the device id, with the device
                // name set as its value.
                device.sendCommand(new YfBtRequest(CommandType.onFindPhone,
                        new NamedTextParam(device.getDeviceId().toString()).setValue(device.getDeviceName()), null));
            }
        }).attach(transport).start();
        PassiveTransaction.createAck9(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // Same device id and name as the find-phone handler, but carried in a TextParam.
                device.sendCommand(new YfBtRequest(CommandType.onAutoSync,
                        new TextParam(device.getDeviceId().toString()).setValue(device.getDeviceName()), null));
            }
        }).attach(transport).start();
        PassiveTransaction.createCameraControl(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                device.sendCommand(new YfBtRequest(
                        CommandType.onCameraControl, (PairParam) result, null));
            }
        }).attach(transport).start();

        PassiveTransaction.createMusicControl(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                Logger.debug(tag, "onMusicControl, " + result);
                device.sendCommand(new YfBtRequest(
                        CommandType.onMusicControl, new ProfileParam((MusicAction) result), null));
            }
        }).attach(transport).start();
        PassiveTransaction.createRunningStatus(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // Here the payload itself is the command to post, with no param.
                device.sendCommand(new YfBtRequest((CommandType) result, null, null));
            }
        }).attach(transport).start();
        PassiveTransaction.createRidingInfo(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // The command comes from the RidingParam itself, and the passive transaction's
                // target is attached as the request result.
                RidingParam ridingParam = (RidingParam) result;
                device.sendCommand(new YfBtRequest(ridingParam.getBtCmd(), ridingParam, null)
                        .setResult(transaction.getTarget()));
            }
        }).attach(transport).start();
        // This handler and the next two ignore the payload and post a bare command with no param.
        PassiveTransaction.createAck3(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                device.sendCommand(new YfBtRequest(
                        CommandType.onRequestPageWeather, null, null));
            }
        }).attach(transport).start();
        PassiveTransaction.createAck10(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                device.sendCommand(new YfBtRequest(
                        CommandType.onGetEpo, null, null));
            }
        }).attach(transport).start();
        PassiveTransaction.createAck11(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                device.sendCommand(new YfBtRequest(
                        CommandType.onGetGpsLocation, null, null));
            }
        }).attach(transport).start();
        PassiveTransaction.createSosControl(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // As with running status, the payload is the command itself.
                device.sendCommand(new YfBtRequest(
                        (CommandType) result, null, null));
            }
        }).attach(transport).start();
        PassiveTransaction.createTaillightStatus(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // (int) on an Object unboxes through Integer, so the payload must be a non-null
                // Integer or the callback throws.
                YfBtRequest request = new YfBtRequest(CommandType.onTaillightsStateChange, new ValueParam((int) ((result))), null);
                device.sendCommand(request);
            }
        }).attach(transport).start();

        PassiveTransaction.createChargingStatus(new PassiveTransaction.Callback2() {
            @Override
            public void onCallback(PassiveTransaction transaction, Object result) {
                // Posted as getChargingState under the same unboxing rule as the taillight
                // handler.
                YfBtRequest request = new YfBtRequest(CommandType.getChargingState, new ValueParam((int) ((result))), null);
                device.sendCommand(request);
            }
        }).attach(transport).start();

        // Lambda form of the same callback type. It builds the find-phone param again but posts
        // onExitFindPhone.
        PassiveTransaction.createAck13((transaction, result) -> {
            device.sendCommand(new YfBtRequest(CommandType.onExitFindPhone,
                    new NamedTextParam(device.getDeviceId().toString()).setValue(device.getDeviceName()), null));
        }).attach(transport).start();
    }
}
