/*
 * Parses a JSON array of schedules into DeviceSchedule objects, the same type that
 * DeviceScheduleRequest serializes.
 */
package com.oblera.model.response;

import com.oblera.model.DeviceSchedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceScheduleResponse extends Response {

    private ArrayList<DeviceSchedule> deviceSchedule;

    public DeviceScheduleResponse(JSONArray jsonArray) {
        if (jsonArray != null) {
            deviceSchedule = new ArrayList<DeviceSchedule>();

            // An element that throws JSONException is printed and left out, so an array of four
            // with one non-object yields three schedules. A null array leaves the list null.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    deviceSchedule.add(new DeviceSchedule(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<DeviceSchedule> getDeviceSchedule() {
        return deviceSchedule;
    }

}
