package com.elvatec.chatfind.adapters.models;

import android.view.View;
import android.widget.TextView;

import com.elvatec.chatfind.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

/**
 * Section header of a FlexibleAdapter list, showing one title. Two headers are equal when their
 * ids match, as with PostsHeaderItem.
 */
public class HeaderItem extends AbstractHeaderItem<HeaderItem.HeaderViewHolder> implements Serializable {

    private String id;
    private String title;

    /**
     * The id is fixed at construction and alone decides equality; the title can change freely.
     */
    public HeaderItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof HeaderItem) {
            HeaderItem inItem = (HeaderItem) inObject;
            // This header's id must be non-null. If only the other header's id is null, the result
            // is false.
            return this.getId().equals(inItem.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, matching equals, so a null id throws here.
        return getId().hashCode();
    }

    /**
     * FlexibleAdapter holder for recyler_header_row; the true argument marks it as a sticky header.
     */
    public static class HeaderViewHolder extends FlexibleViewHolder {

        public TextView mTitle;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);
            mTitle = (TextView) view.findViewById(R.id.title);
        }
    }
}
