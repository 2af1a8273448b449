package com.yf.smart.weloopx.module.device.module.whitelist;

/**
 * An app shown in the notification white list: its name, its package and whether its
 * notifications go to the watch.
 */
public class WhitelistAppInfo {

    private String appName;
    private String packageName;
    /**
     * Defaults to false, so an entry built without setEnabled starts with its notifications kept
     * off the watch.
     */
    private boolean enabled;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Used only for logging and debugging; equality is not overridden, so two entries for the
        // same package are different objects.
        return "WhitelistAppInfo{" + appName + ", " + packageName + ", " + enabled + "}";
    }
}
