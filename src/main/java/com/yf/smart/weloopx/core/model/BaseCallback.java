package com.yf.smart.weloopx.core.model;

/**
 * Common base for callbacks; enabled is false until setEnabled(true) is called.
 */
public abstract class BaseCallback {
    boolean enabled = false;

    public abstract void onResult(int code, String message);

    /**
     * The models report failures under this name too; it is the same as onResult.
     */
    public void onError(int code, String message) {
        onResult(code, message);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled= enabled;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onFinish() {
    }
}
