/*
 * Adapts an array of tag strings to a list widget, inflating one tags_text row per tag and reusing
 * recycled rows through a SearchPeopleViewHolder stored in the view's tag.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class SearchPeopleTagsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    String[] mData;

    public SearchPeopleTagsAdapter(Context ctx, String[] data) {
        inflater = LayoutInflater.from(ctx);
        mData = data;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows rather than failing.
        if(mData == null)
            return 0;
        else
            return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SearchPeopleViewHolder holder;

        // New rows get a holder attached as their tag, and recycled rows read it back instead of
        // creating another.
        if (convertView == null)
        {
            // Inflate the item layout
            convertView = inflater.inflate(R.layout.tags_text, null);

            // View Holder
            holder = new SearchPeopleViewHolder();

            // Set TAG
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchPeopleViewHolder) convertView.getTag();
        }

        // text
        holder.text = (TextView) convertView.findViewById(R.id.tags_text);

        // Load data inside the item inflated
        if(mData[position] != null && mData[position].length() != 0 && !TextUtils.isEmpty(mData[position])) {
            holder.text.setText(mData[position]);
        }

        return convertView;
    }
}
