/*
 * One workplace as an item in a FlexibleAdapter list, grouped under a HeaderItem section and able
 * to travel through a Parcel. The fields come in through the full constructor or the setters.
 * writeToParcel and the Parcel constructor move the same fields in the same order. equals treats
 * two items as the same workplace when their ids match. WorkplaceInformationHolder caches the row
 * views that WorkplacesAdapter fills from these fields.
 */
package com.elvatec.chatfind.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class WorkplaceInformation extends AbstractFlexibleItem<WorkplaceInformation.WorkplaceInformationHolder>
        implements Parcelable, ISectionable<WorkplaceInformation.WorkplaceInformationHolder, HeaderItem> {

    String workplace_id;
    String profileImage;
    String workplace_name;
    String workplace_direction;
    String category;
    String workplace_number;
    String workplace_address;
    String workplace_country;
    String[] workplace_tags;
    double workplace_lat;
    double workplace_lng;
    String allowed_pins;
    String[] pins;
    String employees;
    String endorsed_count;

    int distance; //this is computed value

    public WorkplaceInformation(){};

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one sequence must
     * be made to the other, or later values land in the wrong fields. distance and header are not
     * carried, so a recreated item has distance 0 and no header.
     */
    public WorkplaceInformation(Parcel in) {
        workplace_id = in.readString();
        profileImage = in.readString();
        workplace_name = in.readString();
        workplace_direction = in.readString();
        workplace_tags = in.createStringArray();
        category = in.readString();
        workplace_number = in.readString();
        workplace_address = in.readString();
        workplace_country = in.readString();
        workplace_lat = in.readDouble();
        workplace_lng = in.readDouble();
        allowed_pins = in.readString();
        pins = in.createStringArray();
        employees = in.readString();
        endorsed_count = in.readString();
    }

    /**
     * Arrays go through writeStringArray and come back through createStringArray, so a null tags
     * or pins array is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workplace_id);
        dest.writeString(profileImage);
        dest.writeString(workplace_name);
        dest.writeString(workplace_direction);
        dest.writeStringArray(workplace_tags);
        dest.writeString(category);
        dest.writeString(workplace_number);
        dest.writeString(workplace_address);
        dest.writeString(workplace_country);
        dest.writeDouble(workplace_lat);
        dest.writeDouble(workplace_lng);
        dest.writeString(allowed_pins);
        dest.writeStringArray(pins);
        dest.writeString(employees);
        dest.writeString(endorsed_count);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android Parcelable mechanism finds this static CREATOR field to rebuild items and typed
     * arrays from a Parcel.
     */
    public static final Creator<WorkplaceInformation> CREATOR = new Creator<WorkplaceInformation>() {
        @Override
        public WorkplaceInformation createFromParcel(Parcel in) {
            return new WorkplaceInformation(in);
        }

        @Override
        public WorkplaceInformation[] newArray(int size) {
            return new WorkplaceInformation[size];
        }
    };

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getWorkplace_name() {
        return workplace_name;
    }

    public void setWorkplace_name(String workplace_name) {
        this.workplace_name = workplace_name;
    }

    public String getWorkplace_direction() {
        return workplace_direction;
    }

    public void setWorkplace_direction(String workplace_direction) {
        this.workplace_direction = workplace_direction;
    }

    /**
     * Never returns null; a missing tag array reads as an empty one, so callers can loop over it
     * without a null check.
     */
    public String[] getWorkplace_tags() {
        return  (workplace_tags != null) ? workplace_tags : new String[0];
    }


    public void setWorkplace_tags(String[] workplace_tags) {
        this.workplace_tags = workplace_tags;
    }

    /**
     * allowed_pins and distance are not set here; they stay null and 0 until setAllowedPins and
     * setDistance are called.
     */
    public WorkplaceInformation(String workplace_id, String profileImage, String workplace_name, String workplace_direction, String[] workplace_tags, String category, String workplace_number, String workplace_address, String workplace_country, double workplace_lat, double workplace_lng, String[] pins, String employees, String endorsed_count) {
        this.workplace_id = workplace_id;
        this.profileImage = profileImage;
        this.workplace_name = workplace_name;
        this.workplace_direction = workplace_direction;
        this.workplace_tags = workplace_tags;
        this.category = category;
        this.workplace_number = workplace_number;
        this.workplace_address = workplace_address;
        this.workplace_country = workplace_country;
        this.workplace_lat = workplace_lat;
        this.workplace_lng = workplace_lng;
        this.pins = pins;
        this.employees = employees;
        this.endorsed_count = endorsed_count;
    }

    public String getWorkplace_id() {
        return workplace_id;
    }

    public void setWorkplace_id(String workplace_id) {
        this.workplace_id = workplace_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getWorkplace_number() {
        return workplace_number;
    }

    public void setWorkplace_number(String workplace_number) {
        this.workplace_number = workplace_number;
    }

    public String getWorkplace_address() {
        return workplace_address;
    }

    public void setWorkplace_address(String workplace_address) {
        this.workplace_address = workplace_address;
    }

    public String getWorkplace_country() {
        return workplace_country;
    }

    public void setWorkplace_country(String workplace_country) {
        this.workplace_country = workplace_country;
    }

    public double getWorkplace_lat() {
        return workplace_lat;
    }

    public void setWorkplace_lat(double workplace_lat) {
        this.workplace_lat = workplace_lat;
    }

    public double getWorkplace_lng() {
        return workplace_lng;
    }

    public void setWorkplace_lng(double workplace_lng) {
        this.workplace_lng = workplace_lng;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setAllowedPins(String allowed_pins) { this.allowed_pins = allowed_pins; }

    public String[] getPins() { return pins; }

    public void setPins(String[] pins) { this.pins = pins; }

    public String getEmployees() {
        return employees;
    }

    public void setEmployees(String employees) {
        this.employees = employees;
    }

    public String getEndorsedCount() {
        return endorsed_count;
    }

    public void setEndorsedCount(String endorsed_count) { this.endorsed_count = endorsed_count; }

    //items are the same when their workplace ids match
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof WorkplaceInformation) {
            WorkplaceInformation inObj = (WorkplaceInformation) inObject;
            // Only workplace_id is compared. The receiver's id must be non-null, or this throws
            // NullPointerException. A different class, or null, gives false.
            return this.workplace_id.equals(inObj.workplace_id);
        } else {
            return false;
        }
    }

    @Override
    public HeaderItem getHeader() {
        return header;
    }

    /**
     * The section this item belongs to; it is not written to the parcel, so it has to be set again
     * after the item is restored.
     */
    HeaderItem header;

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    /**
     * Looks up the four row views of workplace_list_row once, so each bind in WorkplacesAdapter
     * only sets their content.
     */
    public static class WorkplaceInformationHolder extends FlexibleViewHolder {

        public ImageView profileImageView;
        public TextView workplace_name;
        public TextView workplace_endorsements; //not in use currently
        public TextView workplace_direction;

        public WorkplaceInformationHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
            workplace_name = (TextView) itemView.findViewById(R.id.workplace_name);
            workplace_endorsements = (TextView) itemView.findViewById(R.id.workplace_endorsements);
            workplace_direction = (TextView) itemView.findViewById(R.id.workplace_direction);
        }
    }
}
