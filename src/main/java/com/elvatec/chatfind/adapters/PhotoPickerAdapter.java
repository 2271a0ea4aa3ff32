/*
 * Shows the photos of one MediaController.AlbumEntry as a RecyclerView grid. Each cell is inflated
 * from photo_entry_grid_row and given Utils.dp(2) on every side. It is then bound by loading the
 * entry's file path through Picasso into the holder's imageView. Positions index straight into the
 * album's photos list, so any change to that list needs a notify call before the grid rebinds.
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

public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoEntryViewHolder> {

    private Context mContext;

    private MediaController.AlbumEntry mAlbumEntry;

    public PhotoPickerAdapter(Context context, MediaController.AlbumEntry albumEntry) {
        this.mContext = context;
        this.mAlbumEntry = albumEntry;
    }

    @Override
    public PhotoEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params,
        // which are margin params, so setMargins below takes effect.
        View itemView = LayoutInflater.from(mContext).
                inflate(R.layout.photo_entry_grid_row, parent, false);

        setMargins(itemView, Utils.dp(2), Utils.dp(2), Utils.dp(2),Utils.dp(2));

        return new PhotoEntryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoEntryViewHolder holder, int position) {
        MediaController.PhotoEntry photoEntry = mAlbumEntry.photos.get(position);
        // Picasso loads the file off the main thread, showing the nophotos placeholder until the
        // image is ready.
        Picasso.with(mContext).load(new File(photoEntry.path))
                .transform(new ResizeImageTransformation(120))
                .noFade()
                .placeholder(R.drawable.nophotos)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mAlbumEntry.photos.size();
    }

    public void setMargins(View view, int left, int top, int right, int bottom) {
        // A view whose params are not margin params is left unchanged and gets no layout request.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
