/*
 * Checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package com.yf.lib.bluetooth.exception;

/**
 * 命令相关的异常
 */
public class CommandException extends Exception {
    public CommandException() {
        super();
    }
}
