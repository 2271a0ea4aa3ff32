/*
 * Shows a list of brands under section headers, built on FlexibleAdapter. getItemViewType gives
 * the item type for Brands objects and the header type for IHeader items, and -1 for anything
 * else. onCreateViewHolder turns each type into an inflated layout and holder, and
 * onBindViewHolder fills brand rows with a circular logo, a name and a verified-places count.
 * serverListSize is stored through its setter but not read in this class.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.models.Brands;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class BrandsAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    /**
     * Starts at -1 and changes only through setServerListSize.
     */
    protected int serverListSize = -1;
    private final LayoutInflater mInflator;
    private final Context mContext;

    public BrandsAdapter(Fragment mFragment) {
        super(new ArrayList<AbstractFlexibleItem>(), mFragment, true);
        setDisplayHeadersAtStartUp(true);
        this.mInflator = LayoutInflater.from(mFragment.getContext());
        // Used in onBindViewHolder both for Picasso loads and for reading the string resource that
        // formats the places count.
        this.mContext = mFragment.getContext();
    }

    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflator.inflate(R.layout.brands_list_row, parent, false);
            return new Brands.BrandsViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(view, this);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflator.inflate(R.layout.recyler_header_row, parent, false);
            return new HeaderItem.HeaderViewHolder(view, this);
        } else {
            // Any view type other than the three constants, including the -1 from getItemViewType,
            // stops here with a RuntimeException.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof Brands.BrandsViewHolder) {
            // The places count is 0 when getWorkplacesCount() is empty and otherwise goes through
            // Integer.parseInt, so a non-numeric value throws NumberFormatException while the row
            // binds.
            Brands brandsObj = ((Brands) getItem(position));


            // A null or empty logo falls back to the placeholder image from Constants. Every
            // "-large.jpg" in the URL is then replaced, e.g. "logo-large.jpg" becomes "logo.jpg".
            String imageUrl = !TextUtils.isEmpty(brandsObj.getLogo()) ? brandsObj.getLogo() : Constants.placeholder_biz_img;

            if (imageUrl.contains("-large.jpg")) {
                imageUrl = imageUrl.replace("-large.jpg", ".jpg");
            }
            // Exceptions from building the Picasso request are caught and dropped, so the name and
            // count below are still bound.
            try {
                Picasso.with(mContext)
                        .load(imageUrl)
                        .transform(new CircleTransform())
                        .noFade()
                        .into(((Brands.BrandsViewHolder) holder).profileImageView);
            } catch (Exception e) {
            }

            ((Brands.BrandsViewHolder) holder).workplace_name.setText(brandsObj.getName());
            ((Brands.BrandsViewHolder) holder).workplacesCount.setText(mContext.getResources().getString(R.string.all_verified_places, TextUtils.isEmpty(brandsObj.getWorkplacesCount()) ? 0 : Integer.parseInt(brandsObj.getWorkplacesCount())));
        } else if (holder instanceof HeaderItem.HeaderViewHolder) {
            HeaderItem bItem = ((HeaderItem) getItem(position));
            ((HeaderItem.HeaderViewHolder) holder).mTitle.setText(bItem.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Unlike the stores adapter, there is no loading-row check here; only the item's class
        // decides the type.
        AbstractFlexibleItem item = getItem(position);
        if (item instanceof Brands) {
            return BrandsAdapter.VIEW_TYPE_ITEM;
        } else if (item instanceof IHeader) {
            return BrandsAdapter.VIEW_TYPE_HEADER;
        }
        return -1;

    }
}
