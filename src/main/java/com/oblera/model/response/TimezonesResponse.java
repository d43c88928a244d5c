/*
 * Reads a JSON array of time zones into this package's TimeZone model objects, keeping array
 * order.
 */
package com.oblera.model.response;

import com.oblera.model.TimeZone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TimezonesResponse extends Response {

    private ArrayList<TimeZone> timezones;

    public TimezonesResponse(JSONArray jsonArr) {


        if (jsonArr != null) {
            timezones = new ArrayList<TimeZone>();

            // A bad element is logged and skipped; given null, timezones stays null rather than
            // becoming an empty list.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    timezones.add(new TimeZone(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<TimeZone> getTimezones() {
        return timezones;
    }

}
