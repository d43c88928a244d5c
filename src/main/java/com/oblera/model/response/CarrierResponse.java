/*
 * Turns a JSON array of carrier records into Carrier objects, keeping array order.
 */
package com.oblera.model.response;

import com.oblera.model.Carrier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CarrierResponse extends Response {

    private ArrayList<Carrier> carriers;

    public CarrierResponse(JSONArray jsonArr) {

        if (jsonArr != null) {
            carriers = new ArrayList<Carrier>();

            // An element that is not a JSON object is logged and skipped; a null array leaves
            // carriers null, and an empty one gives an empty list.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    carriers.add(new Carrier(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<Carrier> getCarriers() {
        return carriers;
    }

}
