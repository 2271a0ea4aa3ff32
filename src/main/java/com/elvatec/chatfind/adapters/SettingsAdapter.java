/*
 * Supplies RecyclerView rows for a list of SettingsMenuItems. onCreateViewHolder inflates
 * settings_list_row into a SettingsViewHolder, and onBindViewHolder copies the item at the same
 * position into that holder's icon and name views.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder> {

    private List<SettingsMenuItems> menuitems = new ArrayList<SettingsMenuItems>();
    private LayoutInflater mInflater;

    /**
     * The inflater is taken once from the given context and reused for every row this adapter
     * creates.
     */
    public SettingsAdapter(Context context,List<SettingsMenuItems> menuitems) {
        this.menuitems = menuitems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.settings_list_row, parent, false);
        SettingsViewHolder viewHolder = new SettingsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        SettingsMenuItems current = menuitems.get(position);

        holder.icon.setImageResource(current.getIcon());
        holder.name.setText(current.getName());

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position and
        // menuitems.get never runs on null.
        return menuitems == null ? 0 : menuitems.size();
    }
}
