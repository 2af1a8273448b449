/*
 * Maps each FeatureType to the title string and icon drawable resources used for its row. The
 * twelve entries are built once in the static block, and the private constructor means only those
 * instances exist; forType hands out the same shared instance on every call.
 */
package com.yf.smart.weloopx.module.device.adapter;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.feature.FeatureType;

import java.util.HashMap;
import java.util.Map;

public final class FeatureOption {

    private static String tag = "FeatureResources";

    public final int titleRes;
    /**
     * Not final, so changing it on an instance from forType changes the icon for every later
     * caller of that type.
     */
    public int iconRes;

    private static final Map<FeatureType, FeatureOption> optionMap;

    static {
        optionMap = new HashMap<FeatureType, FeatureOption>();
        optionMap.put(FeatureType.incomingCallIdentify, new FeatureOption(R.string.incoming_call_firewall, R.drawable.option_firewall));
        optionMap.put(FeatureType.scheduleRemind, new FeatureOption(R.string.reminders, R.drawable.option_reminder));
        optionMap.put(FeatureType.messagePush, new FeatureOption(R.string.message_filter, R.drawable.option_message));
        optionMap.put(FeatureType.antiDisturb, new FeatureOption(R.string.night_anti_disturb, R.drawable.option_disturb));
        optionMap.put(FeatureType.alarm, new FeatureOption(R.string.alarm, R.drawable.option_alarm));
        optionMap.put(FeatureType.firmwareUpgrade, new FeatureOption(R.string.option_upgrade, R.drawable.option_update));
        optionMap.put(FeatureType.myCard, new FeatureOption(R.string.my_vcard, R.drawable.option_vcard));
        optionMap.put(FeatureType.camera, new FeatureOption(R.string.option_camera, R.drawable.option_camera));
        optionMap.put(FeatureType.watchface, new FeatureOption(R.string.option_watchface, R.drawable.option_watchface));
        optionMap.put(FeatureType.basicSettings, new FeatureOption(R.string.base_settings, R.drawable.option_setting));
        optionMap.put(FeatureType.diagnosis, new FeatureOption(R.string.problem_diagnosis, R.drawable.option_problem));
        optionMap.put(FeatureType.moreProduct, new FeatureOption(R.string.device_more, R.drawable.option_more_product));
    }


    private FeatureOption(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public static FeatureOption forType(FeatureType type) {
        // HashMap.get returns null for a type with no entry, and for a null type.
        return optionMap.get(type);
    }
}
