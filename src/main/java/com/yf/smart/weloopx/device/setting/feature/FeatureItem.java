/*
 * Holds one settings entry: its feature type, an on/off state and an optional payload whose type
 * depends on the feature, such as an alarm list, a wear mode or a screen colour depth. Only the
 * enabled flag can change after construction.
 */
package com.yf.smart.weloopx.device.setting.feature;

public class FeatureItem {
    private final FeatureType feature;
    private final boolean switchOn;
    private final Object value;
    /**
     * Starts false and is separate from switchOn. setEnabled is the only code in this class that
     * changes it.
     */
    private boolean enabled = false;

    public FeatureItem(FeatureType feature, boolean switchOn, Object value) {
        this.feature = feature;
        this.switchOn = switchOn;
        this.value = value;
    }

    public FeatureType getFeature() {
        return feature;
    }

    public boolean getSwitchOn() {
        return switchOn;
    }

    public Object getValue() {
        return value;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return " [FeatureItem id = " + feature + ", isEnable = " + switchOn + ", value = " + value + "]";
    }
}
