/*
 * Parses notification settings from a JSON array into Notification objects, the same type that
 * NotificationRequest writes as JSON.
 */
package com.oblera.model.response;

import com.oblera.model.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationResponse extends Response {

    private ArrayList<Notification> notifications;

    public NotificationResponse(JSONArray jsonArr) {
        if (jsonArr != null) {
            notifications = new ArrayList<Notification>();

            // A non-object element is printed and dropped, so the list can come out shorter than
            // the array; null input leaves it null.
            for (int i = 0; i < jsonArr.length(); i++) {
                try {
                    notifications.add(new Notification(jsonArr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
