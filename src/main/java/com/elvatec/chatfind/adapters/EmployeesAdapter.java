/*
 * Lists the employees of one workplace, each row showing a circular profile image loaded with
 * Picasso, a title and a full name. Tapping the image opens ContactProfileActivity, and tapping
 * the message icon opens NewChatConversationActivity. Both screens get the same member and
 * business extras, built from the bound EmployeeInformation and the shared WorkplaceInformation,
 * and the chat screen also gets a message type chosen from the ghost flag.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class EmployeesAdapter extends RecyclerView.Adapter<EmployeesViewHolder> {

    /**
     * Replaced by the constructor's list, which must be non-null because getItemCount and binding
     * call it directly.
     */
    List<EmployeeInformation> mData = Collections.emptyList();
    WorkplaceInformation mWorkplaceInfo;
    private LayoutInflater mInflator;
    private Context mContext;

    public EmployeesAdapter(Context context, List<EmployeeInformation> data, WorkplaceInformation workplaceInformation) {
        mInflator = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.mWorkplaceInfo = workplaceInformation;
    }

    @Override
    public EmployeesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the view RecyclerView layout
        // params, which are MarginLayoutParams, so the setMargins call that follows takes effect.
        View view = mInflator.inflate(R.layout.employee_list_row, parent, false);
        // bottom margin between rows
        setMargins(view, 0, 0, 0, (int) Utils.pxFromDp(mContext, 10));

        EmployeesViewHolder holder = new EmployeesViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(EmployeesViewHolder holder, int position) {
        // Listeners are set again on every bind and capture this employee, so a reused holder
        // opens the screens for the employee it now shows.
        final EmployeeInformation current = mData.get(position);
        try {
            Picasso.with(mContext)
                    .load(current.getProfile_img())
                    .transform(new CircleTransform())
                    .into(holder.profileImageView);
        } catch (Exception ex) {
        }
        holder.title.setText(current.title);
        holder.employee_fullname.setText(current.full_name);

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Start Profile Activity
                // pass the profile img url
                // pass the user email
                Intent profile = new Intent(mContext, ContactProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("member_profile_img", current.getProfile_img());
                bundle.putString("member_user_id", current.getPerson_id());
                // getChatContact() is dereferenced for tags and email, so a click throws if the
                // employee has no ChatContact.
                bundle.putStringArray("tags", current.getChatContact().getTags());
                bundle.putString("member_display_name", current.getFull_name());
                bundle.putString("business_profile_img", mWorkplaceInfo.getProfileImage());
                bundle.putString("business_name", mWorkplaceInfo.getWorkplace_name());
                bundle.putString("business_id", mWorkplaceInfo.getWorkplace_id());
                bundle.putString("member_first_name", current.getFirstName());
                bundle.putString("member_last_name", current.getLastName());
                bundle.putString("member_user_email", current.getChatContact().getEmail());
                bundle.putString("isghost", current.getGhost());
                bundle.putBoolean("FETCH_CONTACT_PROFILE", false);
                profile.putExtras(bundle);
                mContext.startActivity(profile);
            }
        });

        // set an onclick listener for the message icon
        holder.messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start chat conversation activity
                // pass the profile img url
                // pass the user email
                Intent chat = new Intent(mContext, NewChatConversationActivity.class);
                Bundle bundle = new Bundle();

                // TextUtils.isEmpty covers null, so a null ghost never reaches equalsIgnoreCase.
                // Null or empty gives IM, "TRUE" or "true" gives EMAIL, and "false" or anything
                // else gives IM.
                if (TextUtils.isEmpty(current.getGhost())) {
                    // The enum's ordinal is sent, so the receiver must decode it against the same
                    // MESSAGE_TYPE order.
                    bundle.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                } else if (current.getGhost().equalsIgnoreCase("true")) {
                    bundle.putInt("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
                } else {
                    bundle.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                }

                bundle.putString("member_user_id", current.getPerson_id());
                bundle.putString("member_profile_img", current.getProfile_img());
                bundle.putStringArray("tags", current.getChatContact().getTags());
                bundle.putString("member_display_name", current.getFull_name());
                bundle.putString("business_profile_img", mWorkplaceInfo.getProfileImage());
                bundle.putString("business_name", mWorkplaceInfo.getWorkplace_name());
                bundle.putString("business_id", mWorkplaceInfo.getWorkplace_id());
                bundle.putString("member_first_name", current.getFirstName());
                bundle.putString("member_last_name", current.getLastName());
                bundle.putString("member_user_email", current.getChatContact().getEmail());
                bundle.putString("isghost", current.getGhost());

                chat.putExtras(bundle);
                mContext.startActivity(chat);
            }
        });
    }

    /**
     * Changes margins only when the view already has MarginLayoutParams; otherwise the call does
     * nothing. requestLayout makes the new margins apply on the next layout pass.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
