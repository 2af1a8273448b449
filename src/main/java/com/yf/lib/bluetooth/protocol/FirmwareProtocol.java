/*
 * Plugs a firmware update into the generic GATT protocol interface. matches accepts a device whose
 * services include the update service with both its control and data characteristics. load builds
 * a DfuManager bound to that device, and getGattCallback hands out the manager's callback so GATT
 * events reach it. executeTask turns a sendFirmware request into DfuManager.sendFile, relays byte
 * progress and maps the outcome to stop codes. load must run before getGattCallback or
 * executeTask, because both use the manager it creates.
 */
package com.yf.lib.bluetooth.protocol;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.bluetooth.param.BlockDataParam;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.GattProtocol;
import com.yf.lib.bluetooth.protocol.dfu.DfuManager;
import com.yf.lib.bluetooth.protocol.dfu.TransferListener;
import com.yf.lib.bluetooth.exception.CommandException;

import java.util.List;
import java.util.UUID;

public class FirmwareProtocol implements GattProtocol {

    private static final UUID dfuServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID controlUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID dataUuid = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

    /**
     * Null until load runs, and each load replaces it with a new manager; unload aborts it but
     * leaves the instance in place.
     */
    private DfuManager dfuManager;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void executeTask(final YfBtTask task) {
        Log.w("YfBtProtocolV0", " executeTask() cmd = " + task.getRequest().getCommandType());
        task.onStart();

        switch (task.getRequest().getCommandType()) {
            case sendFirmware:
                try {
                    // Registered as the task's Cancellable before the transfer begins;
                    // DfuManager.cancel raises its abort flag and writes a reset opcode to the
                    // control characteristic.
                    task.setCancellable(dfuManager);
                    BlockDataParam blockData = requirePayload(task);
                    // Captured as a final so the anonymous listener can report progress against
                    // the total, e.g. 45 bytes sent of a 1000-byte image gives onProgress(1000,
                    // 45).
                    final long fileLength = blockData.getData().length;
                    dfuManager.sendFile(blockData.getData(), new TransferListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(long current) {
                            task.onProgress(fileLength, current);
                        }

                        @Override
                        public void onValidated() {
                        }

                        @Override
                        public void onSuccess() {
                            // DfuManager fires onSuccess when the device accepts the received
                            // image, before it writes validate and activate, so the task ends
                            // successfully at that point.
                            task.stop(StopCode.success);
                        }

                        @Override
                        public void onError(int errorCode) {
                            // Every device or transfer error code becomes errorUnknown; the
                            // numeric code is not passed on.
                            task.stop(StopCode.errorUnknown);
                        }
                    });
                } catch (CommandException exception) {
                    // Thrown by requirePayload when the request carries no parameter, in which
                    // case no transfer is started.
                    task.stop(StopCode.errorParam);
                }
                break;
            default:
                task.stop(StopCode.errorUnsupportedCmd);
                break;
        }
    }

    @Override
    public boolean matches(DeviceContext deviceContext) {
        List<BluetoothGattService> services = deviceContext.getServices();
        if (services == null) {
            return false;
        }

        for (BluetoothGattService service : services) {
            // The service UUID alone does not match; both characteristics must also be present,
            // because DfuManager writes commands to one and file data to the other.
            if (service.getUuid().equals(dfuServiceUuid) &&
                    service.getCharacteristic(controlUuid) != null &&
                    service.getCharacteristic(dataUuid) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean load(DeviceContext deviceContext) {
        // A new manager per load drops any state left by an earlier transfer. The result only says
        // whether the service was found, even if one of its characteristics is missing.
        dfuManager = new DfuManager(dfuServiceUuid, controlUuid, dataUuid);
        return dfuManager.findDfuService(deviceContext);
    }

    @Override
    public boolean unload(DeviceContext deviceContext) {
        if (dfuManager != null) {
            dfuManager.release(deviceContext);
        }
        return true;
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        // Calling this before load returns from a null manager and throws.
        return dfuManager.getGattCallback();
    }

    /**
     * Gets the parameter of the task's request, cast to the expected payload type,
     * like {@link BlockDataParam}. The cast is not checked.
     *
     * @param task A YfBtTask object which has a not null request
     * @param <T>  Expected payload type
     * @return The request's parameter, never null.
     * @throws CommandException if the request has no parameter.
     */
    @SuppressWarnings("unchecked")
    static <T extends Device> T requirePayload(YfBtTask task) throws CommandException {
        Device payload = task.getRequest().getDevice();
        if (payload == null) {
            throw new CommandException();
        }
        // Because of erasure, a payload of the wrong type is only detected where the caller
        // assigns the result.
        return (T) payload;
    }
}
