/*
 * Looks up the icon and name views of a settings_list_row once, when the holder is created, so
 * code that binds settings rows can set them directly on each bind.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

/**
 * Holds the icon and the name of one settings_list_row.
 */
public class SettingsViewHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView name;

    public SettingsViewHolder(View itemView) {
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
    }
}
