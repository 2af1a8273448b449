/*
 * Catalogue of known device models, each with a model string, the device-name prefixes it answers
 * to and a numeric index. Lookups by model string or by device name scan the constants in
 * declaration order, return the first match, and fall back to NULL. MyChery and MyChery1 share the
 * prefix "MyChery", so a prefix lookup always returns MyChery. Geely and ChangAn share index 153.
 */
package com.yf.lib.bluetooth.device;

import android.text.TextUtils;

public enum DeviceModel2 {

    /**
     * Fallback for no match; its prefixes are null, which isMyPrefix guards against.
     */
    NULL("NULL", null, 0),

    MYLINK("MyLink+", new String[]{"MyLink+"}, 0),

    BN01L02("BN01L02", new String[]{"BN01L02", "Now"}, 1),

    BN01SH02("BN01SH02", new String[]{"BN01SH02", "NowC"}, 2),

    WN02B01("WN02B01", new String[]{"WeLoop", "Tommy", "DfuTarg"}, 3),

    WN08B08("WN08B08", new String[]{"Tommy2", "WeLoop B08"}, 4),

    NOW2("WeLoop Now2", new String[]{"WeLoop Now2"}, 5),

    WELOOPXH3("WELOOPXH3", new String[]{"WeLoop XH3"}, 6),

    WELOOPHEY3S("WELOOPHEY3S", new String[]{"WeLoop Hey 3S"}, 7),

    COROS_T1("COROS T1", new String[]{"COROS T1"}, 8),

    COROS_PACE("COROS M1", new String[]{"COROS PACE", "COROS M1"}, 9),

    WELOOPNOW3("WeLoop Neo", new String[]{"WeLoop Neo", "Neo", "WeLoop Now 3", "Now3"}, 10),

    COROS_AERO("COROS OMNI", new String[]{"COROS OMNI", "COROS OMNI BLE"}, 11),

    COROS_LINX("COROS HELMET", new String[]{"COROS HELMET", "COROS HELMET BLE"}, 13),

    X9K("X9K", new String[]{"Trumpchi X9K", "X9K"}, 150),

    MyChery("MyChery", new String[]{"MyChery"}, 151),

    Chevrolet("Chevy iBand", new String[]{"Chevy iBand", "Chevy iBand"}, 152),

    Geely("Geely VF-11", new String[]{"Geely", "Geely VF-11"}, 153),

    ChangAn("ChangAn", new String[]{"ChangAn", "ChangAn"}, 153),

    MyChery1("MyChery1", new String[]{"MyChery"}, 154);
    ;

    private String model;

    private String[] devicePrefixes;

    /**
     * Numeric id of the model; not unique across constants.
     */
    private int index;

    /**
     * Exact, case-sensitive match on the model string; a null or unknown model gives NULL.
     */
    public static DeviceModel2 fromModel(String model) {
        for (DeviceModel2 type: DeviceModel2.values()) {
            if (type.getModel().equals(model)) {
                return type;
            }
        }
        return NULL;
    }

    public static DeviceModel2 fromDeviceName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return NULL;
        }

        String model = deviceName.trim();
        if (TextUtils.isEmpty(model)) {
            return NULL;
        }

        // match on the name without its last space-separated part
        int lastSpace = model.lastIndexOf(" ");
        // "WeLoop Now2 A1B2" becomes "WeLoop Now2" and matches NOW2. "Now" has no space, so it is
        // used whole and matches BN01L02. "WeLoop Now2" with no suffix becomes "WeLoop" and
        // matches WN02B01.
        DeviceModel2 type = fromDeviceNamePrefix(lastSpace > 0 ? model.substring(0, lastSpace) : model);

        return type;
    }

    public static DeviceModel2 fromDeviceNamePrefix(String devicePrefix) {
        for (DeviceModel2 type: DeviceModel2.values()) {
            if (type.isMyPrefix(devicePrefix)) {
                return type;
            }
        }
        return NULL;
    }


    /**
     * Despite the name, this is an exact, case-sensitive equality test against each listed prefix.
     */
    public boolean isMyPrefix(String devicePrefix) {
        if (this == NULL) {
            return false;
        }

        for (String myPrefix: devicePrefixes) {
            if (myPrefix.equals(devicePrefix)) {
                return true;
            }
        }

        return false;
    }

    DeviceModel2(String model, String[] devicePrefixes, int index) {
        this.model = model;
        this.devicePrefixes = devicePrefixes;
        this.index = index;
    }

    public String getModel() {
        return model;
    }

    public int getIndex() {
        return index;
    }
}
