package com.oblera.model;

import org.json.JSONObject;

/**
 * One permission of the signed-in user (User.Permissions), known by its name.
 */
public class Permission {

    private String Name;

    public Permission(JSONObject jsonObj) {
        if (jsonObj != null) {
            Name = jsonObj.optString("Name");
        }
    }

    public String getName() {
        return Name;
    }
}
