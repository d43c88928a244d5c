/*
 * Receives a JSON object and looks up its error key; no fields are stored.
 */
package com.oblera.model.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse  {

    public ErrorResponse(JSONObject jObj) throws JSONException {
        if (jObj.opt("error") != null) {
        }

    }
}
