/*
 * Caches the four child views of an employee_list_row once, when the RecyclerView holder is
 * created, so binding code in this package can set them on each bind without repeated findViewById
 * lookups.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

/**
 * Holds the picture, job title, full name and message icon of one employee_list_row.
 */
class EmployeesViewHolder extends RecyclerView.ViewHolder {
    ImageView profileImageView;
    TextView title, employee_fullname;
    /**
     * Kept as a plain View, so the layout's message_icon may be any view type.
     */
    View messageIcon;

    public EmployeesViewHolder(View itemView) {
        super(itemView);

        profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
        title = (TextView) itemView.findViewById(R.id.title);
        employee_fullname = (TextView) itemView.findViewById(R.id.employee_fullname);
        messageIcon = itemView.findViewById(R.id.message_icon);
    }
}
