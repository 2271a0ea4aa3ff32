/*
 * Carries one person's search result fields as a FlexibleAdapter item, with a nested holder that
 * caches the row's views for binding. equals and hashCode use only person_id, so any list or
 * adapter that compares with equals treats two objects with the same id as the same person.
 */
package com.elvatec.chatfind.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.elvatec.chatfind.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * List item for one person found by a search, shown with people_list_row.
 */
public class PeopleInformation extends AbstractFlexibleItem<PeopleInformation.PeopleViewHolder> {

    /**
     * Key of equals and hashCode; the other fields take no part in them.
     */
    String person_id;
    String profileImage;
    String firstName;
    String lastName;
    String displayName;
    String[] tags;
    String position;
    String company;
    String email;
    String city;
    String country;
    String ghost;
    /**
     * Not derived in this class; whoever builds the item stores it through setDistance.
     */
    int distance; //this is computed value

    public PeopleInformation() {
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGhost() {
        return ghost;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    //items are the same when their person ids match
    @Override
    public boolean equals(Object inObject) {
        // Only another PeopleInformation can be equal; any other type, and null, gives false.
        if (inObject instanceof PeopleInformation) {
            PeopleInformation inObj = (PeopleInformation) inObject;
            // Compares ids with String.equals, so this item's person_id must be set before
            // comparing.
            return this.person_id.equals(inObj.person_id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal items hash alike; a null id hashes to 0.
        return person_id != null ? person_id.hashCode() : 0;
    }

    /**
     * Holds the views of one people_list_row.
     */
    public static class PeopleViewHolder extends FlexibleViewHolder {

        /**
         * Public so binding code outside the class can fill the views directly.
         */
        public ImageView profileImageView;
        public TextView name;
        public ImageView messageIcon;
        public HorizontalListView tagsList;

        public PeopleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            name = (TextView) view.findViewById(R.id.name);
            // The cast requires people_list_row's message_icon to be an ImageView.
            messageIcon = (ImageView) view.findViewById(R.id.message_icon);
            // The other adapters here fill this list through a SearchPeopleTagsAdapter.
            tagsList = (HorizontalListView) view.findViewById(R.id.tags_list);
        }
    }
}
