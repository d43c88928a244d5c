package com.oblera.model;

import org.json.JSONObject;

/**
 * Login or create-account reply: the session id sent back as the token, and the signed-in user.
 */
public class Session {

    private String Id;
    private User User;

    /**
     * A missing "Id" yields "", and a missing "User" yields a User with every field at its default.
     */
    public Session(JSONObject jsonObj) {
        if (jsonObj != null) {
            Id = jsonObj.optString("Id");
            User = new User(jsonObj.optJSONObject("User"));
        }
    }

    public String getId() {
        return Id;
    }

    public User getUser() {
        return User;
    }
}
