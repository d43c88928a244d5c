/*
 * Builds the login JSON body from a login id and a password, and always adds the fixed application
 * name held in the APPLICATION constant.
 */
package com.oblera.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {

    private final String APPLICATION = "WeGo";
    private String LoginId;
    private String Password;
    private String Application;

    public LoginRequest(String login, String password) {
        LoginId = login;
        Password = password;
        // Application is filled from the constant, so every login request sends the same value.
        Application = APPLICATION;
    }

    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("LoginId", LoginId);
        jsonRequest.put("Password", Password);
        jsonRequest.put("Application", Application);

        return jsonRequest.toString();
    }
}
