/*
 * One search result, tagged by entityType, that also serves as a section item in a FlexibleAdapter
 * list under a HeaderItem. It carries contact, image, tag, location and workplace fields. It can
 * be passed between Android components as a Parcelable and is equal to another result when the _id
 * values match. Two static view holders look up the views for people rows and workplace rows. The
 * Parcel constructor must read values in the order writeToParcel writes them; ghost, distance and
 * header are not parcelled, so a rebuilt copy has null, 0 and null there.
 */
package com.elvatec.chatfind.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

public class SearchPeopleBusinesses extends AbstractFlexibleItem<FlexibleViewHolder> implements Parcelable, ISectionable<FlexibleViewHolder, HeaderItem> {


    /**
     * The only field equals compares, and it must be non-null on the object equals is called on.
     */
    String _id;
    String entityType;
    String profile_img;
    String name;
    String email;
    String number;
    /**
     * Written with writeStringArray and read back with createStringArray, so a null array comes
     * back as null.
     */
    String[] tags;
    String category;
    String cover_img;
    String address;
    String country;
    String latitude;
    /**
     * Latitude and longitude are kept as strings; nothing here parses them.
     */
    String longitude;
    String website;
    String direction;
    String first_name;
    String last_name;
    /**
     * Not written to the Parcel, so an instance rebuilt from a Parcel has 0 here.
     */
    int distance;
    /**
     * Also left out of the Parcel; it is null after unparcelling.
     */
    String ghost;
    String workplace_position;
    String workplace_name;
    String city_name;
    String country_name;
    /**
     * Section this item is grouped under. It is only held in memory and is lost when the object is
     * parcelled.
     */
    HeaderItem header;


    /**
     * Leaves every field at its default so that setters or a deserializer can fill it.
     */
    public SearchPeopleBusinesses() {

    }

    /**
     * Sets 20 fields and leaves direction, distance, ghost and header at their defaults. The
     * parameter order differs from the field order: entityType comes before _id, and
     * workplace_name before workplace_position.
     */
    public SearchPeopleBusinesses(String entityType, String _id, String profile_img, String name, String email, String number, String[] tags, String category, String cover_img, String address, String country, String latitude, String longitude, String website, String first_name, String last_name, String workplace_name, String workplace_position, String city_name, String country_name) {
        this.entityType = entityType;
        this._id = _id;
        this.profile_img = profile_img;
        this.name = name;
        this.email = email;
        this.number = number;
        this.tags = tags;
        this.category = category;
        this.cover_img = cover_img;
        this.address = address;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.website = website;
        this.first_name = first_name;
        this.last_name = last_name;
        this.workplace_name = workplace_name;
        this.workplace_position = workplace_position;
        this.city_name = city_name;
        this.country_name = country_name;
    }

    /**
     * Only _id decides equality; every other field is ignored. Any object that is not a
     * SearchPeopleBusinesses, null included, gives false.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof SearchPeopleBusinesses) {
            SearchPeopleBusinesses location = (SearchPeopleBusinesses) inObject;
            return this._id.equals(location._id);
        }
        return false;
    }

    public String getGhost() {
        return ghost;
    }

    public void setGhost(String ghost) {
        this.ghost = ghost;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getId() {
        return _id;
    }

    public String getProfileImg() {
        return profile_img;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber() {
        return number;
    }

    public String[] getTags() {
        return tags;
    }

    public String getCategory() {
        return category;
    }

    public String getCoverImg() {
        return cover_img;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the country field, which is separate from country_name returned by getCountry_name.
     */
    public String getBusinessCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setProfileImg(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoverImg(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusinessCountry(String country) {
        this.country = country;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDirection() {
        return direction;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getWorkplace_position() {
        return workplace_position;
    }

    public void setWorkplace_position(String workplace_position) {
        this.workplace_position = workplace_position;
    }

    public String getWorkplace_name() {
        return workplace_name;
    }

    public void setWorkplace_name(String workplace_name) {
        this.workplace_name = workplace_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    /**
     * Part of ISectionable, paired with setHeader; the value is whatever was last set and defaults
     * to null.
     */
    @Override
    public HeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * This order is the wire format. The Parcel constructor reads the same 21 values in the same
     * sequence, so adding or moving a field means changing both places. direction is written even
     * though the 20-argument constructor never sets it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityType);
        dest.writeString(_id);
        dest.writeString(profile_img);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(number);
        dest.writeStringArray(tags);
        dest.writeString(category);
        dest.writeString(cover_img);
        dest.writeString(address);
        dest.writeString(country);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(website);
        dest.writeString(direction);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(workplace_name);
        dest.writeString(workplace_position);
        dest.writeString(city_name);
        dest.writeString(country_name);
    }

    /**
     * Android finds this static field by name to rebuild instances; each call goes through the
     * Parcel constructor below.
     */
    public static final Creator CREATOR = new Creator() {
        public SearchPeopleBusinesses createFromParcel(Parcel in) {
            return new SearchPeopleBusinesses(in);
        }

        // Allocates an array of nulls of the requested size for Parcel array reads.
        public SearchPeopleBusinesses[] newArray(int size) {
            return new SearchPeopleBusinesses[size];
        }
    };


    /**
     * Each read must match the write at the same position in writeToParcel. If one read is moved,
     * every later field takes the wrong value.
     */
    public SearchPeopleBusinesses(Parcel in) {
        entityType = in.readString();
        _id = in.readString();
        profile_img = in.readString();
        name = in.readString();
        email = in.readString();
        number = in.readString();
        // Returns null when writeToParcel wrote a null tags array.
        tags = in.createStringArray();
        category = in.readString();
        cover_img = in.readString();
        address = in.readString();
        country = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        website = in.readString();
        direction = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        workplace_name = in.readString();
        workplace_position = in.readString();
        city_name = in.readString();
        country_name = in.readString();
    }

    /**
     * Finds the person row's avatar, name, message icon and horizontal tag list by id once, when
     * the holder is created. An id missing from the layout leaves that field null.
     */
    public static class PeopleViewHolder extends FlexibleViewHolder {
        public ImageView profileImageView;
        public TextView name;
        public ImageView messageIcon;
        public HorizontalListView tagsList;

        public PeopleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            this.name = (TextView) view.findViewById(R.id.name);
            this.messageIcon = (ImageView) view.findViewById(R.id.message_icon);
            this.tagsList = (HorizontalListView) view.findViewById(R.id.tags_list);
        }
    }

    /**
     * Finds the workplace row's avatar, name and direction views by id once, when the holder is
     * created; an id missing from the layout leaves that field null.
     */
    public static class WorkplacesViewHolder extends FlexibleViewHolder {
        public ImageView profileImageView;
        public TextView workplace_name;
        public TextView workplace_direction;

        public WorkplacesViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            this.workplace_name = (TextView) view.findViewById(R.id.workplace_name);
            this.workplace_direction = (TextView) view.findViewById(R.id.workplace_direction);
        }
    }
}
