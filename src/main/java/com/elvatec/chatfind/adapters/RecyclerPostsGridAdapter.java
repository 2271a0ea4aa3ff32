package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid adapter over a post list; each cell shows the first image of a post with a spinner until it
 * loads. The list is held by reference, not copied.
 */
public class RecyclerPostsGridAdapter extends RecyclerView.Adapter<RecyclerPostsGridAdapter.ViewHolder> {

    private List<Post> postsList;
    private LayoutInflater mInflater;
    private Context mContext;
    private ItemClickListener mClickListener;


    // data is passed into the constructor
    public RecyclerPostsGridAdapter(Context context, List<Post> postsList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.postsList = postsList;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_post_grid_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any missing piece leaves the cell as it was; a recycled cell may then still show the
        // image and spinner state of its previous post.
        if (postsList == null) return;
        if (postsList.get(position) == null) return;
        if (mContext == null) return;
        if (holder == null) return;
        if (holder.postImage == null) return;
        // The spinner is shown on every bind and hidden when Picasso reports success or the post
        // has no images, so a failed load keeps it spinning.
        holder.loading.setVisibility(View.VISIBLE);
        holder.loading.getIndeterminateDrawable()
                .setColorFilter(0xFFCCCCCC,
                        android.graphics.PorterDuff.Mode.SRC_IN);
        final Post post = postsList.get(position);
        // Posts with no image URLs get no load call; the cell's image is cleared instead.
        if (post.getImageUrls() != null && post.getImageUrls().length > 0) {
            String url = post.getImageUrls()[0];
            // The image is resized to 120 by 120 dp, converted to pixels, before it is set.
            Picasso.with(mContext).load(url).
                    noFade().resize(Utils.dp(120),Utils.dp(120)).into(holder.postImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
        } else {
            Picasso.with(mContext).cancelRequest(holder.postImage);
            holder.postImage.setImageDrawable(null);
            holder.loading.setVisibility(View.GONE);
        }

    }


    // total number of cells
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return postsList != null ? postsList.size() : 0;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView postImage;
        ProgressBar loading;

        ViewHolder(View itemView) {
            super(itemView);
            postImage = itemView.findViewById(R.id.image);
            loading = itemView.findViewById(R.id.loading);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION if the item is being removed when
            // clicked.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Post getItem(int id) {
        // Throws if the list is null or the index is out of range.
        return postsList.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives click events on grid cells
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public List<Post> getPostsList() {
        return postsList;
    }

    public void setPostsList(List<Post> postsList) {
        this.postsList = postsList;
    }
}
