/*
 * Converts a list of device schedules into a JSON array, nesting each schedule's days of week and
 * time ranges. getScheduleRequest walks the list once. For each schedule it builds a days array,
 * then a ranges array of start-minute and duration pairs, and then adds the flat fields around
 * them. Output order follows the input list.
 */
package com.oblera.model.request;

import com.oblera.model.DeviceSchedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduleRequest {

    ArrayList<DeviceSchedule> deviceSchedule;

    public DeviceScheduleRequest(ArrayList<DeviceSchedule> deviceSchedule) {

        this.deviceSchedule = deviceSchedule;
    }

    public String getScheduleRequest() throws JSONException {
        JSONArray jsonArr = new JSONArray();

        for (int i = 0; i < deviceSchedule.size(); i++) {
            JSONObject obj = new JSONObject();

            JSONArray jsonArrDays = new JSONArray();
            // Days are copied in the order their list holds them, with no sorting or
            // de-duplication.
            for (int j = 0; j < deviceSchedule.get(i).getDays().getDays().size(); j++) {
                jsonArrDays.put(deviceSchedule.get(i).getDays().getDays().get(j));
            }

            JSONArray jsonArrRanges = new JSONArray();

            for (int j = 0; j < deviceSchedule.get(i).getTimeRanges().getRanges().size(); j++) {
                JSONObject jsonRange = new JSONObject();
                // Each range element is read as a TimeRange, so a list holding another type fails
                // here with ClassCastException.
                jsonRange.put("StartMinutes", deviceSchedule.get(i).getTimeRanges().getRanges().get(j).getStartMinutes());
                jsonRange.put("Duration", deviceSchedule.get(i).getTimeRanges().getRanges().get(j).getDuration());

                jsonArrRanges.put(jsonRange);
            }

            obj.put("Type", deviceSchedule.get(i).getType());
            obj.put("IsActive", deviceSchedule.get(i).getIsActive());
            obj.put("DaysOfWeek", jsonArrDays);
            obj.put("TimeRanges", jsonArrRanges);
            obj.put("DetectionSpeed", deviceSchedule.get(i).getDetectionSpeed());
            obj.put("Removed", deviceSchedule.get(i).getRemoved());
            obj.put("Id", deviceSchedule.get(i).getId());
            // Two schedules in the list give a two-element array, each element carrying its own
            // Removed flag and Id.
            jsonArr.put(obj);
        }

        return jsonArr.toString();
    }

}
