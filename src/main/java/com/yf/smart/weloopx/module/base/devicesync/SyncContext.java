/*
 * Holds the state that one CommandRunner shares across its commands. GetTotalSumCommand writes the
 * sport sum that CorrectStepCommand reads. GetBongCommand writes the original data that
 * ParseDeviceMinuteCommand parses and caches as the parse result. SyncCommand.parseData keeps the
 * parser status together with the user id it belongs to.
 */
package com.yf.smart.weloopx.module.base.devicesync;

import com.yf.lib.bluetooth.params.ByteBundle;
import com.yf.lib.bluetooth.params.DeviceConfig;
import com.yf.lib.w4.sport.W4ParseResult;

public class SyncContext {
    /**
     * Read by GetBongCommand as the enable flag of its request.
     */
    private boolean started = false;
    private boolean finished = false;
    private boolean aborted = false;
    private DeviceConfig sportSum;
    private byte[] parseStatus = null;
    /**
     * Holds the user id that the parser status belongs to; SyncCommand.parseData compares it with
     * the current user.
     */
    private String address;
    ByteBundle originalData;
    /**
     * While this is non-null, ParseDeviceMinuteCommand reuses it instead of parsing again.
     */
    private W4ParseResult parseResult;

    public W4ParseResult getParseResult() {
        return parseResult;
    }

    public void setParseResult(W4ParseResult parseResult) {
        this.parseResult = parseResult;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getParseStatus() {
        return parseStatus;
    }

    public void setParseStatus(byte[] parseStatus) {
        this.parseStatus = parseStatus;
    }

    public ByteBundle getOriginalData() {
        return originalData;
    }

    public void setOriginalData(ByteBundle originalDataBundle) {
        this.originalData = originalDataBundle;
    }

    public DeviceConfig getSportSum() {
        return sportSum;
    }

    public void setSportSum(DeviceConfig sportSum) {
        this.sportSum = sportSum;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }
}
