package com.yf.lib.util.net;

/**
 * The part every server response shares: a result code (0 is success) and a message that tells
 * what went wrong otherwise. Responses with data extend it.
 */
public class ServerResult {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{result=" + result + ", message=" + message + "}";
    }
}
