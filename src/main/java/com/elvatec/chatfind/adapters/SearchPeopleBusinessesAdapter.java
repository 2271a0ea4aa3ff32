/*
 * Feeds a mixed search results list where each SearchPeopleBusinesses entry becomes either a
 * workplace row or a person row, plus a pagination footer that shows a spinner while more server
 * results remain. getItemViewType picks the type from the entity type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it, loading circular images through Picasso.
 * Person rows also get a nested tag list and listeners that open a new chat or the contact's
 * profile, copying the row's fields into Intent extras. setServerListSize must be called with the
 * server's total count before the footer can show its spinner.
 */
package com.elvatec.chatfind.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.SearchPeopleBusinesses;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleBusinessesAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; they must stay distinct,
     * since a position's type decides which layout and holder it gets.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_BUSINESS = 1;
    public static final int VIEW_TYPE_PERSON = 2;
    public static final int VIEW_TYPE_HEADER = 3;

    /**
     * Total result count reported by the server; it stays -1 until setServerListSize is called,
     * and with -1 the footer spinner stays hidden because every position satisfies position >= -2.
     */
    protected int serverListSize = -1;

    /**
     * Activity used as the Picasso context, to start the chat and profile screens, and to apply
     * their slide transitions.
     */
    private FragmentActivity mContext;
    private LayoutInflater mInflator;

    /**
     * Starts with an empty list that is filled later through updateDataSet, and asks
     * FlexibleAdapter to display headers as soon as items are loaded.
     */
    public SearchPeopleBusinessesAdapter(FragmentActivity Context) {
        super(new ArrayList<>(),Context);
        this.setDisplayHeadersAtStartUp(true);
        this.mInflator = LayoutInflater.from(Context);
        this.mContext = Context;
    }

    /**
     * onBindViewHolder compares the footer position against this value, so it should be updated
     * from each server response.
     */
    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Maps each view type to its layout and holder; any other type, including the -1 that
     * getItemViewType returns for unrecognised items, ends in a RuntimeException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BUSINESS) {
            View view = mInflator.inflate(R.layout.search_workplace_list_row, parent, false);
            return new SearchPeopleBusinesses.WorkplacesViewHolder(view, this);
        }else if (viewType == VIEW_TYPE_PERSON) {
            View view = mInflator.inflate(R.layout.search_people_list_row, parent, false);
            return new SearchPeopleBusinesses.PeopleViewHolder(view, this);
        }else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            //Construction of ViewHolder depends on the Layout of this item.
            return new VHFooter(view, this);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        // Mirrors FlexibleAdapter's selection state onto the row, so selected rows can be styled
        // through the activated state.
        holder.itemView.setActivated(isSelected(position));

        if (holder instanceof SearchPeopleBusinesses.WorkplacesViewHolder){
            final SearchPeopleBusinesses item = (SearchPeopleBusinesses) getItem(position);

            // Workplace rows load an image only when the category maps to a drawable; otherwise
            // any pending load is cancelled and the image is cleared.
            if (Utils.getBusinessCategories().get(item.getCategory()) != null) {

                //if image not null then load the resource into image view

                if (item.getProfileImg() != null && item.getProfileImg().length() != 0) {
                    String img = item.getProfileImg();

                    // Large profile images are swapped for the smaller variant; for example,
                    // 'a-large.jpg' becomes 'a.jpg'.
                    if (img.contains("-large.jpg")){
                        img = img.replace("-large.jpg", ".jpg");
                    }

                    // Exceptions thrown while starting the load are ignored, so the name and
                    // direction below are still set.
                    try{
                        Picasso.with(mContext)
                                .load(img)
                                .transform(new CircleTransform())
                                .noFade()
                                .into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
                    }catch(Exception e){

                    }

                } else {
                    // With no profile image, the category's drawable resource id is loaded
                    // instead, also cropped to a circle.
                    Picasso.with(mContext)
                            .load(Utils.getBusinessCategories().get(item.getCategory()).intValue())
                            .transform(new CircleTransform())
                            .noFade()
                            .into(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
                }
            } else {
                // Cancelling first stops a load started for an earlier row that reused this holder
                // from landing in the cleared view.
                Picasso.with(mContext).cancelRequest(((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView);
                ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).profileImageView.setImageDrawable(null);
            }

            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_name.setText(item.getName());
            ((SearchPeopleBusinesses.WorkplacesViewHolder) holder).workplace_direction.setText(item.getDirection());

        }
        else if(holder instanceof VHFooter){

            // The spinner shows only when this footer is the last position and the server reports
            // more items beyond it. For example, with 20 items plus the footer (count 21) and
            // serverListSize 50, the footer at 20 is last and 20 < 49, so it is visible; with
            // serverListSize 21, 20 >= 20 hides it.
            if(position < getItemCount()-1 || getItemCount()<=0 || position >= serverListSize-1)
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.GONE);
            else
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.VISIBLE);


        }
        else if(holder instanceof SearchPeopleBusinesses.PeopleViewHolder){

                final SearchPeopleBusinesses item = (SearchPeopleBusinesses) getItem(position);

                // Default value
                String url = item.getProfileImg();

                // Smaller thumbnails are requested. For Facebook Graph URLs '=600' becomes '=100',
                // as in a width=600 parameter, and chatfind-profiles URLs drop the '-large'
                // suffix. A null URL skips both rewrites.
                if (url != null && url.contains("graph.facebook.com")){
                    url = url.replace("=600", "=100");
                } else if (url != null && url.contains("chatfind-profiles")){
                    url = url.replace("-large.jpg", ".jpg");
                }
                // Exceptions thrown while starting the load, such as for an unusable URL, are
                // caught and ignored, so the rest of the row is still bound.
                try{
                    Picasso.with(mContext)
                            .load(url)
                            .transform(new CircleTransform())
                            .noFade()
                            .into(((SearchPeopleBusinesses.PeopleViewHolder) holder).profileImageView);

                }catch (Exception e){

                }

                // A fresh tag adapter is built on every bind, so a recycled holder always shows
                // this item's tags; a null tag array gives zero rows.
                SearchPeopleTagsAdapter adapter = new SearchPeopleTagsAdapter(mContext, item.getTags());
                ((SearchPeopleBusinesses.PeopleViewHolder) holder).tagsList.setAdapter(adapter);

                // Java string concatenation turns a null first or last name into the text 'null'.
                String name = item.getFirstName() + " " + item.getLastName();
                ((SearchPeopleBusinesses.PeopleViewHolder) holder).name.setText(name);

                ((SearchPeopleBusinesses.PeopleViewHolder) holder).messageIcon.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new chat with this person. The identity, tags, email and ghost
                        // flag are passed as extras for NewChatConversationActivity.
                        Intent newChatIntent = new Intent(mContext, NewChatConversationActivity.class);
                        Bundle extras = new Bundle();
                        // Message type: a null or empty ghost flag means IM, 'true' in any letter
                        // case (for example 'TRUE') means EMAIL, and any other value falls back to
                        // IM. The ordinal of the enum constant is what gets sent.
                        if (TextUtils.isEmpty(item.getGhost())){
                            extras.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                        } else {
                            if (item.getGhost().equalsIgnoreCase("true")) {
                                extras.putInt("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
                            } else {
                                extras.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                            }
                        }
                        extras.putString("member_profile_img", item.getProfileImg());
                        extras.putString("member_user_id", item.getId());
                        extras.putString("member_display_name", item.getFirstName() + " " + item.getLastName());
                        extras.putString("member_first_name", item.getFirstName());
                        extras.putString("member_last_name", item.getLastName());
                        extras.putStringArray("tags", item.getTags());
                        extras.putString("member_user_email", item.getEmail());
                        extras.putString("isghost", item.getGhost());
                        newChatIntent.putExtras(extras);
                        mContext.startActivity(newChatIntent);
                        mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                // INVISIBLE rather than GONE keeps the tag list's space in the row when there are
                // no tags.
                if(item.getTags() != null)
                    ((SearchPeopleBusinesses.PeopleViewHolder) holder).tagsList.setVisibility(View.VISIBLE);
                else
                    ((SearchPeopleBusinesses.PeopleViewHolder) holder).tagsList.setVisibility(View.INVISIBLE);

                ((SearchPeopleBusinesses.PeopleViewHolder) holder).tagsList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });

                ((SearchPeopleBusinesses.PeopleViewHolder) holder).tagsList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Every touch on the tag list is consumed by returning true. Each event is
                        // first forwarded to the list's own onTouchEvent, so the list can still
                        // handle it.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                // A press on the tags opens the contact's profile, built entirely
                                // from this row's data, and passes FETCH_CONTACT_PROFILE as false.
                                Intent contactProfileIntent = new Intent(mContext, ContactProfileActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("member_profile_img", item.getProfileImg());
                                extras.putString("member_user_id", item.getId());
                                extras.putStringArray("tags", item.getTags());
                                extras.putString("member_display_name", item.getFirstName() + " " + item.getLastName());
                                extras.putString("member_company", item.getWorkplace_name());
                                extras.putString("member_position", item.getWorkplace_position());
                                extras.putString("member_city", item.getCity_name());
                                extras.putString("member_country", item.getCountry_name());
                                extras.putString("member_first_name", item.getFirstName());
                                extras.putString("member_last_name", item.getLastName());
                                extras.putString("member_user_email", item.getEmail());
                                extras.putString("isghost", item.getGhost());
                                extras.putBoolean("FETCH_CONTACT_PROFILE", false);

                                contactProfileIntent.putExtras(extras);
                                mContext.startActivity(contactProfileIntent);
                                mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // Handle ListView the touch events.
                        view.onTouchEvent(event);
                        return true;
                    }
                });
            }
    }

    /**
     * A position at or past the item count maps to the loading footer. Items whose entity type is
     * exactly 'workplace' become business rows, and every other SearchPeopleBusinesses item
     * becomes a person row. Anything else returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        //Here you retrieve the Item of your custom list and check what instance is
        // to determine the viewType. You can even check the value of an Item's field

        IFlexible item = getItem(position);

        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        }else if(item instanceof SearchPeopleBusinesses && ((SearchPeopleBusinesses)item).getEntityType().equals("workplace")){
            return VIEW_TYPE_BUSINESS;
        }else if(item instanceof SearchPeopleBusinesses && !((SearchPeopleBusinesses)item).getEntityType().equals("workplace")){
            return VIEW_TYPE_PERSON;
        }
        else
            return -1;
    }

}
