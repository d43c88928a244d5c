/*
 * Serializes alert notification settings into a JSON array, one object per notification. Each
 * object gives the alert's name, type, description and type id, one value per delivery channel
 * (fax, pager, email, voice, SMS) and whether to send immediately or as a summary.
 */
package com.oblera.model.request;

import com.oblera.model.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRequest {

    ArrayList<Notification> notifications;

    public NotificationRequest(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public String getRequest() throws JSONException {
        JSONArray notif = new JSONArray();
        for (int i = 0; i < notifications.size(); i++) {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("AlertName", notifications.get(i).getAlertName()) ;
            // Key names differ from the getters here: getAlertType feeds EventAlertType and,
            // below, getSummary feeds SendSummary, so renaming either side must keep this pairing.
            jsonObj.put("EventAlertType", notifications.get(i).getAlertType());
            jsonObj.put("AlertDescription", notifications.get(i).getAlertDescription());
            jsonObj.put("AlertTypeId", notifications.get(i).getAlertTypeId());
            jsonObj.put("Fax", notifications.get(i).getFax());
            jsonObj.put("Pager", notifications.get(i).getPager());
            jsonObj.put("Email", notifications.get(i).getEmail());
            jsonObj.put("Voice", notifications.get(i).getVoice());
            jsonObj.put("SMS", notifications.get(i).getSms());
            jsonObj.put("SendImmediate", notifications.get(i).getSendImmediate());
            jsonObj.put("SendSummary", notifications.get(i).getSummary());
            notif.put(jsonObj);
        }

        return notif.toString();
    }
}
