/*
 * Throwable subclass whose four constructors pass straight to Throwable. It extends Throwable, not
 * Exception, so a catch (Exception) block does not catch it.
 */
package com.yf.smart.weloopx.core.model.exception;

public class BuglyException extends Throwable {

    public BuglyException() {
        super();
    }

    public BuglyException(String message) {
        super(message);
    }

    public BuglyException(String message, Throwable cause) {
        super(message, cause);
    }

    public BuglyException(Throwable cause) {
        super(cause);
    }
}
