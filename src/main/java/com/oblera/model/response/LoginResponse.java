/*
 * Wraps the login reply as a Session parsed from the JSON object; the session stays null for a
 * null reply, and setSession may replace it.
 */
package com.oblera.model.response;

import com.oblera.model.Session;

import org.json.JSONObject;

public class LoginResponse extends Response {

    private Session session;

    public LoginResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            session = new Session(jsonObj);
        }
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
