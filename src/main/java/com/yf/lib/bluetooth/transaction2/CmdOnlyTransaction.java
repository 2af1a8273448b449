package com.yf.lib.bluetooth.transaction2;

/**
 * Base for transactions that exchange only command packets; data-packet methods throw if reached.
 */
public abstract class CmdOnlyTransaction extends Transaction {

    public CmdOnlyTransaction() {
        // No timeout is set here, so each subclass must add its own with addTimeout or it can wait
        // forever.
        setPriority(0);
        setCommandFlag(true); //开启接收命令数据包
        setDataFlag(false);   //关闭接收通用数据包
    }

    @Override
    final boolean isDataTransaction() {
        return false;
    }

    @Override
    final void onReceiveData(byte[] value) {
        throw new UnsupportedOperationException("Never call this method in CmdOnlyTransaction");
    }

    @Override
    protected final void sendData(byte[] data) {
        throw new UnsupportedOperationException("Never call this method in CmdOnlyTransaction");
    }

}
