/*
 * Reads the type and name of a role from its server JSON object, and can be Java-serialized.
 */
package com.oblera.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One role assigned to the signed-in user (User.Roles).
 */
public class Role implements Serializable {

    private String RoleType;
    private String RoleName;

    public Role(JSONObject jsonObj) {
        // A null object leaves both fields null, while a missing key gives "" through optString.
        if (jsonObj != null) {
            RoleType = jsonObj.optString("RoleType");
            RoleName = jsonObj.optString("RoleName");
        }
    }

    public String getRoleType() {
        return RoleType;
    }

    public String getRoleName() {
        return RoleName;
    }
}
