/*
 * Tracks one Bluetooth LE device through a connection and turns the raw GATT callbacks into a
 * ready protocol. After a successful connect, the cache is refreshed and service discovery starts
 * 3 s later on a per-device HandlerThread. A 10 s timeout guards discovery. Discovered services
 * feed a DeviceInfoLoader, whose onFinished derives the device type, a hardware version string and
 * the feature list, then posts loadProtocol. loadProtocol reports the outcome through
 * listener.onInstallResult. The fields gatt, connected, services and protocol are shared between
 * the GATT callback thread and the handler thread. Whether protocol is set decides if callbacks go
 * to the protocol or to the pendingReads map.
 */
package com.yf.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yf.lib.bluetooth.command.YfBtRequest;
import com.yf.lib.bluetooth.model.DeviceFeature;
import com.yf.lib.bluetooth.protocol.FirmwareProtocol;
import com.yf.lib.bluetooth.protocol2.ProtocolV1;
import com.yf.lib.bluetooth.dialcmd.YfBtProtocolV2;
import com.yf.lib.bluetooth.transaction2.TransactionListener;
import com.yf.lib.bluetooth.transmission.cache.SyncDataCache;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per device id. The constructor starts a thread that only quit stops, so quit must
 * be called when the instance is dropped.
 */
public class DeviceContext {
    private static final String LOG_TAG = Logger.join("YFBT", "YfBtDeviceContext");

    /**
     * A single static list stands for "no services", so getServices never returns null. It is
     * shared by every instance, so changing the list returned while disconnected would affect all
     * of them.
     */
    private static final List<BluetoothGattService> emptyServices = new ArrayList<>();
    /**
     * The order matters. loadProtocol picks the first class whose matches accepts this device, and
     * each class needs a public no-argument constructor for newInstance.
     */
    private static final Class[] protocolClasses = new Class[]{
            YfBtProtocolV2.class,
            ProtocolV1.class,
            FirmwareProtocol.class
    };

    /**
     * Null until loadProtocol keeps a matching protocol that loads. It is cleared again on load
     * failure, on a failed connection status and on disconnect.
     */
    private GattProtocol protocol;
    /**
     * Used here only to send the discovery-timeout broadcast.
     */
    private Context context;

    /**
     * Id of the device
     */
    private final Object deviceId;
    /**
     * Bluetooth device name
     */
    private String deviceName;
    /**
     * Model number of the device
     */
    private String modelNumber;
    /**
     * Software version of the device
     */
    private String softwareVersion;
    /**
     * Serial number of the device
     */
    private String serialNumber;

    /**
     * A string of letters; onFinished maps each letter to a DeviceFeature. It can be set through
     * setHardwareVersion or by the version estimate in onFinished.
     */
    private String hardwareVersion;

    /**
     * Supported function codes, derived from the hardware version
     */
    private final List<DeviceFeature> supportedFunctionCodes = new ArrayList<>();
    /**
     * Starts as NULL so the fallback lookups in onFinished can tell that no earlier lookup
     * matched.
     */
    private DeviceModel2 deviceType = DeviceModel2.NULL;

    /**
     * Replaced by gatt.getServices() after a successful discovery. Reset to emptyServices on a
     * failed status or a disconnect.
     */
    private List<BluetoothGattService> services = emptyServices;
    /**
     * Assigned on every onConnectionStateChange, failures included, and never cleared in this
     * class.
     */
    private BluetoothGatt gatt;

    /**
     * Callbacks for reads in flight, keyed by service and characteristic UUID. An entry stays
     * until its callback returns true, so one callback can see several results.
     */
    private final Map<CharacteristicKey, CharacteristicCallback> pendingReads = new HashMap<>();

    private final DeviceEventListener listener;
    /**
     * Each device gets its own thread, named after the device id, for delayed steps and protocol
     * loading.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    /**
     * Receives every request from sendCommand together with this device's id.
     */
    private final ResultCallback commandSender;

    /**
     * Is the device connected.
     */
    private boolean connected = false;

    private String algorithmVersion;

    /**
     * Only stored and returned here; setSyncDataCache supplies it.
     */
    private SyncDataCache syncDataCache;

    /**
     * Written by setBatteryPower; within this class it is only read by toString.
     */
    private int batteryPower = 0;


    /**
     * Package-private, so instances are created inside this package. The handler is built only
     * after start, because the looper must exist before getLooper returns it.
     */
    DeviceContext(Context context,
                  Object deviceId,
                  String deviceName,
                  final DeviceEventListener listener,
                  ResultCallback commandSender) {
        super();
        this.context = context;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.listener = listener;
        this.commandSender = commandSender;
        handlerThread = new HandlerThread("yfBtDeviceContext-" + deviceId);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Queued work is removed first, so a pending discovery, timeout or protocol load does not run
     * after the context is dropped. Only then is the thread asked to stop.
     */
    void quit() {
        handler.removeCallbacksAndMessages(null);

        handlerThread.quitSafely();
    }

    /**
     * Returns -1 while no protocol is loaded.
     */
    public int getProtocolType() {
        return protocol == null ? -1 : protocol.getType();
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public Object getDeviceId() {
        return deviceId;
    }

    public void setSyncDataCache(SyncDataCache syncDataCache) {
        this.syncDataCache = syncDataCache;
    }

    public SyncDataCache getSyncDataCache() {
        return syncDataCache;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * The fallback keeps the version parsing in onFinished from receiving null. For "V 0.00" it
     * yields major 0 (first run "0") and minor 0 (second run "00" starts with 0).
     */
    public String getSoftwareVersion() {
        if (softwareVersion == null) {
            return "V 0.00";
        }
        return softwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    public DeviceModel2 getDeviceType() {
        return deviceType;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Returns a fresh copy, so callers cannot change the internal list.
     */
    public List<DeviceFeature> getSupportedFunctionCodes() {
        List<DeviceFeature> list = new ArrayList<>();
        list.addAll(supportedFunctionCodes);
        return list;
    }

    public boolean supportsFunction(DeviceFeature feature) {
        return supportedFunctionCodes != null && supportedFunctionCodes.contains(feature);
    }

    void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Both branches clear first, so the result always replaces the old contents. Null and empty
     * input both leave an empty list, and the final list object itself is kept.
     */
    void setSupportedFunctionCodes(List<DeviceFeature> functionCodes) {
        if (functionCodes == null || functionCodes.isEmpty()) {
            supportedFunctionCodes.clear();
        } else {
            supportedFunctionCodes.clear();
            supportedFunctionCodes.addAll(functionCodes);
        }
    }

    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }

    public DeviceProtocol getProtocol() {
        return protocol;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    @NonNull
    public List<BluetoothGattService> getServices() {
        return services;
    }

    public boolean isConnected() {
        return connected;
    }

    @Nullable
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * True only when the loaded protocol is a FirmwareProtocol or a subclass of it.
     */
    public boolean usesAlternateProtocol() {
        return protocol != null && protocol instanceof FirmwareProtocol;
    }

    /**
     * Delegates the battery read to the shared deviceInfoLoader, which reports through the given
     * transaction listener.
     */
    public void loadInfo(TransactionListener transactionListener){
        deviceInfoLoader.readBattery(this,transactionListener);
    }

    /**
     * The gatt must already be set by a connection callback, since this method dereferences it
     * directly. A missing service or characteristic calls onUnavailable and registers nothing. A
     * second read of the same key replaces the earlier callback.
     */
    public void readCharacteristic(@NonNull UUID serviceUUID, @NonNull UUID characteristicUUID, @NonNull CharacteristicCallback command) {
        final BluetoothGatt gatt = this.gatt;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            Logger.errorAndRecord(LOG_TAG, " Error !!! readCharacteristic service is null");
            command.onUnavailable();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            Logger.errorAndRecord(LOG_TAG, " Error !!! readCharacteristic characteristic is null");
            command.onUnavailable();
            return;
        }
        // The callback is registered before the read is issued, so it is already in place when
        // onCharacteristicRead arrives on the GATT callback thread.
        pendingReads.put(new CharacteristicKey(serviceUUID, characteristicUUID), command);
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Protocols are tried in protocolClasses order, and the first whose matches returns true is
     * kept. The listener always receives exactly one onInstallResult call: true only when that
     * protocol's load also returns true, false when nothing matches or instantiation fails.
     */
    private void loadProtocol() {
        // Try to find the first protocol that the device uses.
        for (Class c : protocolClasses) {
            try {
                GattProtocol protocol = (GattProtocol) c.newInstance();
                if (protocol.matches(this)) {
                    Logger.infoAndRecordAlt(LOG_TAG,"loadProtocol v :" + protocol.getType());
                    // Assigned before load runs, so GATT callbacks during load already see a
                    // protocol and are forwarded to it instead of to pendingReads.
                    this.protocol = protocol;
                    if (protocol.load(this)) {
                        listener.onInstallResult(deviceId, true);
                    } else {
                        // Cleared on a failed load so later callbacks fall back to the
                        // pendingReads path.
                        this.protocol = null;
                        listener.onInstallResult(deviceId, false);
                    }
                    return;
                }

            } catch (InstantiationException e) {
                // A class that cannot be instantiated is logged and skipped, and the loop moves on
                // to the next class.
                this.protocol = null;
                Logger.errorAndRecord(LOG_TAG, "create protocol error Instantiation, " + c + ", " + e.getMessage());

            } catch (IllegalAccessException e) {
                this.protocol = null;
                Logger.errorAndRecord(LOG_TAG, "create protocol error, IllegalAccess, " + c + ", " + e.getMessage());
            }
        }
        // Reached only when no class matched or every matching attempt threw during instantiation.
        listener.onInstallResult(deviceId, false);
    }

    /**
     * Lets the protocol release its state through unload, then clears the field. Does nothing when
     * no protocol is loaded.
     */
    private void unloadProtocol() {
        Logger.infoAndRecordAlt(LOG_TAG,"unloadProtocol");
        GattProtocol protocol = this.protocol;
        if (protocol != null) {
            protocol.unload(this);
            this.protocol = null;
        }
    }


    /**
     * Called after reading Device information Service UUID Attributes are completed, such as the device model, name, serial number ...
     */
    private final DeviceInfoLoader deviceInfoLoader = new DeviceInfoLoader() {
        // Runs when the loader finishes, on whatever thread calls it. It fills deviceType,
        // modelNumber, hardwareVersion and the feature list, then hands protocol selection to the
        // handler thread.
        @Override
        void onFinished() {
            Logger.infoAndRecordAlt(LOG_TAG,"连接设备：11. 设备信息开始加载"
                    + " Device information is loaded, begin load protocol."
                    + " name:" + getDeviceName()
                    + ", model:" + getModelNumber()
                    + ", serial:" + getSerialNumber()
                    + ", version:" + getSoftwareVersion()
            );
            //if it has deviceModel field. so, can compare them
            if (!TextUtils.isEmpty(getModelNumber())) {
                // The model number is tried first; the device name is used only if this leaves
                // deviceType at NULL.
                deviceType = DeviceModel2.fromModel(getModelNumber());
            }
            if (deviceType == DeviceModel2.NULL && !TextUtils.isEmpty(getDeviceName())) {
                deviceType = DeviceModel2.fromDeviceName(getDeviceName());
            }
            if (deviceType == DeviceModel2.NULL && !TextUtils.isEmpty(getDeviceName())) {
                // This last attempt passes the model number to fromDeviceName. It runs only when
                // the device name is non-empty, because the condition tests the name.
                deviceType = DeviceModel2.fromDeviceName(getModelNumber());
            }
            // The model number is overwritten with the model of the resolved type, including when
            // the type is still NULL.
            setModelNumber(deviceType.getModel());

            //estimate hardware version
            Pattern pt = Pattern.compile("[0-9]+");
            // Never null here because getSoftwareVersion substitutes a default.
            String str = getSoftwareVersion();
            Matcher mc = pt.matcher(str);
            int major = -1;
            int minor = -1;
            // The first digit run becomes major and the second gives minor, then the loop stops.
            // For "V 4.12", major is 4 and 12 is divided once by 10, giving minor 1. For "V 4.07"
            // the run starts with 0, so minor is 0. With fewer runs the missing values stay -1.
            while (mc.find()) {
                if (major < 0) {
                    major = Integer.parseInt(mc.group());
                } else {
                    String tmpStr = mc.group();
                    if (tmpStr.startsWith("0")) {
                        minor = 0;
                    } else {
                        minor = Integer.parseInt(tmpStr);
                        if (minor >= 10) {
                            minor = minor / 10;
                        }
                    }
                    break;
                }
            }

            // For the listed types, a version at or below the threshold gets a fixed hardware
            // version; otherwise the value is left untouched. For example, NOW2 with "V 4.9" gives
            // major 4 and minor 9, and 9 <= 9 applies the value. An unparsed major of -1 counts as
            // below 4.
            switch (deviceType) {
                case BN01L02: {
                    if (major < 4
                            || (major == 4 && minor <= 7)) {
                        setHardwareVersion("DEO");
                    }
                }
                break;
                case BN01SH02: {
                    if (major < 4
                            || (major == 4 && minor <= 7)) {
                        setHardwareVersion("DEO");
                    }
                }
                break;
                case NOW2: {
                    if (major < 4
                            || (major == 4 && minor <= 9)) {
                        setHardwareVersion("ADEFIO");
                    }
                }
                break;
                case WN02B01: {
                    if (major < 4
                            || (major == 4 && minor <= 3)) {
                        setHardwareVersion("KLNP");
                    }
                }
                break;
                case WN08B08: {
                    if (major < 4
                            || (major == 4 && minor <= 3)) {
                        setHardwareVersion("ABKLMNP");
                    }
                }
                break;
                default:
                    break;
            }

            // A null or empty hardware version becomes "" so toCharArray below is safe. The
            // feature list then ends up empty.
            String hardwareVersion = getHardwareVersion();
            if (TextUtils.isEmpty(hardwareVersion)) {
                setHardwareVersion(hardwareVersion = "");
            }
            Logger.infoAndRecordAlt(LOG_TAG, "硬件版本的hardware version for feature list: " + hardwareVersion);

            char[] fcs = hardwareVersion.toCharArray();
            List<DeviceFeature> list = new ArrayList<DeviceFeature>();
            // Each character is mapped on its own. Unknown letters are dropped, and repeated
            // letters add the feature again.
            for (char fc : fcs) {
                if (DeviceFeature.from(fc) != DeviceFeature.unknown) {
                    list.add(DeviceFeature.from(fc));
                }
            }
            setSupportedFunctionCodes(list);

            // loadProtocol runs on the per-device thread rather than on the thread that finished
            // loading.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.infoAndRecordAlt(LOG_TAG,
                            " 连接设备: 12. 解析完成设备的相关信息，开始加载协议  "
                    );
                    loadProtocol();
                }
            });
        }
    };


    /**
     * Adds this device's id so the sender knows which device the request targets.
     */
    public void sendCommand(YfBtRequest command) {
        commandSender.deliver(deviceId, command);
    }

    /**
     * Handles only battery level results; every other characteristic is ignored here. The lookup
     * always uses the fixed battery service key, and the entry is removed only when its callback
     * returns true.
     */
    private void dispatchCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final UUID uUID = characteristic.getUuid();

        if (uUID != null && uUID.equals(GattUuids.BATTERY_LEVEL)) {
            CharacteristicKey characteristicKey
                    = new CharacteristicKey(GattUuids.BATTERY_SERVICE, GattUuids.BATTERY_LEVEL);
            CharacteristicCallback rm = pendingReads.get(characteristicKey);
            if (rm != null && rm.onCharacteristic(gatt, characteristic, status)) {
                pendingReads.remove(characteristicKey);
            }
            return;
        }
    }

    /**
     * The 10 s timeout is armed before discoverServices, so a missing onServicesDiscovered still
     * ends in the timeout path. A false return or a SecurityException reports a failed install.
     */
    private final Runnable discoverServicesRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothGatt bluetoothGatt = gatt;
            Logger.debugAndRecord(LOG_TAG, "Start discovering ble services, gatt=" + bluetoothGatt);

            if (bluetoothGatt != null) {
                handler.postDelayed(discoverTimeoutRunnable, 10 * 1000);
                boolean success;
                try {
                    success = bluetoothGatt.discoverServices();
                } catch (SecurityException ex) {
                    Logger.errorAndRecord(LOG_TAG, "exception: " + ex.getMessage());
                    success = false;
                }

                if (!success) {
                    Logger.errorAndRecord(LOG_TAG, "Start discovering ble services failed");
                    listener.onInstallResult(deviceId, false);
                }
            }
        }
    };

    /**
     * Runs only if onServicesDiscovered has not removed it within 10 s. It removes the bond,
     * disconnects and broadcasts the timeout action. Any exception from these steps is logged and
     * swallowed.
     */
    private final Runnable discoverTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothGatt g = gatt;
            Logger.debugAndRecord(LOG_TAG,
                    "gattDiscoverTimeoutRunnable"
            );
            if (g != null) {
                BluetoothUtil.removeBond(g.getDevice());
                try {
                    g.disconnect();
                    //发现超时，发送广播
                    Intent intent = new Intent();
                    intent.setAction("com.yf.libBluetooth.gattDiscoverTimeout");
                    context.sendBroadcast(intent);
                    Logger.debugAndRecord(LOG_TAG, "send GattDiscoverTimeoutBroadcast");
                } catch (Exception ex) {
                    Logger.errorAndRecord(LOG_TAG, ex.getMessage());
                }
            }
        }
    };

    /**
     * The single callback the platform should receive for this device, exposed by getGattCallback.
     * Connection events are handled here; once a protocol is loaded, the other events are
     * forwarded to it.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.infoAndRecordAlt(LOG_TAG,
                    "onConnectionStateChange"
                            + " status:" + status
                            + ",newState:" + newState
                            + ",connected:" + connected
            );
            // Stored before branching so the posted runnables and later reads use the latest gatt
            // object.
            DeviceContext.this.gatt = gatt;

            // Any non-success status counts as failure whatever newState is. State is reset,
            // pending discovery is cancelled, the protocol is unloaded and the install is reported
            // as failed.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connected = false;
                services = emptyServices;
                handler.removeCallbacksAndMessages(null);

                unloadProtocol();
                listener.onInstallResult(deviceId, false);

            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts only on a change from disconnected to connected; a repeated
                // connected callback does not restart it. Any protocol left from an earlier
                // session is unloaded first.
                if (!connected) {
                    unloadProtocol();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh the gatt cache before discovering services
                            BluetoothUtil.refreshGattCache(gatt);

                            Logger.debugAndRecord(LOG_TAG,
                                    "连接设备：9.1 延迟3秒扫描service"
                            );
                            // Discovery runs 3 s after the cache refresh, both on the handler
                            // thread.
                            handler.postDelayed(discoverServicesRunnable, 3 * 1000);
                        }
                    });
                }
                connected = true;

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The protocol's own callback is told about the disconnect while it is still
                // loaded. The listener is notified next, and only then is the protocol unloaded.
                connected = false;
                services = emptyServices;
                handler.removeCallbacksAndMessages(null);

                GattProtocol protocol = DeviceContext.this.protocol;
                if (protocol != null) {
                    final BluetoothGattCallback callback = protocol.getGattCallback();
                    if (callback != null) {
                        callback.onConnectionStateChange(gatt, status, newState);
                    }
                }

                listener.onDeviceEvent(deviceId);

                unloadProtocol();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.infoAndRecordAlt(LOG_TAG, "onServicesDiscovered() status=" + status);
            // The timeout is cancelled for any status, so a failed discovery reports through the
            // else branch instead of disconnecting.
            handler.removeCallbacks(discoverTimeoutRunnable);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                services = gatt.getServices();

                Logger.infoAndRecordAlt(LOG_TAG,
                        "  Start read service content"
                );
                // The rest of setup continues in deviceInfoLoader.onFinished.
                deviceInfoLoader.start(DeviceContext.this);

            } else {
                Logger.errorAndRecord(LOG_TAG, "Error ！！ Finished discovering ble services with error, status = " + status);
                listener.onInstallResult(deviceId, false);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.infoAndRecordAlt(LOG_TAG, "onCharacteristicRead()"
                            + " byteCount:" + (characteristic.getValue() == null ? -1 : characteristic.getValue().length)
            );

            // With a protocol loaded it sees every read first, and the battery dispatch still runs
            // for pending battery reads. Without one, the key comes from the characteristic's own
            // service, matching how readCharacteristic registered it.
            GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onCharacteristicRead(gatt, characteristic, status);
                dispatchCharacteristicRead(gatt, characteristic, status);

            } else {
                CharacteristicKey characteristicKey = new CharacteristicKey(characteristic.getService().getUuid(), characteristic.getUuid());
                CharacteristicCallback rm = pendingReads.get(characteristicKey);
                if (rm != null) {
                    // The entry stays registered while the callback returns false, so a later
                    // result for the same key reaches it again.
                    if (rm.onCharacteristic(gatt, characteristic, status)) {
                        pendingReads.remove(characteristicKey);
                    }

                } else {
                    Logger.errorAndRecord(LOG_TAG, " call back is null");
                }
            }
        }

        // Write results only reach a loaded protocol; with none they are logged and dropped.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.info(LOG_TAG, "onCharacteristicWrite()"
                            + " byteCount:" + (characteristic.getValue() == null ? -1 : characteristic.getValue().length)
            );

            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onCharacteristicWrite(gatt, characteristic, status);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onCharacteristicWrite() protocal is null");
            }
        }

        // Notifications are dropped while no protocol is loaded, for example during service
        // discovery and device info loading.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onCharacteristicChanged(gatt, characteristic);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onCharacteristicChanged() protocal is null");
            }
        }

        // Descriptor, reliable-write, RSSI and MTU events below follow the same rule: forwarded to
        // the protocol's callback, otherwise logged.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.infoAndRecordAlt(LOG_TAG, "onDescriptorRead() status=" + status);

            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onDescriptorRead(gatt, descriptor, status);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onDescriptorRead() protocol is null");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.infoAndRecordAlt(LOG_TAG, "onDescriptorWrite() status=" + status);

            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onDescriptorWrite(gatt, descriptor, status);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onDescriptorWrite() protocol is null");
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onReliableWriteCompleted(gatt, status);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onReliableWriteCompleted() protocol is null");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onReadRemoteRssi(gatt, rssi, status);

            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onReadRemoteRssi() protocol is null");
            }
        }

        // onMtuChanged exists on the platform callback from API 21, hence the target annotation.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger.infoAndRecordAlt(LOG_TAG, "onMtuChanged() status = " + status);
            final GattProtocol protocol = DeviceContext.this.protocol;
            if (protocol != null) {
                protocol.getGattCallback().onMtuChanged(gatt, mtu, status);
            } else {
                Logger.infoAndRecordAlt(LOG_TAG, "onMtuChanged() protocol is null");
            }
        }
    };


    @Override
    public String toString() {
        return "YfBtDeviceContext{" +
                "yfBtGattProtocol=" + protocol +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", modelNumber='" + modelNumber + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", supportedFunctionCodeList=" + supportedFunctionCodes +
                ", deviceType=" + deviceType +
                ", connected=" + connected +
                ", algorithmVersion='" + algorithmVersion + '\'' +
                ", syncDataCache=" + syncDataCache +
                ", batteryPower=" + batteryPower +
                '}';
    }

    /**
     * Value key for pendingReads, so keys built separately for the same service and characteristic
     * find the same entry. Both UUIDs must be non-null because equals and hashCode dereference
     * them.
     */
    private class CharacteristicKey {
        private final UUID serviceUuid;
        private final UUID characteristicUuid;

        private CharacteristicKey(@NonNull UUID serviceUuid, @NonNull UUID characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o instanceof CharacteristicKey) {
                CharacteristicKey other = (CharacteristicKey) o;
                return serviceUuid.equals(other.serviceUuid)
                        && characteristicUuid.equals(other.characteristicUuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Equal keys give equal hashes. Swapping service and characteristic gives the same
            // hash, but equals still tells the two keys apart.
            return serviceUuid.hashCode() ^ characteristicUuid.hashCode();
        }
    }
}
