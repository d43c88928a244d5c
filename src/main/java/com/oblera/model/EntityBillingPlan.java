/*
 * Holds a billing plan's name, its type id and type name, and an entity id. It is built from a
 * JSON object or restored from a Parcel, so it can pass between Android components. The Parcel
 * constructor goes through the setters and reads the two strings and two ints in the same order
 * writeToParcel writes them.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityBillingPlan implements Parcelable {
    private String Name;
    private int BillingPlanTypeId;
    private int EntityId;
    private String BillingPlanTypeName;

    /**
     * Reads the name, type id, entity id and then type name, matching the order in writeToParcel;
     * changing one side alone would shift every later value into the wrong field.
     */
    public EntityBillingPlan(Parcel parcel) {
        setName(parcel.readString());
        setBillingPlanTypeId(parcel.readInt());
        setEntityId(parcel.readInt());
        setBillingPlanTypeName(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Name);
        parcel.writeInt(BillingPlanTypeId);
        parcel.writeInt(EntityId);
        parcel.writeString(BillingPlanTypeName);
    }

    public static final Parcelable.Creator<EntityBillingPlan> CREATOR = new Parcelable.Creator<EntityBillingPlan>() {
        public EntityBillingPlan createFromParcel(Parcel in) {
            return new EntityBillingPlan(in);
        }

        public EntityBillingPlan[] newArray(int size) {
            return new EntityBillingPlan[size];
        }
    };

    /**
     * A null object leaves both strings null and both ids at 0. Missing string keys give empty
     * strings, and optInt gives 0 for a missing or non-numeric id, so 0 cannot tell an absent id
     * apart from a real zero.
     */
    public EntityBillingPlan(JSONObject jsonObj) {
        if (jsonObj != null) {
            Name = jsonObj.optString("Name");
            BillingPlanTypeId = jsonObj.optInt("BillingPlanTypeId");
            EntityId = jsonObj.optInt("EntityId");
            BillingPlanTypeName = jsonObj.optString("BillingPlanTypeName");
        }
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getBillingPlanTypeId() {
        return BillingPlanTypeId;
    }

    public void setBillingPlanTypeId(int billingPlanTypeId) {
        BillingPlanTypeId = billingPlanTypeId;
    }

    public int getEntityId() {
        return EntityId;
    }

    public void setEntityId(int entityId) {
        EntityId = entityId;
    }

    public String getBillingPlanTypeName() {
        return BillingPlanTypeName;
    }

    public void setBillingPlanTypeName(String billingPlanTypeName) {
        BillingPlanTypeName = billingPlanTypeName;
    }

}
