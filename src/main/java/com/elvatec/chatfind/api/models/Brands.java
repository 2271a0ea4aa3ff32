package com.elvatec.chatfind.api.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

/**
 * One brand, both as a Gson model (field names are the JSON keys, as in Workplace) and as an item of
 * a FlexibleAdapter list grouped under a HeaderItem section. workplacesCount is the number of the
 * brand's verified places, as text.
 */
public class Brands extends AbstractFlexibleItem<Brands.BrandsViewHolder> implements ISectionable<Brands.BrandsViewHolder, HeaderItem>, Serializable {

    String name;
    String logo;
    String workplacesCount;

    /**
     * Set by the adapter for sectioning; transient, so it is neither sent nor read as JSON.
     */
    transient HeaderItem header;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getWorkplacesCount() {
        return workplacesCount;
    }

    /**
     * The header is null until the adapter assigns a section.
     */
    @Override
    public HeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.header = header;
    }

    // Two brands are equal when they have the same name.
    @Override
    public boolean equals(Object o) {
        if (o instanceof Brands) {
            Brands other = (Brands) o;
            // Names are compared null-safely, so two brands without a name are equal.
            return name == null ? other.name == null : name.equals(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, matching equals. A null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Holds the views of one brands_list_row.
     */
    public static class BrandsViewHolder extends FlexibleViewHolder {

        public ImageView profileImageView;
        public TextView workplace_name;
        public TextView workplacesCount;

        /**
         * workplace_name shows the brand's name, and workplacesCount shows its text count.
         */
        public BrandsViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            workplace_name = (TextView) view.findViewById(R.id.workplace_name);
            workplacesCount = (TextView) view.findViewById(R.id.workplaces_count);
        }
    }
}
