/*
 * Checked exception with only a no-argument constructor; it carries no message or cause.
 */
package com.yf.lib.bluetooth.exception;

/**
 * 数据相关的异常
 */
public class DataException extends Exception {
    public DataException() {
        super();
    }
}
