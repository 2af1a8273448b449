package com.yf.smart.weloopx.core.model;

/**
 * Common base for callbacks; enabled is false until setEnabled(true) is called.
 */
public abstract class BaseCallback {
    boolean enabled = false;

    public abstract void onResult(int code, String message);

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
