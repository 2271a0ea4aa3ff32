/*
 * Feeds a search list of posts grouped under section headers, with a pagination footer that shows
 * a spinner while the server reports more results. getItemViewType sorts each position into post,
 * header or footer. onCreateViewHolder inflates the layout for that type, and onBindViewHolder
 * fills post rows with the first image, the title and a tag list, and header rows with their
 * title. serverListSize must be set with the server's total before the footer can show its
 * spinner.
 */
package com.elvatec.chatfind.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.helpers.Constants;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchPostAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_HEADER = 2;

    /**
     * Server-side total count; it stays -1 until setServerListSize is called, which keeps the
     * footer spinner hidden.
     */
    protected int serverListSize = -1;

    private Fragment mFragment;
    private LayoutInflater mInflator;

    /**
     * Starts empty, with stable ids requested from FlexibleAdapter and headers displayed at
     * start-up. The inflater is taken from the fragment's context, so the fragment must already be
     * attached.
     */
    public SearchPostAdapter(Fragment Context) {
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
     * Any type other than item, footer or header, including the -1 from getItemViewType, throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflator.inflate(R.layout.post_list_row, parent, false);
            return new PostInformation.PostViewHolder(view, this);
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

        if (holder instanceof PostInformation.PostViewHolder){
            // The first image URL is used as the row image; an empty or null array loads no
            // image.
            final PostInformation item = (PostInformation) getItem(position);

            //default image should come from post always
            String[] imageUrls = item.getImageurls();
            String profileImageUrl = (imageUrls != null && imageUrls.length > 0) ? imageUrls[0] : null;

            // Any exception from starting the load is ignored, so the title and tags are still
            // bound.
            try{
                Picasso.with(mFragment.getContext())
                        .load(profileImageUrl)
                        .noFade()
                        .into(((PostInformation.PostViewHolder) holder).profileImageView);
            }catch (Exception e){

            }

            // Tags are rebuilt on every bind. A null tag array gives an empty list, which is still
            // made visible.
            SearchPeopleTagsAdapter adapter = new SearchPeopleTagsAdapter(mFragment.getContext(), item.getTags());
            ((PostInformation.PostViewHolder) holder).tagsList.setAdapter(adapter);
            String name = item.getTitle();
            ((PostInformation.PostViewHolder) holder).name.setText(name);
            ((PostInformation.PostViewHolder) holder).tagsList.setVisibility(View.VISIBLE);

            Category[] categories = item.getCategories();
            for (Category category : categories){
                if (category.getCategoryId().equals(Constants.CATEGORY_PRODUCTS_ID)) {
                    break;
                }
            }
        }
        else if(holder instanceof VHFooter){

            // The spinner shows only at the last position while the server reports more. For
            // example, with 10 items plus the footer (count 11) and serverListSize 30, the footer
            // at 10 shows it because 10 < 29; once serverListSize is 11, it hides.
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
     * A position at or past the item count maps to the footer. Otherwise PostInformation items
     * become post rows and any IHeader becomes a header, checked in that order; other items return
     * -1.
     */
    @Override
    public int getItemViewType(int position) {
        //Here you retrieve the Item of your custom list and check what instance is
        // to determine the viewType. You can even check the value of an Item's field

        IFlexible item = getItem(position);

        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        }else if(item instanceof PostInformation){
            return VIEW_TYPE_ITEM;
        }else if(item instanceof IHeader){
            return VIEW_TYPE_HEADER;
        }
        else
            return -1;
    }

}
