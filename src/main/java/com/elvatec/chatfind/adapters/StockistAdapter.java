/*
 * Shows store listings as rows with a circular profile image, a name and a formatted distance.
 * StockistViewHolder caches the row views once per inflated view_stockist layout, and
 * onBindViewHolder refills them from the listing at each position. The row's separator is drawn
 * under every row except the last.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StockistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of one view_stockist row so binding does not repeat the findViewById
     * lookups; button is found here but is not bound by this adapter.
     */
    public class StockistViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView distance;
        public ImageView image;
        public LinearLayout button;
        public LinearLayout bottom_separator;

        public StockistViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            distance = view.findViewById(R.id.distance);
            button = view.findViewById(R.id.button);
            bottom_separator = view.findViewById(R.id.bottom_separator);
        }
    }

    private List<SupernovaRawData.PostStoreListing> storeListing;
    private Context mContext;

    public StockistAdapter(List<SupernovaRawData.PostStoreListing> storeListing, Context context) {
        this.storeListing = storeListing;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_stockist, parent, false);

        return new StockistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // A null entry in the list leaves the recycled row exactly as its previous binding left
        // it.
        if (storeListing.get(position) != null) {
            final SupernovaRawData.PostStoreListing data = storeListing.get(position);

            // Picasso shows the nophotos placeholder while loading, crops the result to a circle
            // and skips the fade-in. With no image URL, no request is made at all.
            if (data.getProfile_img() != null) {
                Picasso.with(mContext).load(data.getProfile_img()).transform(new CircleTransform()).noFade().placeholder(R.drawable.nophotos).into(((StockistViewHolder) holder).image);
            }
            ((StockistViewHolder) holder).name.setText(data.getName() != null ? data.getName() : "");

            // The stored distance is multiplied by 1000 before formatting, so a listing distance
            // of 1.25 is passed as 1250.0f.
            String meters_dir_direction = Utils.formatDistance((float) (data.getDistance() * 1000));

            ((StockistViewHolder) holder).distance.setText(meters_dir_direction);

            // With three listings, positions 0 and 1 show the separator and position 2 hides it,
            // so no line appears under the final row.
            if (position < storeListing.size() - 1) {
                ((StockistViewHolder) holder).bottom_separator.setVisibility(View.VISIBLE);
            } else {
                ((StockistViewHolder) holder).bottom_separator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, which keeps onBindViewHolder from ever indexing into it.
        return storeListing != null ? storeListing.size() : 0;
    }
}
