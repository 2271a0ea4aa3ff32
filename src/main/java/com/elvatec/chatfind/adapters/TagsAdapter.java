/*
 * Binds an array of tag strings to RecyclerView rows, inflating tags_text for each holder and
 * writing the string at the row's position into its TextView.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;

public class TagsAdapter extends RecyclerView.Adapter<TagsViewHolder> {

    String[] mData = null;
    private LayoutInflater mInflator;

    public TagsAdapter(Context context, String[] mData){
        this.mInflator = LayoutInflater.from(context);
        this.mData = mData;
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tagsView = mInflator.inflate(R.layout.tags_text, parent, false);
        TagsViewHolder tagsViewHolder = new TagsViewHolder(tagsView);
        return tagsViewHolder;
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
        // The position is always below mData.length, because getItemCount reports that length.
        holder.mTextView.setText(mData[position]);
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list rather than an exception.
        return mData == null ? 0 : mData.length;
    }
}
