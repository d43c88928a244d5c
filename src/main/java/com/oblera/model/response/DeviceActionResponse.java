/*
 * Builds the list of device actions from a JSON array, one DeviceAction per element in array
 * order.
 */
package com.oblera.model.response;

import com.oblera.model.DeviceAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceActionResponse extends Response {

    private ArrayList<DeviceAction> requests;

    public DeviceActionResponse(JSONArray jsonArr) {
        if (jsonArr != null) {
            requests = new ArrayList<DeviceAction>();

            // Bad elements are skipped after their stack trace is printed; a null array leaves
            // requests null, so callers must check before iterating.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    requests.add(new DeviceAction(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<DeviceAction> getRequests() {
        return requests;
    }
}
