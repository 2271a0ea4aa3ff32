/*
 * Parcelable holder of six string fields that Gson fills from JSON keys named in @SerializedName.
 * The parcel constructor reads the fields in the same order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor. The getters and setters use camelCase names over
 * snake_case fields.
 */
package com.elvatec.chatfind.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BusinessInformation implements Parcelable {
    /**
     * The JSON key "_id" maps to this field, and getId/setId expose it.
     */
    @SerializedName("_id")
    String _id;
    @SerializedName("workplace_id")
    String workplace_id;
    @SerializedName("person_id")
    String person_id;
    /**
     * Kept as a String, not a boolean, so any checks compare text.
     */
    @SerializedName("hidden")
    String hidden;
    @SerializedName("title")
    String title;
    @SerializedName("type")
    String type;

    public BusinessInformation(String _id, String workplace_id, String person_id, String hidden, String title, String type) {
        this._id = _id;
        this.workplace_id = workplace_id;
        this.person_id = person_id;
        this.hidden = hidden;
        this.title = title;
        this.type = type;
    }

    /**
     * Leaves every field null.
     */
    public BusinessInformation() {
    }

    /**
     * Reads in the exact order writeToParcel writes: _id, workplace_id, person_id, hidden, title,
     * type. Reordering either side shifts the values into the wrong fields.
     */
    public BusinessInformation(Parcel in) {
        _id = in.readString();
        workplace_id = in.readString();
        person_id = in.readString();
        hidden = in.readString();
        title = in.readString();
        type = in.readString();
    }

    /**
     * Declared with the raw Creator type. Each parcel read goes through the Parcel constructor
     * above.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BusinessInformation createFromParcel(Parcel in) {
            return new BusinessInformation(in);
        }

        @Override
        public BusinessInformation[] newArray(int size) {
            return new BusinessInformation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeString(_id);
        dest.writeString(workplace_id);
        dest.writeString(person_id);
        dest.writeString(hidden);
        dest.writeString(title);
        dest.writeString(type);
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getWorkplaceId() {
        return workplace_id;
    }

    public void setWorkplaceId(String workplace_id) {
        this.workplace_id = workplace_id;
    }

    public String getPersonId() {
        return person_id;
    }

    public void setPersonId(String person_id) {
        this.person_id = person_id;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
