/*
 * Builds one Entity from a JSON object, or keeps null when the object is null.
 */
package com.oblera.model.response;

import com.oblera.model.Entity;

import org.json.JSONObject;

public class EntityResponse extends Response {

    private Entity entity;

    public EntityResponse(JSONObject jsonObj) {
        if (jsonObj != null) {
            entity = new Entity(jsonObj);
        }
    }

    public Entity getEntity() {
        return entity;
    }

}
