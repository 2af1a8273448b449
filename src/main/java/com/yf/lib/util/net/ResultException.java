/*
 * IOException that carries a numeric error code, such as a server result code or 90002 for an
 * unreadable body, alongside its message.
 */
package com.yf.lib.util.net;

import java.io.IOException;

/**
 * Exception with error code
 */

public class ResultException extends IOException {
    private int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
