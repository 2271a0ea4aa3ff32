/*
 * Binds Follow items to person, workplace and loading-footer rows in a RecyclerView.
 * getItemViewType picks the row kind from the list mode and the followed account's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The list mode,
 * the current location and the server total are set from outside and read during binding.
 * setIsFollowersList rebinds at once, while setServerListSize and setCurrentUserLocation take
 * effect on the next bind. Workplace rows show the distance to the nearest known location of the
 * followed account.
 */
package com.elvatec.chatfind.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * List of follow relations, backed by FlexibleAdapter. For a followers list each row shows the
 * follower; for a following list it shows the followed account, as a person row or as a workplace
 * row with its distance from the current location.
 */
public class FollowAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * These are the values getItemViewType returns and onCreateViewHolder switches on; the loading
     * type's holder is the pagination footer.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_BUSINESS = 1;
    public static final int VIEW_TYPE_PERSON = 2;

    /**
     * Total item count; -1 until set, which keeps the footer progress bar hidden.
     */
    protected int serverListSize = -1;

    private boolean isFollowersList = false;
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Guards the coordinates, which stay 0 until setCurrentUserLocation runs; without a location
     * the distance text stays empty.
     */
    private boolean hasCurrentLocation = false;

    private FragmentActivity mContext;
    private LayoutInflater mInflator;

    public FollowAdapter(FragmentActivity context) {
        // The activity is also the item click listener.
        super(new ArrayList<>(), context);
        this.mInflator = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
    }

    public void setIsFollowersList(boolean isFollowersList) {
        this.isFollowersList = isFollowersList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the location, so call it before the list binds, or notify the adapter
     * afterwards, for distances to show.
     */
    public void setCurrentUserLocation(double latitude, double longitude) {
        this.currentLatitude = latitude;
        this.currentLongitude = longitude;
        this.hasCurrentLocation = true;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BUSINESS) {
            View view = mInflator.inflate(R.layout.search_workplace_list_row, parent, false);
            return new Follow.WorkplacesViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_PERSON) {
            View view = mInflator.inflate(R.layout.search_people_list_row, parent, false);
            return new Follow.PeopleViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(view, this);
        }

        // Reached for any other value, including the -1 that getItemViewType returns for items
        // that are not Follow.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        // Reflects FlexibleAdapter's selection state on the row view.
        holder.itemView.setActivated(isSelected(position));

        if (holder instanceof Follow.WorkplacesViewHolder) {
            final Follow item = (Follow) getItem(position);
            Follow.WorkplacesViewHolder workplaceHolder = (Follow.WorkplacesViewHolder) holder;

            String img = item.getFollowedaccountavatar();
            if (img != null && img.length() != 0) {
                // For workplace logos only the -large.jpg suffix is rewritten; other urls load as
                // they are.
                if (img.contains("-large.jpg")) {
                    img = img.replace("-large.jpg", ".jpg");
                }
                try {
                    Picasso.with(mContext).load(img).transform(new CircleTransform()).noFade()
                            .into(workplaceHolder.profileImageView);
                } catch (Exception e) {
                }
            } else {
                // With no logo, any pending load is cancelled and the image cleared, so a recycled
                // row neither keeps nor later receives the previous account's logo.
                Picasso.with(mContext).cancelRequest(workplaceHolder.profileImageView);
                workplaceHolder.profileImageView.setImageDrawable(null);
            }

            workplaceHolder.workplace_name.setText(item.getFollowedaccountname());
            workplaceHolder.workplace_direction.setText(getDistanceText(item));

        } else if (holder instanceof VHFooter) {
            // The spinner shows only on the last item, and only while that position is below
            // serverListSize - 1. For example, with 10 items and serverListSize 30, position 9
            // shows it, while serverListSize -1 or 10 hides it.
            if (position < getItemCount() - 1 || getItemCount() <= 0 || position >= serverListSize - 1)
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.GONE);
            else
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.VISIBLE);

        } else if (holder instanceof Follow.PeopleViewHolder) {
            final Follow item = (Follow) getItem(position);
            Follow.PeopleViewHolder peopleHolder = (Follow.PeopleViewHolder) holder;

            // A followers list shows the follower (the useraccount fields); a following list shows
            // the followed account.
            String name = isFollowersList ? item.getUseraccountname() : item.getFollowedaccountname();
            String url = isFollowersList ? item.getUseraccountavatar() : item.getFollowedaccountavatar();
            String[] tags = isFollowersList ? item.getUseraccounttags() : item.getFollowedaccounttags();

            // Same url rewriting as in EndorsementsAdapter; a null url is passed to Picasso as it
            // is.
            if (url != null) {
                if (url.contains("graph.facebook.com")) {
                    url = url.replace("=600", "=100");
                } else if (url.contains("chatfind-profiles")) {
                    url = url.replace("-large.jpg", ".jpg");
                }
            }
            try {
                Picasso.with(mContext).load(url).transform(new CircleTransform()).noFade()
                        .into(peopleHolder.profileImageView);
            } catch (Exception e) {
            }

            peopleHolder.name.setText(name);
            peopleHolder.tagsList.setAdapter(new SearchPeopleTagsAdapter(mContext, tags));
            // Unlike EndorsementsAdapter, an empty but non-null tags array still leaves the strip
            // visible.
            peopleHolder.tagsList.setVisibility(tags != null ? View.VISIBLE : View.INVISIBLE);
            // The row opens the profile through the item click listener; the message icon is not
            // used in this list.
            peopleHolder.messageIcon.setVisibility(View.GONE);
            // Captured for the touch listener, which is replaced on each bind so it clicks this
            // holder's row.
            final View row = holder.itemView;
            peopleHolder.tagsList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap on the tags counts as a tap on the row.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        row.performClick();
                    }
                    // Returning false leaves the event unconsumed, so the tag list still handles
                    // it itself.
                    return false;
                }
            });
        }
    }

    /**
     * Distance from the current location to the nearest of the followed account's locations, or
     * to its single location; empty when either side is unknown.
     */
    private String getDistanceText(Follow item) {
        if (!hasCurrentLocation) {
            return "";
        }
        // Gathers the followed account's location list and its single location into one list to
        // scan.
        List<LatLng> locations = new ArrayList<>();
        if (item.getFollowedaccountlocations() != null) {
            for (LatLng location : item.getFollowedaccountlocations()) {
                locations.add(location);
            }
        }
        if (item.getLocation() != null) {
            locations.add(item.getLocation());
        }

        // -1 means no distance yet; the first real distance replaces it, then only smaller ones
        // do. For example, distances of 800 and 300 give 300.
        float nearest = -1;
        for (LatLng location : locations) {
            // Entries with a missing coordinate are skipped, and a failing distance calculation
            // drops only that entry.
            if (location == null || location.getLatitude() == null || location.getLongitude() == null) {
                continue;
            }
            try {
                float distance = Utils.calculateDistanceMetresOrMiles(currentLatitude, currentLongitude,
                        location.getLatitude(), location.getLongitude());
                if (nearest < 0 || distance < nearest) {
                    nearest = distance;
                }
            } catch (Exception e) {
            }
        }
        return nearest < 0 ? "" : Utils.formatDistance(nearest);
    }

    @Override
    public int getItemViewType(int position) {
        IFlexible item = getItem(position);

        // Positions at or past the item count are treated as the loading footer.
        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        } else if (item instanceof Follow) {
            // Followers are always people; in a following list the followed account's type decides.
            if (isFollowersList
                    || AccountType.PERSONAL.name().equals(((Follow) item).getFollowedaccounttype())) {
                return VIEW_TYPE_PERSON;
            }
            return VIEW_TYPE_BUSINESS;
        }
        return -1;
    }
}
