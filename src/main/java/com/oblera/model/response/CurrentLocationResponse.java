/*
 * Parses a JSON object into a CurrentLocation exposed through getLocaiton; a null object leaves
 * that location null.
 */
package com.oblera.model.response;

import com.oblera.model.CurrentLocation;

import org.json.JSONObject;

public class CurrentLocationResponse extends Response {

    private CurrentLocation location;

    public CurrentLocationResponse(JSONObject jsonObj) {

        if (jsonObj != null) {
            location = new CurrentLocation(jsonObj);
        }
    }

    public CurrentLocation getLocaiton() {
        return location;
    }

}
