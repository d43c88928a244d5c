/*
 * Parses a JSON array into Entity objects in array order, the list form of EntityResponse.
 */
package com.oblera.model.response;

import com.oblera.model.Entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EntitiesResponse extends Response {

    private ArrayList<Entity> entities;

    public EntitiesResponse(JSONArray jsonArr) {
        if (jsonArr != null) {
            entities = new ArrayList<Entity>();

            // A malformed element is logged and omitted; null input leaves entities null rather
            // than empty.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    entities.add(new Entity(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<Entity> getEntities() {
        return entities;
    }
}
