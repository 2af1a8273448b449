/*
 * Implements GattProtocol for a peripheral that exposes one service UUID with a write
 * characteristic and a notify characteristic. matches() checks for that service. load() builds a
 * BleWriteCallback, and only when its characteristic setup succeeds does it store the connection,
 * attach a new TransactionContext and register handler transactions into it; unload() releases
 * that context. executeTask() forwards tasks along with the stored connection and context, so it
 * relies on an earlier successful load(). Each registered handler overrides one hook and responds
 * by sending a YfBtRequest through the stored connection.
 */
package com.yf.lib.bluetooth.protocol2;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.params.SportData;
import com.yf.lib.bluetooth.model.CallAction;
import com.yf.lib.bluetooth.model.CameraAction;
import com.yf.lib.bluetooth.model.MusicAction;
import com.yf.lib.bluetooth.model.OnOff;
import com.yf.lib.bluetooth.param.ModeParam;
import com.yf.lib.bluetooth.param.NamedTextParam;
import com.yf.lib.bluetooth.param.PairParam;
import com.yf.lib.bluetooth.param.ProfileParam;
import com.yf.lib.bluetooth.param.RidingParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattProtocol;
import com.yf.lib.bluetooth.transaction.SportStatusTransaction;
import com.yf.lib.bluetooth.transaction.BleWriteCallback;
import com.yf.lib.bluetooth.transaction.CameraControlTransaction;
import com.yf.lib.bluetooth.transaction.CameraModeTransaction;
import com.yf.lib.bluetooth.transaction.DeviceNameTransaction;
import com.yf.lib.bluetooth.transaction.ForgetPhoneTransaction;
import com.yf.lib.bluetooth.transaction.MusicControlTransaction;
import com.yf.lib.bluetooth.transaction.RecordCallback;
import com.yf.lib.bluetooth.transaction.ResponseTransaction;
import com.yf.lib.bluetooth.transaction.SimpleTransaction;
import com.yf.lib.bluetooth.transaction.TransactionContext;
import com.yf.lib.log.Logger;

import java.util.List;
import java.util.UUID;

public class ProtocolV1 implements GattProtocol {

    private String tag= "YfBtProtocolV1";
    /**
     * matches() returns true only if all three UUIDs are found together, and load() passes all
     * three to BleWriteCallback.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-77656C6F6F70");
    /**
     * Tasks passed to executeTask() are handed on here together with the connection and transaction
     * manager that load() set up.
     */
    private final TaskExecutor taskQueue = new TaskExecutor();


    /**
     * This stays null until the first successful load(). It is read by executeTask() and by each
     * registered handler at the moment the handler fires.
     */
    private DeviceContext connection;
    /**
     * load() creates a new TransactionContext each time it succeeds; unload() releases it but
     * leaves this field set.
     */
    private TransactionContext transactionManager;
    /**
     * load() reassigns this at the start of every call, before setup is checked. After a failed
     * load it therefore holds the callback whose setup failed, and getGattCallback() returns that
     * callback.
     */
    private BleWriteCallback gattCallback;


    /**
     * This method is not synchronized with load() and unload(). Before any successful load it
     * passes a null connection and a null context to the executor.
     */
    @Override
    public void executeTask(YfBtTask task) {
        Logger.info(tag," executeTask() ");
        taskQueue.executeTask(connection, transactionManager, task);
    }

    /**
     * The loop checks every service. A service with the right UUID but missing either
     * characteristic does not end the scan, so a later service with both can still match. A null
     * service list returns false.
     */
    @Override
    public boolean matches(DeviceContext connection) {
        List<BluetoothGattService> services = connection.getServices();
        if (services == null) {
            return false;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(SERVICE_UUID)) {
                if (service.getCharacteristic(WRITE_CHARACTERISTIC_UUID) != null &&
                        service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID) != null) {return true;}
            }
        }
        return false;
    }

    /**
     * If setup fails, only gattCallback has changed and false is returned. If it succeeds, the
     * context is attached before registerCallbacks() runs, because registerCallbacks() registers
     * into that context.
     */
    @Override
    public synchronized boolean load(DeviceContext connection) {
        gattCallback = new BleWriteCallback(connection, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, NOTIFY_CHARACTERISTIC_UUID);
        if (gattCallback.setupCharacteristics(connection)) {
            this.connection = connection;
            transactionManager = new TransactionContext();
            transactionManager.attach(connection, gattCallback);
            registerCallbacks();
            return true;
        }
        return false;
    }

    /**
     * The null checks let this run before any load. It returns true in every case and does not
     * clear the stored fields.
     */
    @Override
    public synchronized boolean unload(DeviceContext connection) {
        if (transactionManager != null) {
            transactionManager.release();
        }
        if (gattCallback != null) {
            gattCallback.accept(connection);
        }
        return true;
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    @Override
    public int getType() {
        return 1;
    }
    /**
     * Each handler gets setScheduler(manager) before it is registered. Handlers read the
     * connection field when they fire, not when they are created, so they use whichever connection
     * the most recent load stored.
     */
    private void registerCallbacks() {
        TransactionContext manager = transactionManager;

        // Whatever payload arrives, this handler replies with CallAction.reject under
        // onPhoneControl.
        ResponseTransaction r0 = new ResponseTransaction() {
            @Override
            protected void handlePayload() {
                connection.sendCommand(new YfBtRequest(CommandType.onPhoneControl, new ModeParam(CallAction.reject), null));
            }
        };
        manager.register(r0.setScheduler(manager));

        // Forwards the received MusicAction unchanged inside a ProfileParam.
        MusicControlTransaction r1 = new MusicControlTransaction() {
            @Override
            protected void onMusicAction(MusicAction action) {
                Logger.debug(tag, "onMusicControl, "+action);
                connection.sendCommand(new YfBtRequest(CommandType.onMusicControl, new ProfileParam(action), null));
            }
        };
        manager.register(r1.setScheduler(manager));

        // Takes no input and always requests MusicAction.requestInfo.
        SimpleTransaction r2 = new SimpleTransaction() {
            @Override
            protected void onAction() {
                Logger.debug(tag, "onRequestSyncMusic, "+ MusicAction.requestInfo);
                connection.sendCommand(new YfBtRequest(CommandType.onMusicControl, new ProfileParam(MusicAction.requestInfo), null));
            }
        };
        manager.register(r2.setScheduler(manager));

        ForgetPhoneTransaction r3 = new ForgetPhoneTransaction() {
            @Override
            protected void onForget() {
                connection.sendCommand(new YfBtRequest(CommandType.onForgetPhone, null, null));
            }
        };
        manager.register(r3.setScheduler(manager));

        // The received name is wrapped in a NamedTextParam and sent under CommandType.onFindPhone.
        DeviceNameTransaction r4 = new DeviceNameTransaction() {
            @Override
            protected void onDeviceName(String name) {
                connection.sendCommand(new YfBtRequest(CommandType.onFindPhone, new NamedTextParam(name), null));
            }
        };
        manager.register(r4.setScheduler(manager));

        CameraControlTransaction r5 = new CameraControlTransaction() {
            @Override
            protected void onCameraEvent(int bit, int param) {
                CameraAction action;
                int uiValue;
                // For event codes 1001–1003, uiValue is the raw status byte, while 1004 and 1005
                // force it to 0 and 1. For example, param 1005 gives switchFlash with OnOff.on,
                // and param 1001 with status 0x14 gives toVideoMode with OnOff.off because 0x14 is
                // not 1.
                switch (param) {
                    case 1001:
                        action = CameraAction.toVideoMode;
                        uiValue = bit;
                        break;
                    case 1002:
                        action = CameraAction.toPictureMode;
                        uiValue = bit;
                        break;
                    case 1003:
                        action = CameraAction.takePicture;
                        uiValue = bit;
                        break;
                    case 1004:
                        action = CameraAction.switchFlash;
                        uiValue = 0;
                        break;
                    case 1005:
                        action = CameraAction.switchFlash;
                        uiValue = 1;
                        break;
                    default:
                        action = CameraAction.unknown;
                        uiValue = bit;
                        break;
                }
                // Only a uiValue of exactly 1 gives OnOff.on, so for codes 1001–1003 the whole
                // status byte must equal 1.
                boolean isBack = uiValue == 1;
                PairParam param1 = new PairParam(action, isBack ? OnOff.on : OnOff.off);
                YfBtRequest param2 = new YfBtRequest(CommandType.onCameraControl, param1, null);
                connection.sendCommand(param2);
            }
        };
        manager.register(r5.setScheduler(manager));

        // Both record hooks send OnOff.off; only the CameraAction differs.
        RecordCallback r6 = new RecordCallback() {
            @Override
            protected void onStartRecord() {
                connection.sendCommand(new YfBtRequest(CommandType.onCameraControl, new PairParam(CameraAction.startRecord, OnOff.off), null));
            }

            @Override
            protected void onStopRecord() {
                connection.sendCommand(new YfBtRequest(CommandType.onCameraControl, new PairParam(CameraAction.stopRecord, OnOff.off), null));
            }
        };
        manager.register(r6.setScheduler(manager));

        CameraModeTransaction r8 = new CameraModeTransaction() {
            @Override
            protected void applyCameraMode(byte mode) {
                CameraAction action;
                // Only 0x1A, 0x18 and 0x04 produce a command, and they pass a null state to
                // PairParam. Any other byte is logged and the method returns without sending
                // anything.
                switch (mode) {
                    case 0x1A:
                        action = CameraAction.toVideoMode;
                        break;
                    case 0x18:
                        action = CameraAction.toPictureMode;
                        break;
                    case 0x04:
                        action = CameraAction.exit;
                        break;
                    default:
                        Logger.debug(tag, "unknown viewId =" + mode);
                        return;
                }
                PairParam param1 = new PairParam(action, null);
                YfBtRequest param2 = new YfBtRequest(CommandType.onCameraControl, param1, null);
                connection.sendCommand(param2);
            }
        };
        manager.register(r8.setScheduler(manager));

        // The command type is taken from the param itself, and dst is attached to the request
        // through setResult.
        SportStatusTransaction r10 = new SportStatusTransaction() {
            @Override
            public void fillSportData(RidingParam param, SportData dst) {
                connection.sendCommand(new YfBtRequest(param.getBtCmd(), param, null).setResult(dst));
            }
        };
        manager.register(r10.setScheduler(manager));
    }
}
