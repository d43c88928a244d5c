/*
 * Carries a user's profile fields, and getRequest writes them into one JSON object whose keys
 * match the field names, with the time zone sent as a number.
 */
package com.oblera.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest {

    private String Id;
    private String FirstName;
    private String LastName;
    private String Email;
    private String CellPhone;
    private String CarrierId;
    /**
     * As a primitive int, the time zone id is always sent, while any null string field is left out
     * of the JSON.
     */
    private int TimeZoneId;

    public UpdateUserRequest(String Id, String FirstName, String LastName, String Email,
                             String CellPhone, String CarrierId, int TimeZoneId) {
        this.Id = Id;
        this.FirstName = FirstName;
        this.LastName = LastName;
        this.Email = Email;
        this.CellPhone = CellPhone;
        this.CarrierId = CarrierId;
        this.TimeZoneId = TimeZoneId;
    }

    public String getRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("Id", Id);
        jsonRequest.put("FirstName", FirstName);
        jsonRequest.put("LastName", LastName);
        jsonRequest.put("Email", Email);
        jsonRequest.put("CellPhone", CellPhone);
        jsonRequest.put("CarrierId", CarrierId);
        jsonRequest.put("TimeZoneId", TimeZoneId);

        return jsonRequest.toString();
    }
}
