/*
 * Holds the image and two text views of one businesses row, found once by id in the constructor so
 * BusinessesAdapter can bind without searching the view tree.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

class BusinesssesViewHolder extends RecyclerView.ViewHolder{
    TextView name, businessDistance;
    ImageView profileImageView;

    public BusinesssesViewHolder(View itemView) {
        super(itemView);

        profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
        name = (TextView) itemView.findViewById(R.id.name);
        // Hidden on the add row and made visible again on business rows.
        businessDistance = (TextView) itemView.findViewById(R.id.businessDistance);
    }
}
