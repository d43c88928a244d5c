/*
 * Collects the details needed to open an account (login id, password, device id and cellphone),
 * and getRequest turns them into one flat JSON object with lowercase keys.
 */
package com.oblera.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountRequest {

    private String loginId;
    private String password;
    private String deviceId;
    private String cellphone;

    public CreateAccountRequest(String login, String password, String deviceId,
                                String cellphone) {
        loginId = login;
        this.password = password;
        this.deviceId = deviceId;
        this.cellphone = cellphone;
    }

    /**
     * Any argument passed as null is left out of the output rather than sent as a JSON null.
     */
    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("loginId", loginId);
        jsonRequest.put("password", password);
        jsonRequest.put("deviceId", deviceId);
        jsonRequest.put("cellphone", cellphone);

        return jsonRequest.toString();
    }
}
