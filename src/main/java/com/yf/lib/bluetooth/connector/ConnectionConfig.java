package com.yf.lib.bluetooth.connector;

/**
 * Timings of connecting: the intervals between connect attempts, the scan that is run before a
 * retry to wake the device's advertising, the gap between that scan and the connect, and the
 * delay before the reconnect that follows Bluetooth being switched on.
 */
public class ConnectionConfig {

    /**
     * There is one shared set of timings. Every value is fixed, so all callers read the same
     * numbers.
     */
    private static final ConnectionConfig INSTANCE = new ConnectionConfig();

    /**
     * Attempts are 6 s apart, or 30 s apart once the long interval applies. The trigger scan runs
     * 3 s and the connect follows 2 s after it, so about 5 s after the scan started.
     */
    private final int retryConnectIntervalInMs = 6000;
    private final int longRetryConnectIntervalInMs = 30000;
    private final int triggerDurationInMs = 3000;
    private final int triggerAndConnectGapInMs = 2000;
    /**
     * After Bluetooth is switched on, the reconnect waits 1 s.
     */
    private final int resumeTriggerDelayInMs = 1000;

    private ConnectionConfig() {
    }

    public static ConnectionConfig getInstance() {
        return INSTANCE;
    }

    public int getRetryConnectIntervalInMs() {
        return retryConnectIntervalInMs;
    }

    /**
     * Used after several disconnects in a row.
     */
    public int getLongRetryConnectIntervalInMs() {
        return longRetryConnectIntervalInMs;
    }

    public int getTriggerDurationInMs() {
        return triggerDurationInMs;
    }

    public int getTriggerAndConnectGapInMs() {
        return triggerAndConnectGapInMs;
    }

    public int getResumeTriggerDelayInMs() {
        return resumeTriggerDelayInMs;
    }
}
