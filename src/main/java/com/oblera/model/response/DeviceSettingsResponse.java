/*
 * Converts a JSON array of device settings into DeviceSetting objects, the same type that
 * DeviceSettingsRequest serializes.
 */
package com.oblera.model.response;

import com.oblera.model.DeviceSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceSettingsResponse extends Response {

    private ArrayList<DeviceSetting> deviceSettings;

    public DeviceSettingsResponse(JSONArray jsonArray) {
        if (jsonArray != null) {
            deviceSettings = new ArrayList<DeviceSetting>();

            if (jsonArray != null) {
                // Elements that are not JSON objects are printed and skipped, so the list may be
                // shorter than the array; a null array leaves the list null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        deviceSettings.add(new DeviceSetting(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public ArrayList<DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }
}
