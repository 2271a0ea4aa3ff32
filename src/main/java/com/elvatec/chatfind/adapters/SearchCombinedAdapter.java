/*
 * Shows mixed search results (people, workplaces, posts, section headers and a pagination footer)
 * in one FlexibleAdapter list. getItemViewType maps each item's class to one of the VIEW_TYPE
 * codes, onCreateViewHolder inflates the row layout and holder for that code, and onBindViewHolder
 * picks a branch by the holder's class and fills it from the item at the same position. The footer
 * spinner depends on serverListSize, which callers set through setServerListSize with the server's
 * total result count. Person rows open a chat screen when their message icon is tapped.
 */
package com.elvatec.chatfind.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.api.models.SearchPeopleBusinesses;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchCombinedAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Row codes produced by getItemViewType and decoded by onCreateViewHolder; they must stay
     * distinct within this adapter, and any other code, such as the -1 for an unmatched item,
     * makes onCreateViewHolder throw.
     */
    public static final int  VIEW_TYPE_LOADING = 0;
    public static final int  VIEW_TYPE_BUSINESS = 1;
    public static final int  VIEW_TYPE_PERSON = 2;
    public static final int  VIEW_TYPE_POST = 3;
    public static final int  VIEW_TYPE_HEADER = 4;

    private LayoutInflater mInflator;
    private Fragment mFragment;
    /**
     * Server's total result count; it stays -1 until setServerListSize is called, and with -1 the
     * footer test position >= serverListSize-1 holds for every position, so the spinner stays
     * hidden.
     */
    protected int serverListSize = -1;

    public SearchCombinedAdapter(Fragment fragment) {
        // Starts from an empty list; rows arrive later through updateDataSet.
        super(new ArrayList<AbstractFlexibleItem>(), fragment,true);
        setDisplayHeadersAtStartUp(true);
        // Layouts are inflated with the fragment's context, so the fragment must already be
        // attached when the adapter is built.
        mInflator = LayoutInflater.from(fragment.getContext());
        mFragment = fragment;
    }

    /**
     * Nothing is rebound here, so the footer shows the new value only the next time it is bound.
     */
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
        View v;
        // Each view-type code gets its own layout and holder class, and onBindViewHolder relies on
        // that holder class to pick its branch.
        if (viewType == VIEW_TYPE_PERSON) {
            v = mInflator.inflate(R.layout.people_list_row, parent, false);
            return new PeopleInformation.PeopleViewHolder(v,this);

        } else  if (viewType == VIEW_TYPE_BUSINESS) {
            v = mInflator.inflate(R.layout.search_workplace_list_row, parent, false);
            return new SearchPeopleBusinesses.WorkplacesViewHolder(v,this);
        } else  if (viewType == VIEW_TYPE_POST) {
            v = mInflator.inflate(R.layout.post_list_row, parent, false);
            return new PostInformation.PostViewHolder(v,this);
        }
        else if (viewType == SearchPeopleAdapter.VIEW_TYPE_LOADING) {
            v = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(v, this);
        }
        else if (viewType == VIEW_TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            v = mInflator.inflate(R.layout.recyler_header_row, parent, false);
            return new HeaderItem.HeaderViewHolder(v,this);
        }
        else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof  PeopleInformation.PeopleViewHolder) {
            final PeopleInformation item = (PeopleInformation) getItem(position);
            String url = item.getProfileImage();
            // URLs containing this host have every "=600" replaced by "=100"; URLs containing the
            // other marker have "-large.jpg" replaced by ".jpg", e.g. ".../a-large.jpg" becomes
            // ".../a.jpg"; any other URL is used as is.
            if (url.contains("graph.facebook.com"))
            {
                url = url.replace("=600","=100");
            }
            else if (url.contains("chatfind-profiles"))
            {
                url = url.replace("-large.jpg",  ".jpg") ;
            }
            // Exceptions from building the Picasso request are swallowed, so the tags, name and
            // listeners below are still set.
            try {
                Picasso.with(mFragment.getContext()).load(url).transform(new CircleTransform())
                        .noFade().into(((PeopleInformation.PeopleViewHolder) holder).profileImageView);
            }
            catch (Exception ex)
            {
            }
            ((PeopleInformation.PeopleViewHolder) holder).tagsList.setAdapter(new SearchPeopleTagsAdapter( mFragment.getContext(),item.getTags()));
            ((PeopleInformation.PeopleViewHolder) holder).name.setText(item.displayName);
            ((PeopleInformation.PeopleViewHolder) holder).messageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final item is captured from this bind, and the listener is replaced on
                    // every bind, so a recycled row always opens a chat with the person it
                    // currently shows.
                    Intent startIntent = new Intent(mFragment.getContext(), NewChatConversationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                    bundle.putString("member_profile_img",  item.getProfileImage());
                    bundle.putString("member_user_id", item.getPerson_id());
                    bundle.putString("member_display_name", item.getDisplayName());
                    bundle.putStringArray("tags", item.getTags());
                    bundle.putString("member_company", item.getCompany());
                    bundle.putString("member_position", item.getPosition());
                    bundle.putString("member_first_name", item.getFirstName());
                    bundle.putString("member_last_name", item.getLastName());
                    bundle.putString("member_user_email", item.getEmail());
                    bundle.putString("isghost","false");
                    startIntent.putExtras(bundle);
                    mFragment.startActivity(startIntent);
                    // Called right after startActivity so the slide animations apply to the
                    // transition just started.
                    mFragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            ((PeopleInformation.PeopleViewHolder) holder).tagsList.setVisibility(View.VISIBLE);
            ((PeopleInformation.PeopleViewHolder) holder).messageIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent from intercepting the rest of this gesture so a scroll does
                    // not steal the tap; returning false lets the normal click handling run.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else if (holder instanceof SearchPeopleBusinesses.WorkplacesViewHolder) {
            WorkplaceInformation item = (WorkplaceInformation) getItem(position);
            // With no profile image, the workplace's category is looked up in the
            // business-category map and the resulting drawable resource is loaded instead.
            if (TextUtils.isEmpty(item.getProfileImage())) {
                int image = Utils.getBusinessCategories().get(item.getCategory());
                Picasso.with(mFragment.getContext()).load(image).transform(new CircleTransform()).noFade().into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
            } else {
                String url = item.getProfileImage();
                // Only "-large.jpg" is rewritten, e.g. ".../w-large.jpg" becomes ".../w.jpg";
                // other URLs load unchanged.
                if (url.contains("-large.jpg")) {
                    url = url.replace("-large.jpg", ".jpg");
                }
                Picasso.with(mFragment.getContext()).load(url).transform(new CircleTransform()).noFade().into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);

            }
            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_name.setText(item.getWorkplace_name());
            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_direction.setText(item.getWorkplace_direction());

        } else if (holder instanceof PostInformation.PostViewHolder) {
            PostInformation item = (PostInformation) getItem(position);
            // The first image URL is used; a null or empty array loads no image.
            String[] imageUrls = item.getImageurls();
            String url = (imageUrls != null && imageUrls.length > 0) ? imageUrls[0] : null;
            try {
                // A failed request setup is ignored so the title and tags are still bound.
                Picasso.with(mFragment.getContext()).load(url).noFade().into(((PostInformation.PostViewHolder) holder).profileImageView);
            }
            catch (Exception ex)
            {
            }
            ((PostInformation.PostViewHolder) holder).tagsList.setAdapter(new SearchPeopleTagsAdapter( mFragment.getContext(),item.getTags()));
            ((PostInformation.PostViewHolder) holder).name.setText(item.getTitle());
            ((PostInformation.PostViewHolder) holder).tagsList.setVisibility(View.VISIBLE);
            Category[] categories = item.getCategories();
            boolean isProduct=false;
            // Stops at the first category whose id equals the products id constant.
            for (Category category : categories)
            {
                if (category.getCategoryId().equals(Constants.CATEGORY_PRODUCTS_ID))
                {
                    isProduct=true;
                    break;
                }
            }

        } else if (holder instanceof VHFooter) {
            // The spinner shows only on the last row when more server results remain: with 20
            // items and serverListSize 50, the footer at 19 gives 19 < 19 false, 20 <= 0 false and
            // 19 >= 49 false, so it is visible; with serverListSize 20, 19 >= 19 hides it.
            if (position < getItemCount()-1 || getItemCount() <= 0 || position >= serverListSize-1) {
                VHFooter viewHolder = (VHFooter) holder;
                viewHolder.loadingProgressBar.setVisibility(View.GONE);
            } else {
                VHFooter viewHolder = (VHFooter) holder;
                viewHolder.loadingProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof HeaderItem.HeaderViewHolder) {
            // Header rows show only the HeaderItem title.
            HeaderItem Item = (HeaderItem) getItem(position);
            ((HeaderItem.HeaderViewHolder)holder).mTitle.setText(Item.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        AbstractFlexibleItem item = getItem(position);
        // Positions at or past getItemCount() are reported as the loading footer.
        if (position >= getItemCount() ) {
            return VIEW_TYPE_LOADING;
        }
        if (item instanceof PeopleInformation) {
            return VIEW_TYPE_PERSON;
        } else if (item instanceof WorkplaceInformation) {
            return VIEW_TYPE_BUSINESS;
        } else if (item instanceof PostInformation) {
            return VIEW_TYPE_POST;
        }
        else if (item instanceof IHeader) {
            return VIEW_TYPE_HEADER;
        }
        // An unmatched item class yields -1, which onCreateViewHolder rejects with a
        // RuntimeException.
        return -1;
    }
}
