/*
 * Model for a post-list header that shows an entity's picture, display name and account type. It
 * is keyed by a string id, which FlexibleAdapter uses through equals and hashCode to tell headers
 * apart. The item is generic over HeaderViewHolder, whose fields hold the header row's views and
 * two per-row flags. PostHeaderViewHolder repeats the same lookups for a plain RecyclerView
 * adapter. Image and name can be changed in place, while id and account type are fixed at
 * construction.
 */
package com.elvatec.chatfind.adapters.models;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

public class PostsHeaderItem extends AbstractHeaderItem<PostsHeaderItem.HeaderViewHolder> implements Serializable {

    private String id;
    private String entityProfileImage;
    private String entityDisplayName;
    private String entityAccountType;

    /**
     * No argument is checked, so a null id is stored here and only fails later in equals or
     * hashCode.
     */
    public PostsHeaderItem(String id, String entityProfileImage, String entityDisplayName, String entityAccountType) {
        this.id = id;
        this.entityProfileImage = entityProfileImage;
        this.entityDisplayName = entityDisplayName;
        this.entityAccountType = entityAccountType;
    }

    /**
     * Only image and name have setters, so an item's identity and account type never change after
     * construction.
     */
    public void setEntityProfileImage(String entityProfileImage) {
        this.entityProfileImage = entityProfileImage;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public String getEntityProfileImage() {
        return entityProfileImage;
    }

    public String getId() {
        return id;
    }

    public String getEntityAccountType() {
        return entityAccountType;
    }

    /**
     * Compares by id only. hashCode is derived from the id as well, so hashing collections agree
     * with equals. A null id in this object throws on comparison.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof PostsHeaderItem) {
            PostsHeaderItem inItem = (PostsHeaderItem) inObject;
            // A null id on the other item just yields false, since String.equals(null) returns
            // false.
            return this.getId().equals(inItem.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, and a null id throws NullPointerException here as well.
        return getId().hashCode();
    }

    /**
     * Does the same view lookups as HeaderViewHolder but extends RecyclerView.ViewHolder directly,
     * so it works without a FlexibleAdapter.
     */
    public static class PostHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView mEntityName;
        public TextView mEntityDistance;
        public ImageView mEntityImage;
        public Button follow;
        public Button following;
        public View editPost;
        public Button boostPost;
        public ImageButton postOptions;
        /**
         * Both flags start false on every new holder and nothing in this file sets them. A
         * recycled holder keeps whatever value was last written.
         */
        public boolean aux_justFollowed = false;
        public boolean aux_justUnfollowed = false;


        public PostHeaderViewHolder(View view) {
            super(view);
            mEntityName = (TextView) view.findViewById(R.id.entity_name);
            mEntityDistance = (TextView) view.findViewById(R.id.entity_distance);
            mEntityImage = (ImageView) view.findViewById(R.id.entity_image);
            follow = (Button) view.findViewById(R.id.follow);
            // The following field is bound to the view whose id is unfollow.
            following = (Button) view.findViewById(R.id.unfollow);
            editPost = view.findViewById(R.id.edit_post);
            boostPost = (Button) view.findViewById(R.id.boost_post_button);
            postOptions = (ImageButton) view.findViewById(R.id.post_options);
        }

    }


    public static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView mEntityName;
        public TextView mEntityDistance;
        public ImageView mEntityImage;
        public Button follow;
        public Button following;
        public View editPost;
        public Button boostPost;
        public ImageButton postOptions;
        public boolean aux_justFollowed = false;
        public boolean aux_justUnfollowed = false;


        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true flag marks this holder as a sticky header for FlexibleAdapter.
            super(view, adapter, true);
            mEntityName = (TextView) view.findViewById(R.id.entity_name);
            mEntityDistance = (TextView) view.findViewById(R.id.entity_distance);
            mEntityImage = (ImageView) view.findViewById(R.id.entity_image);
            follow = (Button) view.findViewById(R.id.follow);
            following = (Button) view.findViewById(R.id.unfollow);
            editPost = view.findViewById(R.id.edit_post);
            boostPost = (Button) view.findViewById(R.id.boost_post_button);
            postOptions = (ImageButton) view.findViewById(R.id.post_options);
        }

    }
}
