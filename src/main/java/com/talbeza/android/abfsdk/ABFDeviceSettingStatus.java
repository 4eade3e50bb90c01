/*
 * Tracks which device settings are reported through a set of enum flags that callers add, remove
 * and test one at a time.
 */
package com.talbeza.android.abfsdk;

import java.util.EnumSet;

public class ABFDeviceSettingStatus {
    public enum ABFDeviceSettingStatusFlags {
        ABF_DEVICE_SETTING_STATUS_FLAG_ALL_ON,
        ABF_DEVICE_SETTING_STATUS_FLAG_BLUETOOTH_OFF,
        ABF_DEVICE_SETTING_STATUS_FLAG_LOCATION_OFF
    }
    /**
     * Per instance, so each status object keeps its own set of flags.
     */
    public EnumSet<ABFDeviceSettingStatusFlags> flags;

    /**
     * Instances must come from create(), because the constructor leaves flags null. addFlag,
     * removeFlag and contains on a directly constructed object throw NullPointerException.
     */
    public static ABFDeviceSettingStatus create() {
        ABFDeviceSettingStatus st = new ABFDeviceSettingStatus();
        st.flags = EnumSet.noneOf(ABFDeviceSettingStatusFlags.class);
        return st;
    }

    public void addFlag(ABFDeviceSettingStatusFlags settingFlag) {
        flags.add(settingFlag);
    }

    public void removeFlag(ABFDeviceSettingStatusFlags settingFlag) {
        flags.remove(settingFlag);
    }

    public boolean contains(ABFDeviceSettingStatusFlags settingFlag) {
        return flags.contains(settingFlag);
    }
}
