/*
 * Wraps a Eula parsed from a JSON object; a null object leaves it null, and setEula can replace it
 * afterwards.
 */
package com.oblera.model.response;

import com.oblera.model.Eula;

import org.json.JSONObject;

public class EulaResponse extends Response {

    private Eula eula;

    public EulaResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            eula = new Eula(jsonObj);
        }
    }

    public Eula getEula() {
        return eula;
    }

    public void setEula(Eula eula) {
        this.eula = eula;
    }
}
