package com.oblera.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One company-specific preference of the signed-in user (User.CompanyPreferences): a name and its
 * value.
 */
public class CompanyPreference implements Serializable {

    private String Name;
    private String Value;

    public CompanyPreference(JSONObject jsonObj) {
        if (jsonObj != null) {
            Name = jsonObj.optString("Name");
            Value = jsonObj.optString("Value");
        }
    }

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
