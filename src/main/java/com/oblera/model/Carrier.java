package com.oblera.model;

import org.json.JSONObject;

/**
 * One phone carrier of the server list. The id is kept as text, like User.CarrierId; it holds a
 * number for every server entry.
 */
public class Carrier {

    private String Id;
    private String Name;

    /**
     * An empty object gives an empty Id, which My Account leaves out of its list.
     */
    public Carrier(JSONObject jsonObj) {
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
