/*
 * Caches the tags_text TextView of one row so that TagsAdapter can set its text directly.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class TagsViewHolder extends RecyclerView.ViewHolder{

    TextView mTextView;

    public TagsViewHolder(View itemView) {
        super(itemView);

        mTextView = (TextView) itemView.findViewById(R.id.tags_text);
    }
}
