/*
 * Base class whose transactions report themselves as data transactions.
 */
package com.yf.lib.bluetooth.transaction2;

public abstract class DataTransaction extends Transaction {
    @Override
    boolean isDataTransaction() {
        return true;
    }
}
