/*
 * Holds error details: a code fixed at construction, a message set through a chainable setter, and
 * a subcode, throwable, data and nested cause, all of which toString prints.
 */
package com.yf.lib.util.callback;

public class TaskError {
    private int code;
    private int subCode;
    private String message;
    private Throwable throwable;
    private Object data;
    private TaskError cause;

    public TaskError(int code) {
        this.code = code;
    }

    /**
     * Returns this so calls can chain, as in new TaskError(code).setMessage(text).
     */
    public TaskError setMessage(String message) {
        this.message = message;
        return this;
    }


    @Override
    public String toString() {
        // The cause is printed through its own toString, so a chain of errors nests, and a missing
        // cause prints as null.
        return "{" +
                "code:" + code +
                ",subCode:" + subCode +
                ", message:" + message +
                ", throwable:" + throwable +
                ", data:" + data +
                ",\n cause: " + cause +
                "}";
    }
}
