/*
 * Process-wide singleton that keeps one DeviceContext per device id and routes events and data
 * coming out of them. Every new context gets the shared protocolCallback, which fans install
 * results and device events out to the registered listeners. It also gets the forwarder, which
 * passes delivered requests to whichever data listener is currently set. executeTask looks up the
 * device's context and its installed protocol, and stops the task with an error code when either
 * is absent.
 */
package com.yf.lib.bluetooth.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {

    private static final String TAG = Logger.join(new String[]{"YFBT", "YfBtManager"});

    private final Map<Object, DeviceContext> deviceContexts = new HashMap<>();

    private final List<DeviceEventListener> listeners = new ArrayList<>();

    /**
     * Looked up by device id to give a newly created context its initial name; an id with no entry
     * yields null.
     */
    private final Map<Object, String> deviceNames = new HashMap<>();

    /**
     * The single receiver of forwarded data; each setDataListener call replaces it, and null turns
     * forwarding off.
     */
    private ResultCallback dataListener;

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the existing context for an equal id unchanged, ignoring the given Context.
     * Otherwise it creates a new context, stores it and returns it.
     */
    public DeviceContext createContext(Context context, Object deviceId) {
        DeviceContext deviceContext = deviceContexts.get(deviceId);
        Logger.debug(TAG, " Create device context , deviceId = " + deviceId + ", deviceContext = " + deviceContext);
        if (deviceContext == null) {
            deviceContext = new DeviceContext(context, deviceId, deviceNames.get(deviceId), protocolCallback, forwarder);
            Logger.debug(TAG, "deviceContext is null and create it  =  " + deviceContext);

            deviceContexts.put(deviceId, deviceContext);
        }
        return deviceContext;
    }


    /**
     * Removing an unknown id does nothing; a removed context is told to quit.
     */
    public void removeContext(Object deviceId) {
        DeviceContext deviceContext = deviceContexts.remove(deviceId);
        if (deviceContext != null) {
            deviceContext.quit();
        }
    }

    @Nullable
    public DeviceContext getContext(Object deviceId) {
        return deviceContexts.get(deviceId);
    }


    /**
     * Adding a listener that is already registered (by equals) is ignored, so it is never notified
     * twice.
     */
    public void addListener(DeviceEventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

        }
    }

    public void removeListener(DeviceEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setDataListener(ResultCallback dataListener) {
        this.dataListener = dataListener;
    }

    private final ResultCallback forwarder = new ResultCallback() {
        @Override
        public void deliver(Object device, YfBtRequest request) {
            // The field is read once into a local, so the null check and the call use the same
            // listener even if setDataListener runs in between.
            ResultCallback listener = dataListener;
            if (listener != null) {
                listener.deliver(device, request);
            }
        }
    };

    private final DeviceEventListener protocolCallback = new DeviceEventListener() {

        @Override
        public void onInstallResult(Object sender, boolean result) {
            Logger.info(TAG, " \u5b89\u88c5\u534f\u8bae\u76d1\u542c protocalCallback : \u8bbe\u5907  = " + sender + ", \u5b89\u88c5\u534f\u8bae\u7ed3\u679c = " + result);
            synchronized (listeners) {
                // Listeners are walked from last to first, so the most recently added one hears
                // first. The lock is held while each callback runs.
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    ((DeviceEventListener) listeners.get(i)).onInstallResult(sender, result);
                }
            }
        }

        @Override
        public void onDeviceEvent(Object sender) {
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    listeners.get(i).onDeviceEvent(sender);
                }
            }
        }

    };

    /**
     * Stops the task with errorNoDevice when there is no context for the device, and with
     * errorProtocolNotInstalled when no protocol is installed. Otherwise the task goes to that
     * protocol.
     */
    public void executeTask(@NonNull Object device, @NonNull YfBtTask task) {
        DeviceContext deviceContext = getContext(device);
        if (deviceContext == null) {
            Logger.errorAndRecord(TAG, "deviceContext is null. return YfBtStopCode.errorNoDevice");
            task.stop(StopCode.errorNoDevice);
            return;
        }

        DeviceProtocol protocol = deviceContext.getProtocol();

        if (protocol == null) {
            Logger.error(TAG, "protocol is null. return YfBtStopCode.errorProtocolNotInstalled ");
            task.stop(StopCode.errorProtocolNotInstalled);
            return;
        }
        protocol.executeTask(task);

    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, under the JVM's
     * class-initialization guarantee.
     */
    private static class InstanceHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

}
