/*
 * Wraps the account-creation reply as a Session built from the JSON object; a null object leaves
 * the session null until setSession supplies one.
 */
package com.oblera.model.response;

import com.oblera.model.Session;

import org.json.JSONObject;

public class CreateAccountResponse extends Response {

    private Session session;

    public CreateAccountResponse(JSONObject jsonObj) {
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
