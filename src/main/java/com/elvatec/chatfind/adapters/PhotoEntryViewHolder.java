/*
 * Holds the single image view of one photo grid cell, found once by id.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elvatec.chatfind.R;

public class PhotoEntryViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public PhotoEntryViewHolder(View v) {
        super(v);

        imageView = (ImageView)v.findViewById(R.id.photo_entry);

    }
}
