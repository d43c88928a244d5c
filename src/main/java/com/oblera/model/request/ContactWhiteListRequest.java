/*
 * Serializes a list of contact whitelist entries into a JSON array string, one object per entry in
 * list order, carrying each contact's id, name and phone, four call and SMS direction flags, its
 * index and a removed flag.
 */
package com.oblera.model.request;

import com.oblera.model.WhiteListDC;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactWhiteListRequest {

    /**
     * Kept by reference, so entries changed after construction are what getRequest sends.
     */
    ArrayList<WhiteListDC> whiteListArr;

    public ContactWhiteListRequest(ArrayList<WhiteListDC> whiteListArr) {
        this.whiteListArr = whiteListArr;
    }

    public String getRequest() throws JSONException {
        JSONArray whiteList = new JSONArray();

        // An empty list yields an empty JSON array; a null list throws NullPointerException here.
        for (int i = 0; i < whiteListArr.size(); i++) {
            JSONObject jsonWhiteListDC = new JSONObject();
            jsonWhiteListDC.put("Id", whiteListArr.get(i).getId());
            jsonWhiteListDC.put("Name", whiteListArr.get(i).getName());
            jsonWhiteListDC.put("Phone", whiteListArr.get(i).getPhone());
            jsonWhiteListDC.put("InboundCall", whiteListArr.get(i).isInboundCall());
            jsonWhiteListDC.put("OutboundCall", whiteListArr.get(i).isOutboundCall());
            jsonWhiteListDC.put("InboundSMS", whiteListArr.get(i).isInboundSMS());
            jsonWhiteListDC.put("OutboundSMS", whiteListArr.get(i).isOutboundSMS());
            jsonWhiteListDC.put("Index", whiteListArr.get(i).getIndex());
            jsonWhiteListDC.put("Removed", whiteListArr.get(i).isRemoved());

            whiteList.put(jsonWhiteListDC);
        }

        return whiteList.toString();
    }
}
