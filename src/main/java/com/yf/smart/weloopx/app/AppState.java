package com.yf.smart.weloopx.app;

/**
 * Process-wide state read by the main screen's start checks. An error code of -1 marks an error
 * exit that the main screen reports once.
 */
public class AppState {

    /**
     * Volatile so that a code set on any thread is seen by the main screen's check.
     */
    private volatile int errorCode;

    private AppState() {
    }

    public static AppState getInstance() {
        return Holder.INSTANCE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private static class Holder {
        static final AppState INSTANCE = new AppState();
    }
}
