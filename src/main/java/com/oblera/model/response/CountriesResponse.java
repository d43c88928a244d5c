/*
 * Reads a JSON array of country records into Country objects, which are returned through
 * getCountries.
 */
package com.oblera.model.response;

import com.oblera.model.Country;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CountriesResponse extends Response {

    private ArrayList<com.oblera.model.Country> countries;

    public CountriesResponse(JSONArray jsonArr) {
        if (jsonArr != null) {
            countries = new ArrayList<Country>();

            // Elements that fail to parse as objects are printed and dropped; a null array gives a
            // null list, while an empty one gives an empty list.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    countries.add(new Country(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

}
