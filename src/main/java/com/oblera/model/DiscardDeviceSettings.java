/*
 * Mutable holder for a list of DeviceSetting objects; the setter stores and the getter returns
 * that same list, uncopied.
 */
package com.oblera.model;

import java.util.ArrayList;

public class DiscardDeviceSettings {

    ArrayList<DeviceSetting> deviceSettings;

    public void setDiscardDeviceSettings(ArrayList<DeviceSetting> deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public ArrayList<DeviceSetting> getDiscardDeviceSettings() {
        return deviceSettings;
    }
}
