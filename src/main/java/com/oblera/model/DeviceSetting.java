package com.oblera.model;

import org.json.JSONObject;

/**
 * One device setting (LANGUAGE, FONTSIZE, TIMEFORMAT, ...): its name, the selected option and the
 * list of options. The keys mirror DeviceSettingsRequest.
 */
public class DeviceSetting {

    private String Name;
    private String SelectedItem;
    private DeviceSettingOptions Options;

    /**
     * An empty object gives "" for Name and SelectedItem and options whose list is null. The
     * options are read from the "String" array inside the "Options" object.
     */
    public DeviceSetting(JSONObject jsonObj) {
        if (jsonObj != null) {
            Name = jsonObj.optString("Name");
            SelectedItem = jsonObj.optString("SelectedItem");
            JSONObject jsonOptions = jsonObj.optJSONObject("Options");
            Options = new DeviceSettingOptions(jsonOptions != null ? jsonOptions.optJSONArray("String") : null);
        }
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSelectedItem() {
        return SelectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        SelectedItem = selectedItem;
    }

    public DeviceSettingOptions getOptions() {
        return Options;
    }

    public void setOptions(DeviceSettingOptions options) {
        Options = options;
    }
}
