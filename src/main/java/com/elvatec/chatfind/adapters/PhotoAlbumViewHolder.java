/*
 * Holds the cover image, title and image count views of one album grid cell, each found once by id
 * so the album adapter can bind them directly.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView photoAlbumCoverImage;
    public TextView photoAlbumTitle;
    public TextView photoAlbumImageCount;

    public PhotoAlbumViewHolder(View v) {
        super(v);

        photoAlbumCoverImage = (ImageView)v.findViewById(R.id.photo_album_cover);
        photoAlbumTitle = (TextView)v.findViewById(R.id.photo_album_title);
        photoAlbumImageCount = (TextView)v.findViewById(R.id.photo_album_image_count);
    }
}
