/*
 * Reads a state's id and name from its server JSON object and keeps both as text.
 */
package com.oblera.model;

import org.json.JSONObject;

/**
 * One state or province of a Country.
 */
public class State {

    private String Id;
    private String Name;

    public State(JSONObject jsonObj) {
        // Null input leaves both null, unlike the "" that missing keys give.
        if (jsonObj != null) {
            Id = jsonObj.optString("Id");
            Name = jsonObj.optString("Name");
        }
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
