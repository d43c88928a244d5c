/*
 * Holds an old and a new password, and getRequest serializes them into a two-key JSON object with
 * capitalized keys.
 */
package com.oblera.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest {

    private String oldPassword, newPassword;

    public ChangePasswordRequest(String oldPass, String newPass) {
        oldPassword = oldPass;
        newPassword = newPass;
    }

    /**
     * A null password leaves its key out entirely, because org.json's put removes the key when
     * given null.
     */
    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("OldPassword", oldPassword);
        jsonRequest.put("NewPassword", newPassword);

        return jsonRequest.toString();
    }
}
