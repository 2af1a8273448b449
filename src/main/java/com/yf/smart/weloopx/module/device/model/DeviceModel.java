/*
 * Catalogues the supported watch models, one constant per model. Each constant bundles a model
 * code, two display names, drawable and string resource ids, and the advertised names that
 * identify it. There are two ways to look one up: fromModel matches the model code exactly, and
 * isMyPrefix (used by DeviceUtils.findModelByPrefix) matches a name against a constant's list.
 * Both scan values() in declaration order and fall back to NULL, so the order of the constants
 * decides which one wins when names overlap.
 */
package com.yf.smart.weloopx.module.device.model;

import com.yf.lib.bluetooth.device.DeviceModel2;
import com.yf.smart.weloopx.R;

import java.io.Serializable;

/**
 * 表示我们的设备型号
 */
public enum DeviceModel implements Serializable {

    /**
     * Its name list holds both the long and short forms, so a stripped advertised name of either
     * "WeLoop Now 3" or "Now3" resolves to this constant.
     */
    WELOOPNOW3("WeLoop Now 3",
            "WeLoop Now 3",
            "Neo",
            R.drawable.device_now_3,
            new String[]{"WeLoop Neo", "Neo", "WeLoop Now 3", "Now3"},
            R.string.description_now,
            R.drawable.face_now_3
    ),
    WELOOPHEY3S("WELOOPHEY3S",
            "Hey 3S",
            "Hey 3S",
            R.drawable.device_xh3s,
            new String[]{"WeLoop Hey 3S"},
            R.string.description_tommy2,
            R.drawable.face_xh3s
    ),
    WELOOPXH3("WELOOPXH3",
            "小黑3",
            "小黑3",
            R.drawable.device_xh3,
            new String[]{"WeLoop XH3"},
            R.string.description_tommy2,
            R.drawable.face_xh3
    ),
    NOW2("WeLoop Now2",
            "Now2",
            "Now2",
            R.drawable.device_now2,
            new String[]{"WeLoop Now2", "WeLoop Now2"},
            R.string.description_now,
            R.drawable.face_now2
    ),
    WN08B08("WN08B08",
            "小黑2",
            "小黑2",
            R.drawable.device_tommy2,
            new String[]{"Tommy2", "WeLoop B08"},
            R.string.description_tommy2,
            R.drawable.face_xh2
    ),
    BN01SH02("BN01SH02",
            "Now Classic",
            "Now Classic",
            R.drawable.device_nowc,
            new String[]{"BN01SH02", "NowC"},
            R.string.description_nowc,
            R.drawable.face_nowc
    ),
    WN02B01("WN02B01",
            "小黑",
            "小黑",
            R.drawable.device_tommy,
            new String[]{"WeLoop", "Tommy", "DfuTarg"},
            R.string.description_tommy,
            R.drawable.face_xh1
    ),
    BN01L02("BN01L02",
            "Now",
            "Now",
            R.drawable.device_now,
            new String[]{"BN01L02", "Now"},
            R.string.description_now,
            R.drawable.face_now
    ),
    /**
     * Passes an eighth argument, so companyNameRes becomes trumpchi instead of the weloop default;
     * MyChery does the same with text_null.
     */
    X9K("X9K",
            "Trumpchi X9K",
            "X9K",
            R.drawable.device_x9k,
            new String[]{"Trumpchi X9K", "X9K"},
            R.string.description_now,
            R.drawable.face_x9k,
            R.string.trumpchi
    ),
    MYLINK("MyLink+",
            "MyLink+",
            "MyLink+",
            R.drawable.device_now,
            new String[]{"MyLink+", "MyLink+"},
            R.string.description_now,
            R.drawable.face_now),
    /**
     * Sentinel that both lookups return when nothing matches; isMyPrefix rejects it before reading
     * its list, so its "null" entry is never matched.
     */
    NULL("NULL",
            "未知",
            "未知",
            0,
            new String[]{"null"},
            R.drawable.device_tommy,
            R.drawable.face_xh1),
    /**
     * Its model code comes from DeviceModel2.MyChery instead of a literal, so fromModel matches
     * whatever that constant reports.
     */
    MyChery(DeviceModel2.MyChery.getModel(),
            "MyChery",
            "MyChery",
            R.drawable.new_device_chery,
            new String[]{"MyChery"},
            R.string.description_now,
            R.drawable.new_face_chery, R.string.text_null);

    private String model;//模组型号
    private String displayNamePrefix;//设备名前缀
    private String fullName;//设备全名
    private int iconRes;//图标
    private int iconFaceRes;
    private String[] devicePrefixes;//用于匹配的设备名前缀
    private int descriptionRes;
    /**
     * Both constructors overwrite this initializer; the seven-argument one forwards weloop
     * explicitly.
     */
    private int companyNameRes = R.string.weloop;


    /**
     * Exact, case-sensitive match on the model code: "BN01L02" returns BN01L02, and an unknown
     * code returns NULL.
     */
    public static DeviceModel fromModel(String model) {
        for (DeviceModel m : DeviceModel.values()) {
            if (m.getModel().equals(model)) {
                return m;
            }
        }
        return NULL;
    }

    /**
     * Seven-argument form used by most constants; fullName is the second parameter and
     * displayNamePrefix the third, the reverse of the field order above.
     */
    DeviceModel(String model, String fullName, String displayNamePrefix, int iconRes, String[] devicePrefixes, int description, int iconFaceRes) {
        this(model, fullName, displayNamePrefix, iconRes, devicePrefixes, description, iconFaceRes, R.string.weloop);
    }

    DeviceModel(String model, String fullName, String displayNamePrefix, int iconRes, String[] devicePrefixes, int description, int iconFaceRes, int companyNameRes) {
        this.model = model;
        this.fullName = fullName;
        this.displayNamePrefix = displayNamePrefix;
        this.iconRes = iconRes;
        this.devicePrefixes = devicePrefixes;
        this.descriptionRes = description;
        this.iconFaceRes = iconFaceRes;
        this.companyNameRes = companyNameRes;
    }

    /**
     * Despite the name, this is whole-string equality, not startsWith: "Now" matches BN01L02 but
     * "Now 1234" matches nothing, which is why callers strip the last word first.
     */
    public boolean isMyPrefix(String pro) {
        if (this == NULL) {
            return false;
        }
        for (String devicePrefix : devicePrefixes) {
            if (devicePrefix.equals(pro)) {
                return true;
            }
        }
        return false;
    }

    public String getModel() {
        return model;
    }

    public String getDisplayNamePrefix() {
        return displayNamePrefix;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getFullName() {
        return fullName;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getIconFaceRes() {
        return iconFaceRes;
    }

    public int getCompanyNameRes() {
        return companyNameRes;
    }
}
