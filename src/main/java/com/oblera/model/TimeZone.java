package com.oblera.model;

import org.json.JSONObject;

/**
 * One time zone of the server list. My Account shows it as Name, a space, then Description, and
 * stores its Id on the user.
 */
public class TimeZone {

    private int Id;
    private String Name;
    private String Description;

    /**
     * An empty object gives Id 0 and empty Name and Description, which My Account leaves out of its
     * list.
     */
    public TimeZone(JSONObject jsonObj) {
        if (jsonObj != null) {
            Id = jsonObj.optInt("Id");
            Name = jsonObj.optString("Name");
            Description = jsonObj.optString("Description");
        }
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }
}
