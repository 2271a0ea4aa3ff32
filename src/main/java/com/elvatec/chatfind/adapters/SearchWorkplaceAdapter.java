/*
 * Feeds a search list of workplaces grouped under section headers, with a pagination footer that
 * shows a spinner while the server reports more results. getItemViewType classifies each position,
 * and onCreateViewHolder inflates the workplace, header or footer layout. onBindViewHolder fills
 * workplace rows with name, direction text and a circular image, taken from the profile image or,
 * failing that, from the business category. serverListSize must be set with the server's total
 * before the footer can show its spinner.
 */
package com.elvatec.chatfind.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.models.SearchPeopleBusinesses;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchWorkplaceAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_HEADER = 2;

    /**
     * Stays -1 until setServerListSize is called, which keeps the footer spinner hidden.
     */
    protected int serverListSize = -1;
    private Fragment mFragment;
    private LayoutInflater mInflator;

    /**
     * Starts empty, with stable ids requested and headers displayed at start-up. The inflater
     * comes from the fragment's context, so the fragment must already be attached.
     */
    public SearchWorkplaceAdapter(Fragment Context) {
        super(new ArrayList<>(), Context, true);
        this.setDisplayHeadersAtStartUp(true);
        this.mInflator = LayoutInflater.from(Context.getContext());
        this.mFragment = Context;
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

    /**
     * Workplace rows reuse the layout and holder of the mixed people-and-businesses search. Any
     * other type, including -1, throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflator.inflate(R.layout.search_workplace_list_row, parent, false);
            return new SearchPeopleBusinesses.WorkplacesViewHolder(view, this);
        }else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            //Construction of ViewHolder depends on the Layout of this item.
            return new VHFooter(view, this);

        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflator.inflate(R.layout.recyler_header_row, parent, false);
            //Construction of ViewHolder depends on the Layout of this item.
            return new HeaderItem.HeaderViewHolder(view, this);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        if (holder instanceof SearchPeopleBusinesses.WorkplacesViewHolder){
            // Items here are WorkplaceInformation rather than SearchPeopleBusinesses, even though
            // the holder class is shared.
            final WorkplaceInformation item = (WorkplaceInformation) getItem(position);

            // TextUtils.isEmpty treats null and '' alike, so both take the category fallback.
            if (TextUtils.isEmpty(item.getProfileImage())) {

                // With no profile image, a category drawable is shown only when the category has
                // one; otherwise the image is cleared.
                if (Utils.getBusinessCategories().get(item.getCategory()) != null) {
                    Picasso.with(mFragment.getContext())
                            .load(Utils.getBusinessCategories().get(item.getCategory()).intValue())
                            .transform(new CircleTransform())
                            .noFade()
                            .into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
                } else {
                    // Cancelling first stops an earlier load for a recycled holder from filling
                    // the cleared view.
                    Picasso.with(mFragment.getContext()).cancelRequest(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
                    ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView.setImageDrawable(null);
                }
            } else {
                String img = item.getProfileImage();

                // For example, 'logo-large.jpg' is requested as 'logo.jpg'.
                if (img.contains("-large.jpg")){
                    img = img.replace("-large.jpg", ".jpg");
                }

                // Exceptions while starting the load are printed and otherwise ignored, so the
                // name and direction are still set.
                try{

                    Picasso.with(mFragment.getContext())
                            .load(img)
                            .transform(new CircleTransform())
                            .noFade()
                            .into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);

                }catch(Exception e){
                    e.printStackTrace();
                }



            }

            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_name.setText(item.getWorkplace_name());
            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_direction.setText(item.getWorkplace_direction());
        }
        else if(holder instanceof VHFooter){

            // With 5 items plus the footer (count 6), the footer at 5 shows the spinner only while
            // 5 < serverListSize - 1. For example, serverListSize 40 shows it, and the default -1
            // keeps it hidden.
            if(position < getItemCount()-1 || getItemCount()<=0 || position >= serverListSize-1)
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.GONE);
            else
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.VISIBLE);


        }
        else if(holder instanceof HeaderItem.HeaderViewHolder){
            // Header rows take their text from the HeaderItem at this position.
            HeaderItem item = (HeaderItem) getItem(position);
            ((HeaderItem.HeaderViewHolder) holder).mTitle.setText(item.getTitle());
        }
    }

    /**
     * A position at or past the item count maps to the footer. Otherwise WorkplaceInformation
     * items become workplace rows and any IHeader becomes a header, in that order; anything else
     * returns -1, which onCreateViewHolder rejects.
     */
    @Override
    public int getItemViewType(int position) {
        //Here you retrieve the Item of your custom list and check what instance is
        // to determine the viewType. You can even check the value of an Item's field

        IFlexible item = getItem(position);

        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        }else if(item instanceof WorkplaceInformation){
            return VIEW_TYPE_ITEM;
        }else if(item instanceof IHeader){
            return VIEW_TYPE_HEADER;
        }

        else
            return -1;
    }

}
