/*
 * Builds the JSON body that links a device to a login: the constructor stores both ids and
 * getRequest serializes them as a two-key object.
 */
package com.oblera.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceRequest {

    private String loginId;
    private String deviceId;

    public AddDeviceRequest(String loginId, String deviceId) {
        this.loginId = loginId;
        this.deviceId = deviceId;
    }

    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("loginId", loginId);
        jsonRequest.put("deviceId", deviceId);

        return jsonRequest.toString();
    }
}
