/*
 * Parses a JSON array of whitelist contacts into WhiteListDC objects, keeping array order.
 */
package com.oblera.model.response;

import com.oblera.model.WhiteListDC;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactWhiteListResponse extends Response {

    private ArrayList<WhiteListDC> whiteList;

    public ContactWhiteListResponse(JSONArray jsonArray) {
        if (jsonArray != null) {
            whiteList = new ArrayList<>();
            // A non-object element is logged and skipped rather than aborting the loop, so three
            // elements with one bad give two entries. Null input leaves the list null.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    whiteList.add(new WhiteListDC(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<WhiteListDC> getWhiteList() {
        return whiteList;
    }
}
