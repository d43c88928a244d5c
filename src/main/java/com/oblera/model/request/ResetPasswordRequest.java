/*
 * Builds the password-reset JSON body from the login, a fixed application name and an application
 * path that is chosen from the web service base URL when the object is constructed.
 */
package com.oblera.model.request;

import com.oblera.networking.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest {

    private final String APPLICATION = "WeGo";
    private String Login;
    /**
     * Starts empty and stays empty when the base URL matches none of the known services.
     */
    private String ApplicationPath = "";

    public ResetPasswordRequest(String login) {
        Login = login;

        setApplicationPath();
    }

    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("Login", Login);
        jsonRequest.put("Application", APPLICATION);
        jsonRequest.put("ApplicationPath", ApplicationPath);

        return jsonRequest.toString();
    }

    /**
     * Compares the base URL case-insensitively against three known service URLs and sets the
     * matching path; calling it again recomputes the path from the current base URL.
     */
    public void setApplicationPath() {

        if (WebService.getBaseUrl().equalsIgnoreCase("https://int.tracker.example/ObleRaServices")) {
            ApplicationPath = "https://portal.tracker.example/PersonalTracker/home/index/WeGo";
        } else if (WebService.getBaseUrl().equalsIgnoreCase("https://int.tracker.example/ObleRaServices_UAT")) {
            ApplicationPath = "https://int.tracker.example/PersonalTracker_UAT/home/index/WeGo";
        } else if (WebService.getBaseUrl().equalsIgnoreCase("https://portal.tracker.example/ObleRaServices")) {
            ApplicationPath = "https://portal.tracker.example/PersonalTracker/home/index/WeGo";
        }
    }

}
