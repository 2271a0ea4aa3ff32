/*
 * Lists people search results with section headers and a pagination footer on top of
 * FlexibleAdapter. getItemViewType turns each item into VIEW_TYPE_ITEM, VIEW_TYPE_HEADER or
 * VIEW_TYPE_LOADING, onCreateViewHolder inflates the layout and holder for that code, and
 * onBindViewHolder fills the holder by its class. A person row loads a round profile image, its
 * tags and name, and opens a chat screen from its message icon. setServerListSize must be called
 * with the server's total so the footer spinner can appear.
 */
package com.elvatec.chatfind.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.HeaderItem;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Codes shared by getItemViewType and onCreateViewHolder; any other value, including the -1
     * for an unmatched item, throws when a holder is created.
     */
    public static final int  VIEW_TYPE_LOADING = 0;
    public static final int  VIEW_TYPE_ITEM = 1;
    public static final int  VIEW_TYPE_HEADER = 2;
    private LayoutInflater mInflator;
    private Fragment mFragment;
    /**
     * Stays -1 until setServerListSize is called; while it is -1 the footer spinner is hidden at
     * every position.
     */
    protected int serverListSize = -1;

    public SearchPeopleAdapter(Fragment fragment) {
        // Starts from an empty list; items arrive through updateDataSet.
        super(new ArrayList<AbstractFlexibleItem>(), fragment, true);
        setDisplayHeadersAtStartUp(true);

        // Uses the fragment's context, so the fragment must be attached before the adapter is
        // built.
        mInflator = LayoutInflater.from(fragment.getContext());
        mFragment = fragment;
    }

    /**
     * Nothing is rebound here; the footer picks up the new total on its next bind.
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
        // Person rows, footer and header each get their own layout and holder; the holder class
        // then selects the branch in onBindViewHolder.
        if (viewType == VIEW_TYPE_ITEM) {
            v = mInflator.inflate(R.layout.people_list_row, parent, false);
            return new PeopleInformation.PeopleViewHolder(v,this);

        } else if (viewType == SearchPeopleAdapter.VIEW_TYPE_LOADING) {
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
            // URLs with this host get every "=600" replaced by "=100"; URLs with the other marker
            // get "-large.jpg" replaced by ".jpg", e.g. ".../p-large.jpg" becomes ".../p.jpg".
            if (url.contains("graph.facebook.com"))
            {
                url = url.replace("=600","=100");
            }
            else if (url.contains("chatfind-profiles"))
            {
                url = url.replace("-large.jpg", ".jpg");
            }
            // Picasso exceptions are swallowed so tags, name and listeners are still bound.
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
                    // The item captured at this bind is sent, and the listener is reset on every
                    // bind, so a recycled row opens the chat for its current person.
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
                    // Must follow startActivity directly for the slide animations to apply.
                    mFragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            ((PeopleInformation.PeopleViewHolder) holder).tagsList.setVisibility(View.VISIBLE);
            ((PeopleInformation.PeopleViewHolder) holder).messageIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keeps the parent from intercepting the gesture so scrolling does not swallow
                    // the tap; false lets the click listener still fire.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }  else if (holder instanceof VHFooter) {
            // Visible only on the last row while results remain: 10 items, serverListSize 30,
            // footer at 9 gives 9 < 9 false, 10 <= 0 false, 9 >= 29 false, so it shows; once
            // serverListSize is 10, 9 >= 9 hides it.
            if (position < getItemCount()-1 || getItemCount() <= 0 || position >= serverListSize-1) {
                VHFooter viewHolder = (VHFooter) holder;
                viewHolder.loadingProgressBar.setVisibility(View.GONE);
            } else {
                VHFooter viewHolder = (VHFooter) holder;
                viewHolder.loadingProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof HeaderItem.HeaderViewHolder) {
            // The header row shows the HeaderItem's title only.
            HeaderItem Item = (HeaderItem) getItem(position);
            ((HeaderItem.HeaderViewHolder)holder).mTitle.setText(Item.getTitle());


        }
    }

    @Override
    public int getItemViewType(int position) {
        AbstractFlexibleItem item = getItem(position);
        // A position at or beyond getItemCount() is treated as the loading footer.
        if (position >= getItemCount() ) {
            return VIEW_TYPE_LOADING;
        }
        if (item instanceof PeopleInformation) {
            return VIEW_TYPE_ITEM;
        } else if (item instanceof IHeader) {
            return VIEW_TYPE_HEADER;
        }
        // Items that are neither people nor headers give -1, which makes onCreateViewHolder throw.
        return -1;
    }
}
