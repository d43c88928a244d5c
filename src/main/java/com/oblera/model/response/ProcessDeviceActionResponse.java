/*
 * Parses a single DeviceAction from the reply object, unlike the list that DeviceActionResponse
 * builds; null input leaves the action null.
 */
package com.oblera.model.response;

import com.oblera.model.DeviceAction;

import org.json.JSONObject;

public class ProcessDeviceActionResponse extends Response {

    private DeviceAction action;

    public ProcessDeviceActionResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            action = new DeviceAction(jsonObj);
        }
    }

    public DeviceAction getAction() {
        return action;
    }

}
