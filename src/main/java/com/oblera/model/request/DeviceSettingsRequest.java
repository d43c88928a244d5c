/*
 * Serializes device settings into a JSON array. Each entry holds the setting's name, its selected
 * item and an Options object whose String key wraps the setting's list of option strings.
 */
package com.oblera.model.request;

import com.oblera.model.DeviceSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingsRequest {

    ArrayList<DeviceSetting> deviceSettings;

    public DeviceSettingsRequest(ArrayList<DeviceSetting> deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public String getRequest() throws JSONException {
        JSONArray jsonArrDeviceSettings = new JSONArray();

        for (int i = 0; i < deviceSettings.size(); i++) {
            JSONObject jsonOptions = new JSONObject();
            JSONArray jsonArrString = new JSONArray();

            // The option strings are copied one by one into a new array, keeping their order;
            // options a and b become an Options object of String mapped to an array of a then b.
            for (int j = 0; j < deviceSettings.get(i).getOptions().getString().size(); j++) {
                jsonArrString.put(deviceSettings.get(i).getOptions().getString().get(j));
            }
            jsonOptions.put("String", jsonArrString);

            JSONObject jsonDC = new JSONObject();

            jsonDC.put("Name", deviceSettings.get(i).getName());
            jsonDC.put("SelectedItem", deviceSettings.get(i).getSelectedItem());
            jsonDC.put("Options", jsonOptions);

            jsonArrDeviceSettings.put(jsonDC);
        }

        return jsonArrDeviceSettings.toString();
    }
}
