package com.oblera.model;

import java.util.ArrayList;

/**
 * Holder for a list of device settings to discard.
 */
public class DiscardDeviceSettings {

    ArrayList<DeviceSetting> deviceSettings;

    /**
     * The argument is ignored; the field is always reset to a new empty list.
     */
    public void setDiscardDeviceSettings(ArrayList<DeviceSetting> deviceSettings) {
        this.deviceSettings = new ArrayList<DeviceSetting>();
    }

    public ArrayList<DeviceSetting> getDiscardDeviceSettings() {
        return deviceSettings;
    }
}
