package com.oblera.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One permission of the signed-in user (User.Permissions), known by its name.
 */
public class Permission implements Serializable {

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
