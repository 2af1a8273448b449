/*
 * Tracks a single current Bluetooth device for the app. It connects that device through the shared
 * ConnectManager, listens for connection-state and protocol-install callbacks from the library
 * device manager, and reports a simplified ConnectionState to the registered listeners.
 * currentDeviceId is the key they share: callbacks for any other id are dropped, and most getters
 * look up the library DeviceContext by that id, falling back to it when no cached field is set.
 * After a successful protocol install, the address, name, model and serial are saved in ConfigDao
 * so resume() can reconnect later. init() must run first, since it builds the storage, managers
 * and listeners that the other methods use.
 */
package com.yf.smart.weloopx.core.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import com.yf.lib.bluetooth.connector.ConnectManager;
import com.yf.lib.bluetooth.connector.ConnectStateListener;
import com.yf.lib.bluetooth.connector.ConnectionError;
import com.yf.lib.bluetooth.connector.ConnectorState;
import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceEventListener;
import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.lib.bluetooth.device.ResultCallback;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.bluetooth.command.CommandType;
import com.yf.lib.bluetooth.command.Device;
import com.yf.lib.bluetooth.command.StopCode;
import com.yf.lib.bluetooth.command.TaskListener;
import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.command.YfBtTask;
import com.yf.lib.log.Logger;
import com.yf.gattlib.ancs.GattServiceImpl;
import com.yf.gattlib.e.GattServerManager;
import com.yf.smart.weloopx.core.model.event.StaticticsConnectedEvent;
import com.yf.smart.weloopx.core.model.event.StatisticsConnectEvent;
import com.yf.smart.weloopx.core.model.storage.db.dao.ConfigDao;

import java.util.ArrayList;
import java.util.List;

public class BtModelImpl extends DeviceManager implements ConnectionListener {

    private static final String TAG = Logger.join(new String[]{"YFBT", "BtModelImp"});

    private ConfigDao keyValueStorage;
    private Context appContext;
    private boolean created = false;

    /**
     * The id of the device this model follows. connectDevice sets it to the upper-cased address,
     * and resume sets it to the stored address. pause and release set it to null, and every
     * listener callback compares against it with equals.
     */
    private Object currentDeviceId;
    /**
     * These cached identity values win over the DeviceContext in the getters. They are filled by
     * connect, resume and a successful install, and cleared on disconnect.
     */
    private String deviceName;
    private String modelNumber;
    private String serialNumber;
    private DeviceModel2 deviceModel;
    private boolean paused;
    /**
     * This flag is what lets getState report protocolInstalled instead of connected for a
     * connected link.
     */
    private boolean protocolInstalled;

    /**
     * This is the flag read by canUpgradeFirmware.
     */
    private boolean ready = false;
    private boolean busy;
    /**
     * add and remove lock on this list, so the same listener is never added twice.
     */
    private final List<ConnectionListener> listeners  = new ArrayList<>();
    private com.yf.lib.bluetooth.device.DeviceManager btManager;
    private ConnectManager btConnectManager;
    /**
     * These are wall-clock millisecond stamps taken on connecting, connected and disconnected
     * transitions, and they feed the statistics events.
     */
    private long lastConnectedTime,connectingTime,connectedTime,disconnectedTime;
    /**
     * Created on each connecting transition. The code below only tests it for non-null before
     * posting the statistics events, which carry their own timestamps.
     */
    StatisticsConnectEvent statisticsConnectEvent;

    private GattServerManager gattServer;
    private GattServiceImpl gattServerCallback;
    /**
     * A zero-length array used only as the monitor that serializes GATT server creation and
     * closing.
     */
    private final byte[] gattLock = new byte[0];

    /**
     * The created flag makes repeat calls do nothing until release() clears it. It registers the
     * install listener and data callback on the singleton library device manager, then sets up the
     * connection manager.
     */
    @Override public void init(Context context) {
        if(created)
        return;
        created = true;
        paused = false;
        appContext = context.getApplicationContext();
        protocolInstalled = false;
        ready = false;
        busy = false;
        keyValueStorage = new ConfigDao(context);

        btManager = com.yf.lib.bluetooth.device.DeviceManager.getInstance();
        btManager.addListener(protocolListener);
        btManager.setDataListener(cmdCallback);

        initConnectManager();
    }

    private int counter = 0;

    /**
     * Clearing currentDeviceId before tearing down means any state callback that arrives afterward
     * fails the id check and is ignored. Unlike release, this leaves created set and keeps the
     * library listeners registered.
     */
    @Override public void pause() {
        paused = true;
        Object lastDeviceId = currentDeviceId;
        currentDeviceId = null;

        btConnectManager.onDestroy(appContext);
        btManager.removeContext(lastDeviceId);

        protocolInstalled = false;
        ready = false;

        closeGattServer();
    }

    /**
     * Only restores a device when none is current. A stored address that passes
     * checkBluetoothAddress becomes the current id and is reconnected; otherwise the cached
     * identity is cleared.
     */
    @Override public void resume() {
        Logger.info(TAG,"onResume, deviceId:" + getHandle());

        this.paused = false;
        if (getHandle() == null) {

            String address = keyValueStorage.getString("KEY_CURRENT_DEVICE_ADDRESS");

            boolean validAddress = BluetoothAdapter.checkBluetoothAddress(address);
            if (validAddress) {
                currentDeviceId = address;

                deviceName = keyValueStorage.getString("KEY_CURRENT_DEVICE_DEVICE_NAME");
                modelNumber = keyValueStorage.getString("KEY_CURRENT_DEVICE_MODEL_NUMBER");
                serialNumber = keyValueStorage.getString("KEY_CURRENT_DEVICE_SERIAL_NUMBER");

                // An empty stored model number leaves deviceModel at whatever value it already
                // held.
                if (!TextUtils.isEmpty(modelNumber)) {
                    deviceModel = DeviceModel2.fromModel(modelNumber);
                }
                Logger.info(TAG,"onResume, currentDeviceAddress = " + address + ", to createGattServer()");
                // Because currentDeviceId already equals this address, connectDevice takes its
                // same-device branch. It returns early if the connector is already connected or
                // connecting.
                connectDevice(address, Integer.MAX_VALUE);
            } else {
                deviceName = null;
                modelNumber = null;
                serialNumber = null;
            }
        }
    }

    /**
     * This does the same teardown as pause, and also resets created so init can run again and
     * unregisters the install listener and data callback. Here the connection manager is torn down
     * with the caller's context rather than appContext.
     */
    @Override public void release(Context context) {
        busy = false;
        created = false;
        paused = true;

        Object lastDeviceId = currentDeviceId;
        currentDeviceId = null;
        btConnectManager.onDestroy(context);
        btManager.removeContext(lastDeviceId);
        protocolInstalled = false;
        ready = false;
        closeGattServer();

        btManager.removeListener(protocolListener);
        btManager.setDataListener(null);
    }

    private void initConnectManager() {
        btConnectManager = ConnectManager.getInstance();
        btConnectManager.init(appContext);
        btConnectManager.addListener(connectionStateListener);
    }

    /**
     * Forwards data to the single callback set by setCallback.
     */
    private final ResultCallback cmdCallback = new ResultCallback() {
        // Unlike the state listeners, this forwards results without comparing deviceId to
        // currentDeviceId.
        @Override public void deliver(Object deviceId, YfBtRequest result) {
            DeviceCallback cb = BtModelImpl.this.listener;
            if (cb != null) {
                cb.onDeviceEvent(result);
            }
        }
    };

    private final ConnectStateListener connectionStateListener = new ConnectStateListener() {

        @Override public void onStateChanged(final Object deviceId, String serial, ConnectorState prev, ConnectorState cur,ConnectionError connectionError) {
            // Callbacks for other devices are dropped; while currentDeviceId is null, after
            // pause or release, every callback is dropped.
            if (currentDeviceId == null || !currentDeviceId.equals(deviceId)) {
                Logger.debug(TAG,"connection state changed, not my device, "+currentDeviceId+", "+deviceId);
                return;
            }

            // Maps the connector state onto ConnectionState for the listeners. The disconnected
            // case also clears the cached identity and posts a statistics event.
            switch (cur) {
                case connecting:
                    Logger.debug(TAG,"connecting");
                    connectingTime = System.currentTimeMillis();

                    long currentTimeMillis = System.currentTimeMillis();
                    // Both times are set to the same instant here. Only the fact that this object
                    // exists matters below.
                    statisticsConnectEvent = new StatisticsConnectEvent(deviceId, serial, currentTimeMillis, currentTimeMillis);

                    BtModelImpl.this.onStateChanged(deviceId, ConnectionState.connecting);
                    break;

                case connected:
                    Logger.debug(TAG,"connected");
                    lastConnectedTime = System.currentTimeMillis();
                    connectedTime = System.currentTimeMillis();
                    BtModelImpl.this.onStateChanged(deviceId, ConnectionState.connected);

                    if (statisticsConnectEvent != null) {
                        // The event spans connectingTime to connectedTime. For example, connecting
                        // at 1000 ms and connected at 3500 ms gives an event covering those two
                        // stamps.
                        BusProvider.getBus().post(new StatisticsConnectEvent(deviceId,serial,connectingTime,connectedTime));
                    }
                    break;

                case disconnected:
                    Logger.debug(TAG,"disconnected");
                    // Clearing the cache makes the getters fall back to the DeviceContext, or to
                    // empty values, until the next install.
                    deviceName = null;
                    deviceModel = null;
                    modelNumber = null;
                    serialNumber = null;

                    disconnectedTime = System.currentTimeMillis();

                    if (statisticsConnectEvent != null) {
                        // This event spans connectedTime to disconnectedTime, the length of the
                        // session that just ended.
                        BusProvider.getBus().post(new StaticticsConnectedEvent(deviceId,serial,connectedTime,disconnectedTime));
                    }

                // The disconnected case has no break, so it falls through here. It and every other
                // connector state are reported as disconnected.
                default:
                    BtModelImpl.this.onStateChanged(deviceId, ConnectionState.disconnected);
                    break;

            }
        }
    };


    private final DeviceEventListener protocolListener = new DeviceEventListener() {

        @Override
        public void onInstallResult(final Object deviceId,final boolean success) {
            if (currentDeviceId == null || !currentDeviceId.equals(deviceId)) {
                Logger.errorAndRecord(TAG, "\u8fde\u63a5\u8bbe\u5907:15.1 bt protocol installed, not my device, "+currentDeviceId+", "+deviceId);
                return;
            }

            Logger.warnAndRecord(TAG, "\u8fde\u63a5\u8bbe\u5907:15. bt protocol installed, "+currentDeviceId+", "+success);
            if(success) {

                // Copies the identity the device reported. If no context exists, the previously
                // cached values are kept and then persisted.
                DeviceContext deviceContext = btManager.getContext(currentDeviceId);
                if (deviceContext != null) {
                    deviceName = deviceContext.getDeviceName();
                    deviceModel = deviceContext.getDeviceType();
                    modelNumber = deviceContext.getModelNumber();
                    serialNumber = deviceContext.getSerialNumber();
                }

                // resume() reads these four keys back to restore the last device, and it only
                // does so if the address key passes checkBluetoothAddress.
                keyValueStorage.putString("KEY_CURRENT_DEVICE_ADDRESS", getDeviceAddress());
                keyValueStorage.putString("KEY_CURRENT_DEVICE_DEVICE_NAME", getDeviceName());
                keyValueStorage.putString("KEY_CURRENT_DEVICE_MODEL_NUMBER", getModelNumber());
                keyValueStorage.putString("KEY_CURRENT_DEVICE_SERIAL_NUMBER", getSerialNumber());

                // Set before notifying, so a listener that calls getState() during the callback
                // already sees protocolInstalled.
                protocolInstalled = true;
                onStateChanged(deviceId, ConnectionState.protocolInstalled);
            } else {
                // error!
                protocolInstalled = false;
                // A failed install asks the connection manager to reconnect the same device. In
                // the meantime getState reports at most connected.
                btConnectManager.reconnect(deviceId);
            }

        }

        @Override
        public void onDeviceEvent(Object deviceId) {
            if (currentDeviceId == null || !currentDeviceId.equals(deviceId)) {
                return;
            }
            Logger.debug(TAG, "bt protocol uninstalled, my device, "+currentDeviceId+", "+deviceId);
            protocolInstalled = false;
            ConnectionState state = getState();
            onStateChanged(deviceId, state);
        }
    };

    /**
     * A non-empty name is used to derive the model and model number before connecting. The connect
     * uses protocolServerType 4, while resume passes Integer.MAX_VALUE.
     */
    @Override public void connect(String address, String name) {

        Logger.errorAndRecord(TAG,"\u8fde\u63a5\u8bbe\u5907\uff1a1. \u70b9\u51fb\u8bbe\u5907\u4e4b\u540e\u5f00\u59cb\u8fde\u63a5 ");
        deviceName = name;
        if (!TextUtils.isEmpty(deviceName)) {
            deviceModel = DeviceModel2.fromDeviceName(name);
            modelNumber = deviceModel.getModel();
        }
        connectDevice(address,4);
    }

    /**
     * A null address throws NullPointerException at the upper-casing step. Without an application
     * context, nothing happens and no state is reported.
     */
    public void connectDevice(String deviceAddress,int protocolServerType) {

        if (appContext == null) {
            Logger.warnAndRecord(TAG,"Can not connect, context is null");
            return;
        }

        // Upper-casing makes "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF" the same id for the
        // equals checks here and in the callbacks.
        deviceAddress = deviceAddress.toUpperCase();

        // paused is cleared just above, so only created being false makes the check below refuse
        // the call. The GATT server is still started in that case.
        this.paused = false;
        createGattServer2();
        if(gattServerCallback != null)
            gattServerCallback.setDeviceAddress(deviceAddress);
        if (!created || paused) {
            Logger.error(TAG,"connect, isCreated ="+created+", isPaused="+paused+", ignored");
            // A refused connect is reported to listeners as disconnected for the upper-cased
            // address.
            onStateChanged(deviceAddress, ConnectionState.disconnected);
            return;
        }

        // Every accepted connect withdraws firmware-upgrade readiness until setCanUpgradeFirmware
        // sets it again.
        ready = false;
        Object lastDeviceId = currentDeviceId;
        currentDeviceId = deviceAddress;
        Logger.error(TAG,"curDeviceId="+currentDeviceId+", lastDeviceId="+lastDeviceId+", deviceAddress="+deviceAddress);
        // Switching to another device closes the old connector first. For the same device, a
        // connector that is connected or connecting is left alone and no new connect starts.
        if (lastDeviceId != null) {
            if (!lastDeviceId.equals(deviceAddress)) {
                // release last first
                btConnectManager.closeConnector(lastDeviceId);

            } else {
                ConnectorState state = btConnectManager.getState(lastDeviceId);
                switch (state) {
                    case connected:
                    case connecting:
                        return;
                    default:
                        break;
                }
            }
        }

        if(btConnectManager == null){
            initConnectManager();
        }
        Logger.errorAndRecord(TAG,"\u8fde\u63a5\u8bbe\u5907\uff1a2. yfBtConnectManager connect  ");

        // The upper-cased address is passed both as the connector id and as the device address, so
        // later getState and closeConnector calls use it.
        btConnectManager.connect(deviceAddress,deviceAddress, protocolServerType, true);
    }


    /**
     * Ensures a running GATT server exists before a connect. It checks once without the lock for
     * the fast path and again under gattLock, so concurrent callers build only one server.
     */
    private void createGattServer2() {

        if(appContext == null)
            return;

        // Skip rebuilding when a server is running and holds a platform GATT server; a stopped
        // server, one with no GATT server, or no server at all gets rebuilt.
        if(gattServer!= null && gattServer.isRunning() && gattServer.getGattServer() != null) {
            return;
        }

        synchronized (gattLock){

            if(gattServer!= null && gattServer.isRunning() && gattServer.getGattServer() != null) {
                return;
            }

            // The old server is stopped before being replaced, so two servers never run side by
            // side.
            if(gattServer != null)
                gattServer.stop();
            GattServerManager server = new GattServerManager(true);

            BluetoothManager bluetoothManager =(BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if(bluetoothManager == null){
                Logger.debug(TAG, "Cannot create gatt server, bluetoothManager is null");
            }else {
                // The start result is only logged. The service is added whether or not the start
                // succeeded.
                boolean opened = server.start(appContext,bluetoothManager);
                Logger.debug(TAG, "opened=" + opened);

                gattServerCallback = new GattServiceImpl(appContext,server.getGattServer());
                try {
                    // A failure to add the service is logged and swallowed, and the server is kept
                    // anyway.
                    server.addService(gattServerCallback);
                } catch (Exception e) {
                    Logger.errorAndRecord(TAG, e.getMessage());
                }
            }
            // Assigned even when no BluetoothManager was available; such a server never runs, so a
            // later call rebuilds it.
            gattServer = server;
        }
    }

    /**
     * Takes the same lock as creation. Dropping gattServerCallback means connectDevice skips
     * setDeviceAddress until a new server is built.
     */
    private void closeGattServer() {
        synchronized (gattLock){
            if(gattServer!= null) {
                gattServer.stop();
                gattServer = null;
                gattServerCallback = null;
            }
        }
    }

    /**
     * Returns -1 when no context is found or the lookup throws. Otherwise it returns whatever
     * protocol type the context reports.
     */
    @Override
    public int getProtocolType() {
        try {
            DeviceContext dc = btManager.getContext(currentDeviceId);
            if (dc == null) {
                return -1;
            }
            return dc.getProtocolType();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override public Object getHandle() {
        return currentDeviceId;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }



    /**
     * Closes the current connector and calls disconnectAll on the GATT server. It leaves
     * currentDeviceId and the server itself in place.
     */
    @Override public void unbind() {
        if (keyValueStorage != null) {
            // Clearing the stored address means getDeviceId() returns null and a later
            // resume() does not restore a device.
            keyValueStorage.putString("KEY_CURRENT_DEVICE_ADDRESS","");
        }
        if(btConnectManager != null){
            btConnectManager.closeConnector(currentDeviceId);
        }
        if(gattServer != null)
            gattServer.disconnectAll();
    }

    @Override public void addListener(ConnectionListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    @Override public void removeListener(ConnectionListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Iterating from last to first means the most recently added listener hears first. A listener
     * that removes itself during its callback does not cause another to be skipped.
     */
    @Override public void onStateChanged(Object deviceId,ConnectionState state) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onStateChanged(deviceId,state);
        }
    }

    /**
     * Combines the connector state with protocolInstalled. For example, connected plus an
     * installed protocol gives protocolInstalled, connected alone gives connected, and no device
     * or manager gives disconnected.
     */
    @Override public ConnectionState getState() {
        if (currentDeviceId == null || btConnectManager == null) {
            return ConnectionState.disconnected;
        }
        ConnectorState state =  btConnectManager.getState(currentDeviceId);
        switch(state) {
            case connected:
                if (protocolInstalled) {
                    return ConnectionState.protocolInstalled;
                } else {
                    return ConnectionState.connected;
                }

            case connecting:
                return ConnectionState.connecting;

            default:
                return ConnectionState.disconnected;
        }

    }

    /**
     * The cached field wins. Otherwise the value comes from the current DeviceContext, or is ""
     * when there is no manager or context.
     */
    @Override public String getModelNumber() {
        if (modelNumber != null) {
            Logger.errorAndRecord(TAG,"getModelNumber, modelNumber != null, is "+ modelNumber);
            return modelNumber;
        }
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            Logger.errorAndRecord(TAG,"getModelNumber, yfBtManager is null");
            return "";
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            Logger.errorAndRecord(TAG,"getModelNumber, yfBtManager is null");
            return "";
        }
        return pc.getModelNumber();
    }

    @Override
    public String getSerialNumber() {
        if (serialNumber != null) {
            return serialNumber;
        }
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return "";
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return "";
        }
        return pc.getSerialNumber();

    }

    /**
     * There is no cached field, so this always asks the current DeviceContext and returns "" when
     * that is unavailable.
     */
    @Override
    public String getSoftwareVersion() {
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return "";
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return "";
        }
        return pc.getSoftwareVersion();
    }

    @Override
    public String getAlgorithmVersion() {
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return "";
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return"";
        }
        return pc.getAlgorithmVersion();
    }

    @Override
    public String getDeviceName() {
        if (deviceName != null) {
            return deviceName;
        }
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return "";
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return "";
        }
        return pc.getDeviceName();
    }

    /**
     * Read from the connection manager for currentDeviceId, or "" before the manager exists.
     */
    @Override
    public String getDeviceAddress() {
        if (btConnectManager == null) {
            return "";
        }
        return btConnectManager.getAddress(currentDeviceId);
    }

    /**
     * Read from storage rather than from currentDeviceId. It is null after unbind, and null until
     * a successful install has stored a valid address.
     */
    @Override
    public String getDeviceId() {
        String id = keyValueStorage.getString("KEY_CURRENT_DEVICE_ADDRESS");
        boolean validAddress = BluetoothAdapter.checkBluetoothAddress(id);
        if (validAddress) {
            return id;
        } else {
            return null;
        }
    }

    /**
     * Falls back to DeviceModel2.NULL instead of null when no model is cached and no context
     * exists.
     */
    @Override
    public DeviceModel2 getDeviceModel() {
        if (deviceModel != null) {
            return deviceModel;
        }
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return DeviceModel2.NULL;
        }
        DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return DeviceModel2.NULL;
        }
        return pc.getDeviceType();
    }

    /**
     * Returns a fresh empty list when there is no manager or context, so callers never get null
     * from these checks.
     */
    @Override
    public List<DeviceFeature> getSupportedFeatures() {
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc == null) {
            return new ArrayList<DeviceFeature>();
        }
        com.yf.lib.bluetooth.device.DeviceContext pc = dc.getContext(currentDeviceId);
        if (pc == null) {
            return new ArrayList<DeviceFeature>();
        }
        return pc.getSupportedFunctionCodes();
    }

    /**
     * True only when the current context reports a live connection and lists buildInGps. With no
     * context it returns false.
     */
    @Override public boolean isGpsDeviceConnected() {
        DeviceContext pc = btManager.getContext(currentDeviceId);
        if (pc != null) {
            return pc.isConnected() && pc.supportsFunction(DeviceFeature.buildInGps);
        }

        return false;
    }

    @Override public boolean canUpgradeFirmware() {
        return ready;
    }

    /**
     * setCanUpgradeFirmware and canUpgradeFirmware share the ready flag; connectDevice() resets it
     * to false on every accepted connect.
     */
    @Override public void setCanUpgradeFirmware(boolean value) {
        // This value is what canUpgradeFirmware returns until the next accepted connectDevice
        // resets it.
        ready = value;
    }

    /**
     * This busy flag is what sendCommand() checks to refuse commands.
     */
    @Override public void setBusy(boolean value) {
        busy = value;
    }

    @Override
    public YfBtTask sendCommand(CommandType cmd, Device device, TaskListener listener) {
        Logger.warnAndRecord(TAG,"yfBtCmd:"+cmd+", curDeviceId:"+currentDeviceId);
        YfBtRequest request = new YfBtRequest(cmd, device, listener);
        // While busy, every command except sendFirmware is refused; the listener, if any, is told
        // errorBusy and an unsent task is returned instead of a running one.
        if (busy && cmd != CommandType.sendFirmware) {
            Logger.warnAndRecord(TAG,"YfBtStopCode.errorBusy");
            if (listener != null) {
                listener.onStop(StopCode.errorBusy,null);
            }
            return request.createUnsentTask();
        }
        // The task is bound to currentDeviceId at this moment, which is null after pause or
        // release.
        return request.createTask(currentDeviceId);
    }



    /**
     * With no manager or no context this returns false. Otherwise it returns what the context
     * reports from usesAlternateProtocol.
     */
    @Override
    public boolean isInFirmwareMode() {
        com.yf.lib.bluetooth.device.DeviceManager dc = btManager;
        if (dc != null) {
            DeviceContext pc = dc.getContext(currentDeviceId);
            if (pc != null) {
                return pc.usesAlternateProtocol();
            }
        }
        return false;
    }

    /**
     * The only target of cmdCallback. Each setCallback replaces it, and null stops forwarding.
     */
    private DeviceCallback listener;

    @Override public void setCallback(DeviceCallback cb) {
        listener = cb;
    }
}
