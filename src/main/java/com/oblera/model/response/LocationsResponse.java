/*
 * Turns a JSON array of location points into Location objects, read through getLocaiton like the
 * single-object LocationResponse.
 */
package com.oblera.model.response;

import com.oblera.model.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationsResponse extends Response {

    private ArrayList<Location> locations;

    public LocationsResponse(JSONArray jsonArr) {
        if (jsonArr != null) {
            locations = new ArrayList<Location>();

            // Non-object elements are printed and skipped; a null array leaves the list null, and
            // an empty array gives an empty one.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    locations.add(new Location(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<Location> getLocaiton() {
        return locations;
    }
}
