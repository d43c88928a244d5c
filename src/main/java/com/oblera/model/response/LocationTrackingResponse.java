/*
 * Holds the LocationTracking parsed from a JSON object; getLocationTracking returns null when the
 * constructor was given null.
 */
package com.oblera.model.response;

import com.oblera.model.LocationTracking;

import org.json.JSONObject;

public class LocationTrackingResponse extends Response {

    private LocationTracking location_tracking;

    public LocationTrackingResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            location_tracking = new LocationTracking(jsonObj);
        }

    }

    public LocationTracking getLocationTracking() {
        return location_tracking;
    }

}
