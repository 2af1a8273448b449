package com.yf.lib.bluetooth.connector;

import android.content.Context;

import com.yf.lib.bluetooth.device.DeviceContext;
import com.yf.lib.bluetooth.device.DeviceManager;
import com.yf.lib.bluetooth.transmission.cache.SyncDataCache;
import com.yf.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one connector per device id. A connector links to its device over GATT and hands the GATT
 * events to the device's DeviceContext, which discovers the services and installs the protocol.
 * Listeners are told of every state change of every connector.
 */
public class ConnectManager {

    private static final String TAG = Logger.join("YFBT", "Connector", "ConnectManager");

    private static final ConnectManager INSTANCE = new ConnectManager();
    /** Devices whose unfinished sync data is kept in the cache. */
    private static final int SYNC_CACHE_DEVICES = 3;

    /**
     * Keyed by device id and guarded by its own monitor. There is at most one connector per id.
     */
    private final Map<Object, BaseConnection> connectors = new HashMap<>();
    private final List<ConnectStateListener> listeners = new ArrayList<>();
    private Context context;

    private ConnectManager() {
    }

    public static ConnectManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so this singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Closes every connector.
     */
    public void onDestroy(Context context) {
        // Connectors are taken out under the lock and closed outside it. Callbacks from close()
        // can then reach this manager without waiting on the lock.
        List<BaseConnection> all;
        synchronized (connectors) {
            all = new ArrayList<>(connectors.values());
            connectors.clear();
        }
        for (BaseConnection connection : all) {
            connection.close();
        }
    }

    /**
     * A listener added twice is kept once.
     */
    public void addListener(ConnectStateListener listener) {
        synchronized (listeners) {
            // Checked with equals(), so an equal listener is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ConnectStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Connects the device: its DeviceContext is created and a connector is made for it, or the
     * existing connector is asked to connect.
     *
     * @param retryCount            connect attempts before the connector gives up
     * @param autoConnect           whether a link that was connected is made again when it drops
     */
    public void connect(Object deviceId, String address, int retryCount, boolean autoConnect) {
        // A connect before init() is logged and dropped.
        if (context == null) {
            Logger.errorAndRecord(TAG, "connect, not initialised");
            return;
        }
        BaseConnection connection;
        synchronized (connectors) {
            // The lookup and creation share one lock, so concurrent calls for one id build a
            // single connector.
            connection = connectors.get(deviceId);
            if (connection == null) {
                DeviceContext deviceContext = DeviceManager.getInstance().createContext(context, deviceId);
                // An existing cache is kept. Only a DeviceContext without one gets a new cache.
                if (deviceContext.getSyncDataCache() == null) {
                    // Data synced from the device is gathered here block by block until it is
                    // complete.
                    deviceContext.setSyncDataCache(new SyncDataCache(
                            new File(context.getFilesDir(), "sync_data_cache"), SYNC_CACHE_DEVICES));
                }
                ConnectionConfig config = ConnectionConfig.getInstance();
                // The address, retryCount and autoConnect only take effect here. Later calls for
                // the same id reuse this connector with its first settings.
                connection = new BluetoothConnector.Builder()
                        .setDeviceId(deviceId)
                        .setDeviceAddress(address)
                        .setRetryCount(retryCount)
                        .setAutoConnectWhenDisconnected(autoConnect)
                        .setRetryConnectInterval(config.getRetryConnectIntervalInMs())
                        .setLongRetryConnectInterval(config.getLongRetryConnectIntervalInMs())
                        .setTriggerDuration(config.getTriggerDurationInMs())
                        .setTriggerAndConnectGap(config.getTriggerAndConnectGapInMs())
                        .setProtocolGattCallback(deviceContext.getGattCallback())
                        .setListener(connectionListener)
                        .setContext(context)
                        .build();
                connectors.put(deviceId, connection);
            }
        }
        Logger.infoAndRecord(TAG, "connect " + deviceId + ", " + address);
        // This is called outside the lock. A call while already connecting or connected starts no
        // new attempt.
        connection.connect();
    }

    /**
     * Closes and forgets the device's connector.
     */
    public void closeConnector(Object deviceId) {
        if (deviceId == null) {
            return;
        }
        BaseConnection connection;
        synchronized (connectors) {
            // The connector is removed before it is closed, so a connect that arrives during
            // close() builds a new connector.
            connection = connectors.remove(deviceId);
        }
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Called when the device's protocol could not be installed: the link is dropped so that the
     * connector makes it again, and discovery and install run anew. Returns whether the device has
     * a connector.
     */
    public boolean reconnect(Object deviceId) {
        BaseConnection connection = getConnection(deviceId);
        if (connection == null) {
            return false;
        }
        connection.reconnect();
        return true;
    }

    public ConnectorState getState(Object deviceId) {
        BaseConnection connection = getConnection(deviceId);
        // A device without a connector reads as disconnected.
        return connection == null ? ConnectorState.disconnected : ConnectorState.of(connection.getState());
    }

    /**
     * The Bluetooth address of the device's connector, "" when it has none.
     */
    public String getAddress(Object deviceId) {
        BaseConnection connection = getConnection(deviceId);
        return connection == null ? "" : connection.getAddress();
    }

    private BaseConnection getConnection(Object deviceId) {
        if (deviceId == null) {
            return null;
        }
        synchronized (connectors) {
            return connectors.get(deviceId);
        }
    }

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(Object deviceId, String deviceAddress, ConnectionState previous,
                                   ConnectionState current, ConnectionError error) {
            ConnectStateListener[] targets;
            synchronized (listeners) {
                // The listeners are copied, so they can add or remove themselves from inside the
                // callback, and they are called without the lock held.
                targets = listeners.toArray(new ConnectStateListener[0]);
            }
            for (ConnectStateListener listener : targets) {
                listener.onStateChanged(deviceId, deviceAddress, ConnectorState.of(previous),
                        ConnectorState.of(current), error);
            }
        }
    };
}
