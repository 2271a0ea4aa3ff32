/*
 * Backs a list of workplace rows, section headers and a pagination loading row, built on
 * FlexibleAdapter. getItemViewType maps each position to one of three view-type constants,
 * onCreateViewHolder inflates the matching layout and holder for that constant, and
 * onBindViewHolder fills the holder by its class. A workplace image comes from its profile image
 * URL or, failing that, from a drawable found by its category. The loading row's progress bar
 * depends on serverListSize, which callers set through setServerListSize.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class BrandStoresAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    /**
     * Compared with row positions to decide whether the loading row's progress bar shows. It stays
     * -1 until setServerListSize is called, and then the test position >= -2 holds for every
     * position, so the bar stays hidden.
     */
    protected int serverListSize = -1;
    private LayoutInflater mInflater;
    private Context mContext;

    public BrandStoresAdapter(AppCompatActivity mActivity) {
        super(new ArrayList<AbstractFlexibleItem>(), mActivity);
        // Tells FlexibleAdapter to show header items from the first display, so header rows appear
        // without being toggled on later.
        setDisplayHeadersAtStartUp(true);
        this.mInflater = LayoutInflater.from(mActivity);
        // Picasso calls in onBindViewHolder use this application context, not the activity.
        this.mContext = mActivity.getApplicationContext();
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
        // viewType is one of the constants returned by getItemViewType, and each constant pairs a
        // layout with its holder class.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.brand_stores_list_row, parent, false);
            return new WorkplaceInformation.WorkplaceInformationHolder(view, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflater.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(view, this);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.recyler_header_row, parent, false);
            return new HeaderItem.HeaderViewHolder(view, this);
        } else {
            // getItemViewType returns -1 for any item that is neither a workplace nor a header,
            // and that value ends up here.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    /**
     * Branches on the holder's class, so the holder made in onCreateViewHolder decides which
     * fields are bound. For a footer, the bar is visible only at the last position of a non-empty
     * list whose position is below serverListSize - 1. Example: serverListSize 20 and 11 items,
     * footer at 10: 10 < 10 fails, the count is above 0 and 10 >= 19 fails, so the bar is VISIBLE.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Mirrors FlexibleAdapter's selection state onto the row view, so the layout can style
        // selected rows.
        holder.itemView.setActivated(isSelected(position));
        if (holder instanceof WorkplaceInformation.WorkplaceInformationHolder) {
            WorkplaceInformation workplaceInformationObj = ((WorkplaceInformation) getItem(position));
            int resId = 0;
            // The image is loaded only when the row's category has an entry in the business
            // category map; otherwise any pending load is cancelled and the image is cleared.
            if (Utils.getBusinessCategories().get(workplaceInformationObj.getCategory()) != null) {
                try {
                    // A non-empty profile image URL wins. Otherwise the category's drawable id
                    // from the map is loaded, and both paths crop the image to a circle. Any
                    // exception while building the request is caught and dropped, and the name and
                    // direction texts below are still set.
                    if (workplaceInformationObj.getProfileImage() != null && workplaceInformationObj.getProfileImage().length() != 0) {
                        Picasso.with(mContext)
                                .load(workplaceInformationObj.getProfileImage())
                                .transform(new CircleTransform())
                                .noFade()
                                .into(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                    } else {
                        resId = Utils.getBusinessCategories().get(workplaceInformationObj.getCategory());
                        Picasso.with(mContext)
                                .load(resId)
                                .transform(new CircleTransform())
                                .noFade()
                                .into(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                    }
                } catch (Exception e) {
                }
            } else {
                Picasso.with(mContext).cancelRequest(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                ((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView.setImageDrawable(null);
            }


            ((WorkplaceInformation.WorkplaceInformationHolder) holder).workplace_name.setText(workplaceInformationObj.getWorkplace_name());
            ((WorkplaceInformation.WorkplaceInformationHolder) holder).workplace_direction.setText(workplaceInformationObj.getWorkplace_direction());
        } else if (holder instanceof VHFooter) {
            ((VHFooter) holder).loadingProgressBar.setVisibility(
                    position < this.getItemCount() - 1 || this.getItemCount() <= 0 || position >= this.serverListSize - 1 ?
                            View.GONE :
                            View.VISIBLE
            );
        } else if (holder instanceof HeaderItem.HeaderViewHolder) {
            // Header rows come only from items of the HeaderItem class, so the cast relies on
            // getItemViewType having sent IHeader items to the header holder.
            HeaderItem bItem = ((HeaderItem) getItem(position));
            ((HeaderItem.HeaderViewHolder) holder).mTitle.setText(bItem.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or beyond getItemCount() map to the loading type; below that, the item's
        // class picks the type.
        AbstractFlexibleItem item = getItem(position);
        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        } else if (item instanceof WorkplaceInformation) {
            return BrandStoresAdapter.VIEW_TYPE_ITEM;
        } else if (item instanceof IHeader) {
            return BrandStoresAdapter.VIEW_TYPE_HEADER;
        }
        // Any other item class falls through to -1, which onCreateViewHolder rejects by throwing.
        return -1;
    }



}
