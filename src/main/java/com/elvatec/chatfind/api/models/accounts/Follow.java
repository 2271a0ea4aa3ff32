/*
 * Represents one follow relation, the following user and the followed account with their names,
 * avatars, types, tags and locations, which Gson maps by its SerializedName keys. The same object
 * doubles as a FlexibleAdapter list item: it extends AbstractFlexibleItem and implements
 * ISectionable, so a HeaderItem can be stored in it to group it under a section. equals treats two
 * follows as the same when both ids match ignoring case. PeopleViewHolder and WorkplacesViewHolder
 * look up the row views of two list layouts once, at construction.
 */
package com.elvatec.chatfind.api.models.accounts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

public class Follow  extends AbstractFlexibleItem<FlexibleViewHolder> implements ISectionable<FlexibleViewHolder, HeaderItem>, Serializable {

    /**
     * Primitive long, so a JSON object without this key leaves it 0.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;

    @SerializedName("followedaccountavatar")
    private String followedaccountavatar;

    @SerializedName("followedaccountid")
    private String followedaccountid;

    /**
     * Uses the app's own posts.LatLng type, not the Google Maps one used by Audit and Endorse.
     */
    @SerializedName("followedaccountlocations")
    private LatLng [] followedaccountlocations;

    @SerializedName("followedaccountname")
    private String followedaccountname;

    @SerializedName("followedaccounttags")
    String [] followedaccounttags;

    @SerializedName("followedaccounttype")
    private String followedaccounttype;

    @SerializedName("documentId")
    private String documentId;

    @SerializedName("location")
    private LatLng location;

    @SerializedName("useraccountavatar")
    private String useraccountavatar;

    @SerializedName("useraccountname")
    private String useraccountname;

    @SerializedName("useraccounttags")
    String [] useraccounttags;

    /**
     * Typed as AccountType, while followedaccounttype is a plain String.
     */
    @SerializedName("useraccounttype")
    private AccountType useraccounttype;

    @SerializedName("userid")
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseraccountname() {
        return useraccountname;
    }

    public void setUseraccountname(String useraccountname) {
        this.useraccountname = useraccountname;
    }

    public AccountType getUseraccounttype() {
        return useraccounttype;
    }

    public void setUseraccounttype(AccountType useraccounttype) {
        this.useraccounttype = useraccounttype;
    }

    public String getUseraccountavatar() {
        return useraccountavatar;
    }

    public void setUseraccountavatar(String useraccountavatar) {
        this.useraccountavatar = useraccountavatar;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getFollowedaccountid() {
        return followedaccountid;
    }

    public void setFollowedaccountid(String followedaccountid) {
        this.followedaccountid = followedaccountid;
    }

    public String getFollowedaccounttype() {
        return followedaccounttype;
    }

    public void setFollowedaccounttype(String followedaccounttype) {
        this.followedaccounttype = followedaccounttype;
    }

    public String getFollowedaccountname() {
        return followedaccountname;
    }

    public void setFollowedaccountname(String followedaccountname) {
        this.followedaccountname = followedaccountname;
    }

    public String getFollowedaccountavatar() {
        return followedaccountavatar;
    }

    public void setFollowedaccountavatar(String followedaccountavatar) {
        this.followedaccountavatar = followedaccountavatar;
    }


    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Sets documentId, the value getDocumentId returns.
     */
    public void setId(String documentId) {
        this.documentId = documentId;
    }

    public String[] getUseraccounttags() {
        return useraccounttags;
    }

    public void setUseraccounttags(String[] useraccounttags) {
        this.useraccounttags = useraccounttags;
    }

    public String[] getFollowedaccounttags() {
        return followedaccounttags;
    }

    public void setFollowedaccounttags(String[] followedaccounttags) {
        this.followedaccounttags = followedaccounttags;
    }

    public LatLng[] getFollowedaccountlocations() {
        return followedaccountlocations;
    }

    public void setFollowedaccountlocations(LatLng[] followedaccountlocations) {
        this.followedaccountlocations = followedaccountlocations;
    }

    @Override
    public String toString() {
        // header is not transient, so the Gson output includes it whenever a section header is
        // set, alongside the SerializedName keys.
        Gson g = new Gson();
        return g.toJson(this).toString() ;
    }

    // Two follows are equal when they link the same user to the same followed account.
    @Override
    public boolean equals(Object o) {
        // Returns false when either object's userid or followedaccountid is null.
        if (o instanceof Follow) {
            // Both ids compare with equalsIgnoreCase, so userid "Abc" with followedaccountid "X1"
            // equals userid "abc" with "x1".
            Follow inComming = (Follow) o;
            return (this.userid != null && this.userid.equalsIgnoreCase(inComming.userid) && this.followedaccountid != null && this.followedaccountid.equalsIgnoreCase(inComming.followedaccountid));
        }
        return false;
    }

    /**
     * Section this item is grouped under; it has no SerializedName, so Gson reads and writes it
     * under the key header.
     */
    HeaderItem header;

    @Override
    public HeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }


    public static class  PeopleViewHolder extends FlexibleViewHolder {

        public ImageView profileImageView;
        public TextView name;
        public ImageView messageIcon;
        public HorizontalListView tagsList;

        public PeopleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // Each cast throws ClassCastException here, at construction, if the view under that id
            // has another type; an id missing from the layout leaves the field null instead.
            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            name = (TextView)view.findViewById(R.id.name);
            messageIcon = (ImageView)view.findViewById(R.id.message_icon);
            // The layout's tags_list view must be a HorizontalListView or a subclass for this cast
            // to succeed.
            tagsList = (HorizontalListView) view.findViewById(R.id.tags_list);
        }



    }

    public static class  WorkplacesViewHolder extends FlexibleViewHolder {

        public ImageView profileImageView;
        public TextView workplace_name;
        public TextView workplace_direction;

        public WorkplacesViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // Caches the three workplace row views once so binding code can set them without
            // searching the view tree again.
            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            workplace_name = (TextView)view.findViewById(R.id.workplace_name);
            workplace_direction = (TextView)view.findViewById(R.id.workplace_direction);
        }



    }


}
