package com.oblera.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One preference of the signed-in user (User.Preferences): a name and its value.
 */
public class UserPreference implements Serializable {

    private String Name;
    private String Value;

    public UserPreference(JSONObject jsonObj) {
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
