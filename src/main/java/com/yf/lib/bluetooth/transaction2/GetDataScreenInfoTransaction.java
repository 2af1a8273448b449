/*
 * Requests one data screen from the watch. It sends command 158 with a single byte holding the
 * screen index, arms an 8 s timeout, and collects reply payloads until a subtype-0 packet arrives.
 * The payloads are then decoded into an ArrayParam: the screen count, the screen index, and up to
 * five items built by PacketFactory from 4-byte values. A packet for any other command ends the
 * transaction at once with errorDataFormat. onStopped removes the timeout on every way the
 * transaction ends.
 */
package com.yf.lib.bluetooth.transaction2;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yf.lib.bluetooth.model.PackedValue;
import com.yf.lib.bluetooth.param.ArrayParam;
import com.yf.lib.bluetooth.util.PacketFactory;
import com.yf.lib.log.Logger;
import com.yf.lib.time.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 获取某一屏的数据
 */
public class GetDataScreenInfoTransaction extends CmdOnlyTransaction {
    private static final String TAG = "GetDataScreenInfoTransaction";

    private final int cmdId = 158;  // 0x9e
    private int screenIndex = 0;
    private ByteArrayOutputStream responseBuffer;

    @Override
    void onStart2() {
        Logger.info(TAG, " onStart() ");
        responseBuffer = new ByteArrayOutputStream(23);
        addTimeout(8000L, timeoutTask);
        sendCommand(cmdId, new byte[]{(byte) screenIndex});
    }

    //start 里面调用 发送1字节的命令
    public GetDataScreenInfoTransaction setScreenIndex(int screenIndex) {
        // Must be called before start, because onStart2 reads the index; only its low 8 bits are
        // sent.
        this.screenIndex = screenIndex;
        return this;
    }


    @Override
    void onReceiveCmd2(@NonNull byte[] value) {
        Logger.infoAndRecordAlt(TAG, " onReceiveCmd value = " + BytesUtil.toHex(value));

        // Unlike other transactions here, a reply for another command is treated as a format error
        // instead of being ignored.
        if (!matchesCmd(value, cmdId)) {
            Logger.error(TAG, " Is not valid");
            stop(TransactionResult.errorDataFormat);
            return;
        }

        responseBuffer.write(value, 2, value.length - 2);

        if (PacketUtil.getSubtype(value) == 0) {
            removeTimeout(timeoutTask);
            try {
                setResult(parseScreenInfo(responseBuffer.toByteArray()));
                stop(TransactionResult.success);
            } catch (Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                stop(TransactionResult.errorDataFormat);
            }
        }
    }


    @Override
    int[] getCmdCodes() {
        return new int[]{cmdId};
    }

    @Override
    void onStopped(@NonNull TransactionResult resultCode) {
        // Removing the timeout here covers error stops as well as success, so no late timeout
        // fires after the transaction ends.
        removeTimeout(timeoutTask);
        super.onStopped(resultCode);
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stop(TransactionResult.errorTimeout);
        }
    };


    private static ArrayParam parseScreenInfo(byte[] value) {
        Logger.infoAndRecordAlt(TAG, " getDataScreenData = " + BytesUtil.toHex(value));

        //具体每一屏显示不同的内容
        PackedValue[] items = new PackedValue[5];

        ByteBuffer bb = ByteBuffer.wrap(value);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        ArrayParam param = new ArrayParam();
        // The count and index are read as signed bytes from the first two payload bytes.
        param.setCount(bb.get()); //获取总屏数

        byte index = bb.get();
        param.setIndex(index); // 获取屏索引

        // Item count, taken from the remaining bytes, may be 0 to 5; more is rejected since items
        // holds 5 slots, and unused slots stay null.
        int itemCount = bb.remaining() / 4;
        if (itemCount > items.length) {
            throw new IllegalArgumentException("invalid item count: " + itemCount);
        }

        // E.g. a 10-byte payload leaves 8 bytes after count and index, giving 2 items, with slots
        // 2 to 4 left null; trailing bytes that do not make a full 4 are ignored.
        for (int i = 0; i < itemCount; i++) {
            int temp = bb.getInt();
            items[i] = PacketFactory.createPacket(temp);
        }

        param.setItems(items);
        return param;
    }


}
