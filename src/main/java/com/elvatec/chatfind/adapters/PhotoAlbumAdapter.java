/*
 * Shows device photo albums in a grid, one cell per album with its cover image, name and photo
 * count. updateAlbumList swaps in the list, getItemCount reads its size, and each cell is inflated
 * with 2 dp margins on every side.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.MediaController;
import com.elvatec.chatfind.helpers.ResizeImageTransformation;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumViewHolder> {
    /**
     * Starts as an empty list, so the grid has zero cells until updateAlbumList is called.
     */
    private List<MediaController.AlbumEntry> mAlbumsList = Collections.emptyList();
    private Context mContext;

    public PhotoAlbumAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only the reference is replaced; no notify call is made here.
     */
    public void updateAlbumList(ArrayList<MediaController.AlbumEntry> albumEntryList) {
        mAlbumsList = albumEntryList;
    }

    @Override
    public PhotoAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.photo_album_grid_row, parent, false);
        // Margins apply only when the inflated view's layout params support margins; otherwise
        // setMargins leaves the view as it is.
        setMargins(v, Utils.dp(2), Utils.dp(2), Utils.dp(2), Utils.dp(2));

        return new PhotoAlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PhotoAlbumViewHolder holder, int position) {
        final MediaController.AlbumEntry photoAlbum = mAlbumsList.get(position);

        // An album without a cover path shows the nophotos drawable. A cover with a path is loaded
        // from its file through ResizeImageTransformation(120).
        if (photoAlbum.coverPhoto != null && photoAlbum.coverPhoto.path != null)
            Picasso.with(mContext).load(new File(photoAlbum.coverPhoto.path)).transform(new ResizeImageTransformation(120))
                    .noFade().placeholder(R.drawable.nophotos).into(holder.photoAlbumCoverImage);
        else
            Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(holder.photoAlbumCoverImage);
        holder.photoAlbumTitle.setText(photoAlbum.bucketName);
        // The count is the size of the album's photo list, formatted as a plain integer.
        holder.photoAlbumImageCount.setText(String.format("%d", photoAlbum.photos.size()));
    }

    @Override
    public int getItemCount() {
        return mAlbumsList.size();
    }

    public void setMargins(View v, int l, int t, int r, int b) {
        // The margins are changed in place on the existing layout params, and requestLayout makes
        // the change take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
