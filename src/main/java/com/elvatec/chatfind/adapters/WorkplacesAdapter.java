/*
 * Paginated, sectioned list of workplaces built on FlexibleAdapter. getItemViewType maps each item
 * to a type: headers, workplace items, and a loading footer. onCreateViewHolder turns that type
 * into the matching layout and holder, and onBindViewHolder fills each kind. For workplace rows it
 * picks between the profile photo and a category icon. serverListSize, set by the caller, decides
 * whether the footer spinner is shown.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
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
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class WorkplacesAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    /**
     * The total number of items the server reports. At the starting value of -1, the footer
     * condition position < serverListSize - 1 can never hold, so the spinner stays hidden until a
     * real size is set.
     */
    protected int serverListSize = -1;
    public static final int VIEW_TYPE_HEADER = 2;

    private LayoutInflater mInflator;
    private Context mContext;

    public WorkplacesAdapter(Fragment fragment) {
        // Starts with an empty list, passes the fragment to the base adapter as its listener, and
        // turns stable ids on.
        super(new ArrayList<>(), fragment, true);

        // Headers are shown as soon as the first data arrives instead of staying hidden.
        setDisplayHeadersAtStartUp(true);

        this.mInflator = LayoutInflater.from(fragment.getContext());
        this.mContext = fragment.getContext();
    }

    public void setServerListSize(int serverlistsize) {
        this.serverListSize = serverlistsize;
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
        View workplaceView;

        // Each type returned by getItemViewType has its own layout and holder class, and
        // onBindViewHolder tells them apart by holder class.
        if (viewType == VIEW_TYPE_ITEM) {
            workplaceView = mInflator.inflate(R.layout.workplace_list_row, parent, false);
            return new WorkplaceInformation.WorkplaceInformationHolder(workplaceView, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            workplaceView = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(workplaceView, this);
        } else if (viewType == VIEW_TYPE_HEADER) {
            workplaceView = mInflator.inflate(R.layout.recyler_header_row, parent, false);
            return new HeaderItem.HeaderViewHolder(workplaceView, this);
        }

        // getItemViewType returns -1 for an item that is neither a header nor a workplace, and
        // that type ends up here.
        throw new RuntimeException("there is no type that matches the type " + viewType +
                " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof WorkplaceInformation.WorkplaceInformationHolder) {
            // The cast holds because only WorkplaceInformation items receive VIEW_TYPE_ITEM and,
            // with it, this holder class.
            WorkplaceInformation currentItem = (WorkplaceInformation) this.getItem(position);

            // A category missing from the map loads no image; any pending load is cancelled and
            // the image is cleared.
            if (Utils.getBusinessCategories().get(currentItem.getCategory()) != null) {
                if (currentItem.getProfileImage() != null && currentItem.getProfileImage().length() != 0) {
                    // An exception while building or starting the Picasso request is caught and
                    // dropped, so the name and direction below are still bound.
                    try {
                        String imgthumb = currentItem.getProfileImage();
                        // Asks for the smaller variant by removing the -large marker, so that a
                        // value ending in photo-large.jpg loads photo.jpg. replace changes every
                        // occurrence in the string.
                        if (imgthumb.contains("-large.jpg")) {
                            imgthumb = imgthumb.replace("-large.jpg", ".jpg");
                        }

                        Picasso.with(mContext).load(imgthumb).transform(new CircleTransform()).noFade().into(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                    } catch (Exception ex) {

                    }
                } else {
                    // With no profile photo, the category's own drawable is shown. The map lookup
                    // has already been checked as non-null, so unboxing to int cannot throw here.
                    int image = Utils.getBusinessCategories().get(currentItem.getCategory());
                    Picasso.with(mContext).load(image).transform(new CircleTransform()).noFade().into(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                }
            } else {
                Picasso.with(mContext).cancelRequest(((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView);
                ((WorkplaceInformation.WorkplaceInformationHolder) holder).profileImageView.setImageDrawable(null);
            }

            ((WorkplaceInformation.WorkplaceInformationHolder) holder).workplace_name.setText(currentItem.getWorkplace_name());
            ((WorkplaceInformation.WorkplaceInformationHolder) holder).workplace_direction.setText(currentItem.getWorkplace_direction());


        } else if (holder instanceof VHFooter) {
            // The spinner shows only on the last row and only while more server items remain. For
            // example, with 10 rows and serverListSize 25, position 9 passes because 9 < 24. With
            // serverListSize 10 the check 9 < 9 fails and the spinner is hidden.
            if (position >= getItemCount() - 1 && getItemCount() > 0 && position < serverListSize - 1) {
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof HeaderItem.HeaderViewHolder) {
            // Header rows are bound with only the title of their HeaderItem.
            HeaderItem header = (HeaderItem) getItem(position);
            ((HeaderItem.HeaderViewHolder) holder).mTitle.setText(header.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        IFlexible flexible = getItem(position);

        // A position at or past the end is treated as the loading footer. This check runs before
        // the header and item tests.
        if (position >= getItemCount())
            return VIEW_TYPE_LOADING;

        if (flexible instanceof IHeader)
            return VIEW_TYPE_HEADER;

        if (getItem(position) instanceof WorkplaceInformation)
            return VIEW_TYPE_ITEM;

        // Any other item type gets -1, which onCreateViewHolder rejects with a RuntimeException.
        return -1;
    }
}
