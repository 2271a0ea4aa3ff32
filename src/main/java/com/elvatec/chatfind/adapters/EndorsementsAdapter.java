/*
 * Feeds a ListView with Endorse records. setPeopleList and setServerListSize replace the state and
 * call notifyDataSetChanged, and getCount caps the number of rows. getView inflates or reuses a
 * search_people_list_row, rewrites the avatar url, loads it as a circle through Picasso, and fills
 * the name and a horizontal tag strip.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the people who endorsed an account: avatar, name and tags per row.
 */
public class EndorsementsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Never null, because setPeopleList swaps a null list for an empty one, so getCount and
     * getView can call size and get directly.
     */
    private List<Endorse> mPeopleList = new ArrayList<Endorse>();
    /**
     * Total number of endorsers; the list shows no more rows than this.
     */
    private int serverListSize = -1;

    public EndorsementsAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setPeopleList(List<Endorse> peopleList) {
        this.mPeopleList = peopleList != null ? peopleList : new ArrayList<Endorse>();
        notifyDataSetChanged();
    }

    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The cap applies only when the size is known (not -1) and is smaller than the list. For
        // example, 25 loaded with a size of 20 gives 20 rows, while 10 loaded with a size of 20
        // gives 10.
        if (serverListSize >= 0 && serverListSize < mPeopleList.size()) {
            return serverListSize;
        }
        return mPeopleList.size();
    }

    @Override
    public Endorse getItem(int position) {
        return mPeopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EndorserViewHolder holder;

        // Rows are recycled: a new view stores its holder in its tag and a reused view reads it
        // back, so findViewById runs once per view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_people_list_row, parent, false);
            holder = new EndorserViewHolder();
            holder.profileImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.messageIcon = convertView.findViewById(R.id.message_icon);
            holder.tagsList = (HorizontalListView) convertView.findViewById(R.id.tags_list);
            convertView.setTag(holder);
        } else {
            holder = (EndorserViewHolder) convertView.getTag();
        }

        Endorse endorser = mPeopleList.get(position);

        // graph.facebook.com avatars get '=600' replaced by '=100', and urls from the other
        // matched host lose the -large suffix; anything else, including null, loads unchanged.
        String url = endorser.getUserAccountAvatar();
        if (url != null && url.contains("graph.facebook.com")) {
            url = url.replace("=600", "=100");
        } else if (url != null && url.contains("chatfind-profiles")) {
            url = url.replace("-large.jpg", ".jpg");
        }
        // Any exception from Picasso is ignored, so the name and tags below still bind.
        try {
            Picasso.with(mContext).load(url).transform(new CircleTransform()).noFade().into(holder.profileImageView);
        } catch (Exception e) {
        }

        holder.name.setText(endorser.getUserAccountName());
        // A row tap opens the endorser's profile, so the message icon is not shown here.
        if (holder.messageIcon != null) {
            holder.messageIcon.setVisibility(View.GONE);
        }
        String[] tags = endorser.getUserAccountTags();
        // A new SearchPeopleTagsAdapter is set on every bind because a recycled row still holds
        // the previous endorser's tags; INVISIBLE keeps the strip's space when there are none.
        holder.tagsList.setAdapter(new SearchPeopleTagsAdapter(mContext, tags));
        holder.tagsList.setVisibility(tags != null && tags.length > 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    static class EndorserViewHolder {
        ImageView profileImageView;
        TextView name;
        View messageIcon;
        HorizontalListView tagsList;
    }
}
