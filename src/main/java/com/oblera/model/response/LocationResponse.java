/*
 * Parses one JSON object into a Location read through getLocaiton, and stays null when the input
 * is null.
 */
package com.oblera.model.response;

import com.oblera.model.Location;

import org.json.JSONObject;

public class LocationResponse extends Response{

    private Location location;

    public LocationResponse (JSONObject jsonObj) {
        if (jsonObj != null) {
            location = new Location(jsonObj);
        }
    }

    public Location getLocaiton() {
        return location;
    }
}
