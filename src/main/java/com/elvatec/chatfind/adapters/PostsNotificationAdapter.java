/*
 * Binds rows of a cursor over the posts-notification table into recycler rows. Each row's stanza
 * element name and JSON payload become a profile image, an optional event image and a styled
 * message. onCreateViewHolder inflates a data-bound row. onBindViewHolderCursor reads the cursor's
 * current row, parses the payload with Gson into the model for that stanza, and calls the bind
 * helpers, which load images with Picasso into the binding held in the shared mBinding field. Taps
 * are routed through openUserProfile, openBizProfile or openPostSinglePage, each of which casts
 * the context to an Activity. For follower rows the event image also acts as a follow or unfollow
 * toggle that reads the local profile, sends a Retrofit request and, on success, queues a job to
 * refresh the following list.
 */
package com.elvatec.chatfind.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
import com.elvatec.chatfind.api.models.postnotifications.EndorsedYou;
import com.elvatec.chatfind.api.models.postnotifications.FollowedYou;
import com.elvatec.chatfind.api.models.postnotifications.LikedYourPost;
import com.elvatec.chatfind.api.models.postnotifications.PostStats;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.CommentedPost;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.product.PurchaseProduct;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.databinding.PostNotificationsListRowBinding;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.CursorRecyclerAdapter;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.accounts.RetrieveFollowingJob;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cursor-driven RecyclerView adapter. The base helper passes the cursor to onBindViewHolderCursor,
 * and every column read below comes from whatever row that cursor is on, using the
 * postsnotificationtable_ column names.
 */
public class PostsNotificationAdapter extends CursorRecyclerAdapter<PostsNotificationViewHolder> {

    /**
     * Log tag built from the simple class name. It is used by the payment cases and by the follow
     * and unfollow failure callbacks.
     */
    private final String TAG = PostsNotificationAdapter.class.getSimpleName();

    /**
     * This context must be an Activity. The open* helpers cast it, and the unfollow dialog is
     * built on it. The inflater and Picasso use it as well.
     */
    private Context mContext;
    /**
     * Ids of the accounts being followed, read once in the constructor. FOLLOWEDYOU rows check it
     * to choose between the unfollow prompt and the follow button, and a null list leaves the
     * toggle hidden.
     */
    private final ArrayList<String> followingList;
    /**
     * Background job queue taken from the application. A RetrieveFollowingJob is added to it after
     * a follow or unfollow request succeeds.
     */
    private final JobManager mJobManager;
    /**
     * Retrofit service for the accounts endpoint; it sends the follow and unfollow requests built
     * from the row's payload.
     */
    private AccountsService mAccountService;

    /**
     * Binding of the row currently being created or bound. It is overwritten on every create and
     * bind, so code that runs later, such as click handlers and network callbacks, must capture
     * its own copy, as the FOLLOWEDYOU case does with thisBinding.
     */
    private PostNotificationsListRowBinding mBinding;

    /**
     * Only the context and the initial cursor come from the caller. The following list, job
     * manager and accounts service are fetched here from application-level sources, so the
     * application's job manager must already exist when the adapter is built.
     */
    public PostsNotificationAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.mContext = context;

        // A snapshot taken at construction. Rows bound later test membership against this
        // reference rather than fetching the list again on each bind.
        followingList = Utils.fetchFollowingList();

        // get() unwraps the holder returned by the application, giving the queue used for
        // background refresh jobs.
        mJobManager = ChatFindApplication.getJobManager().get();
        // Builds the AccountsService implementation from the client registered under the
        // "accounts" key.
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
    }

    @Override
    public PostsNotificationViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // The binding of the row being bound is kept in a field: onBindViewHolderCursor sets it
        // from the holder's view, and the bind helpers write to it.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.post_notifications_list_row, parent, false);
        // The holder only wraps the root view. The binding is recovered on each bind from the item
        // view with DataBindingUtil.getBinding, not stored on the holder.
        return new PostsNotificationViewHolder(mBinding.getRoot());
    }


    @Override
    public void onBindViewHolderCursor(final PostsNotificationViewHolder holder,final Cursor cursor) {
        // Repoints the shared field at this row's binding, so the helpers and the views set below
        // belong to the row being bound and not to the last row inflated.
        mBinding = DataBindingUtil.getBinding(holder.itemView);

        // With a null or empty cursor nothing is bound and the row keeps whatever it showed
        // before.
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }

        // The stanza name selects the notification kind in the inner switch. getColumnIndexOrThrow
        // throws IllegalArgumentException if the column is missing from the cursor.
        final String stanzaElementName = cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_stanzaelementname"));

        //Dont display notification if stanza-name is in the list
        if (Arrays.asList(Constants.NOTIFICATION_NOT_DISPLAYED).contains(stanzaElementName)){
            // Suppressed stanzas return before the reset below, so the row's views are left as
            // they were.
            return;
        }

        // Holders are recycled, so the message text and both images are cleared and hidden first.
        // Each case then turns on only what it sets, and a case that binds nothing leaves a blank
        // row.
        mBinding.notificationMessage.setText("");
        mBinding.notificationMessage.setVisibility(View.GONE);
        mBinding.eventImageView.setVisibility(View.GONE);
        mBinding.imageView.setVisibility(View.GONE);

        // Only type 0 is handled. Any other value falls out of the switch with the row in its
        // cleared state.
        final int notificationType = cursor.getInt(cursor.getColumnIndexOrThrow("postsnotificationtable_notificationtype"));
        switch (notificationType) {
            case 0:
                // Payload, body and title are read for every type-0 row. Only the two post-sale
                // cases use body and title; the others build their text from the payload.
                final String jsonPayLoad = cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_jsonpayload"));
                String notificationBody = cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_notificationbody"));
                final String notificationTitle = cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_notificationtitle"));
                switch (stanzaElementName) {
                    case "LIKEDYOURPOST":
                        // The anonymous TypeToken subclass carries the target type for Gson. A
                        // null or empty payload string makes Gson return null, which this case
                        // checks before using the result.
                        final LikedYourPost likedYourPost = new Gson().fromJson(jsonPayLoad, new TypeToken<LikedYourPost>() {
                        }.getType());

                        if (likedYourPost == null) {
                            return;
                        }

                        // post image
                        String[] evImgUrls = {Constants.placeholder_contact_img};
                        // The liked post's images are looked up in the local posts table by post
                        // id. The placeholder stays in evImgUrls when no local row matches.
                        final String selection = "posts_postid =? ";
                        final String[] selectionArgs = {likedYourPost.getPostId()};
                        Cursor postCursor = ChatFindApplication.getContext().getContentResolver()
                                .query(ChatFindContentProvider.POSTS_CONTENT_URI, new String[]{"_id", "posts_images"},
                                        selection, selectionArgs, null);
                        if (postCursor != null && postCursor.getCount() > 0) {
                            postCursor.moveToFirst();
                            // posts_images holds a JSON array of image URL strings. The parsed
                            // array replaces the placeholder array, and its first element is
                            // shown.
                            evImgUrls = new Gson().fromJson(postCursor.getString(
                                    postCursor.getColumnIndexOrThrow(
                                            "posts_images")), String[].class);
                            postCursor.close();
                        }
                        // Shows the first local image, or the placeholder if the post is not
                        // stored locally.
                        bindEventImage(evImgUrls[0], likedYourPost.getPostId());

                        // profile image
                        String profileUrl = likedYourPost.getUserAccountAvatar();
                        // Replaces a "-large.jpg" part with ".jpg". For example, ".../a-large.jpg"
                        // becomes ".../a.jpg". String.replace acts on every occurrence, not only
                        // the suffix.
                        if (profileUrl.contains("-large.jpg")){
                            profileUrl = profileUrl.replace("-large.jpg", ".jpg");
                        }
                        bindProfileImage(profileUrl, holder.imageView);

                        // notification message
                        final String firstNameLastName = likedYourPost.getUserAccountName();
                        // Reads "<name> liked your post <relative time>". The name is placed first
                        // so the bold span below can start at index 0.
                        final String message4LikedYourPost = firstNameLastName + " liked your post " + getTimeStamp(likedYourPost.getCreateTimeStamp());
                        SpannableString ss = new SpannableString(message4LikedYourPost);
                        // Bold runs over exactly the name's characters. A 7-character name gives
                        // the span 0 to 7.
                        ss.setSpan(new StyleSpan(Typeface.BOLD), // Span to turn text bold
                                0, // Start index
                                firstNameLastName.length(), // End index
                                0 // flags
                        );
                        // The color span starts one character after the last space and runs to the
                        // end, so it covers only the final word of the message. If the time text
                        // ended in "2 hours ago", only "ago" would be colored.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))// Span to set text color to some RGB value
                                , message4LikedYourPost.lastIndexOf(" ") + 1, message4LikedYourPost.length()
                                , 0);
                        mBinding.notificationMessage.setText(ss);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(likedYourPost.getUserId());
                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(likedYourPost.getUserId());
                            }
                        });

                        break;

                    // Endorsement rows use the endorser's avatar, a fixed drawable as the event
                    // image and the same bold-name, colored-last-word message layout.
                    case "ENDORSEDYOU":

                        final EndorsedYou endorsedYou = new Gson().fromJson(jsonPayLoad, new TypeToken<EndorsedYou>() {
                        }.getType());

                        //Set profile Image
                        bindProfileImage(endorsedYou.getUserAccountAvatar(), holder.imageView);

                        // The drawable overload is used here because there is no post picture for
                        // an endorsement.
                        bindEventImage(R.drawable.ic_notification_profile_endorsed);

                        // Reads "<name> endorsed you <relative time>". The bold span below ends at
                        // the name's length, and the color span again covers only the text after
                        // the last space.
                        String endorsedYouNotification = endorsedYou.getUserAccountName() + " endorsed you " + getTimeStamp(endorsedYou.getCreateTimeStamp());

                        SpannableString spannableEndorseYouString = new SpannableString(endorsedYouNotification);
                        spannableEndorseYouString.setSpan(new StyleSpan(Typeface.BOLD), // Span to turn text bold
                                0, // Start index
                                endorsedYou.getUserAccountName().length(), // End index
                                0 // flags
                        );
                        spannableEndorseYouString.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))// Span to set text color to some RGB value
                                , endorsedYouNotification.lastIndexOf(" ") + 1, endorsedYouNotification.length()
                                , 0);

                        mBinding.notificationMessage.setText(spannableEndorseYouString);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(endorsedYou.getUserId());
                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(endorsedYou.getUserId());
                            }
                        });

                        break;
                    case "FOLLOWEDYOU":
                        // Follower payloads expose the id through getUserid, not getUserId as the
                        // like and endorse payloads do.
                        final FollowedYou followedYou = new Gson().fromJson(jsonPayLoad, new TypeToken<FollowedYou>() {
                        }.getType());
                        //Set profile Image
                        bindProfileImage(followedYou.getUserAccountAvatar(), holder.imageView);

                        // Reads "<name> started following you <relative time>", styled the same
                        // way as the like and endorse messages.
                        final String followedYouNotification = followedYou.getUserAccountName() + " started following you " + getTimeStamp(followedYou.getCreateTimeStamp());
                        SpannableString spannableFollowYouString = new SpannableString(followedYouNotification);
                        spannableFollowYouString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , followedYou.getUserAccountName().length() // End index
                                , 0 // flags
                        );
                        spannableFollowYouString.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#9b9b9b")) // Span to set text color to some RGB value
                                , followedYouNotification.lastIndexOf(" ") + 1, followedYouNotification.length()
                                , 0);
                        mBinding.notificationMessage.setText(spannableFollowYouString);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // open the follower's profile on click
                        final PostNotificationsListRowBinding thisBinding = mBinding;
                        // Clicking the avatar re-parses the captured JSON and opens the profile
                        // for the matching stanza; for this row the FOLLOWEDYOU branch runs. Any
                        // exception thrown while parsing or opening is caught and ignored, so a
                        // failed tap does nothing.
                        mBinding.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Inside case 0 this test is always true, because
                                    // notificationType is final and equals 0.
                                    if (notificationType == 0) {
                                        switch (stanzaElementName) {
                                            case "ENDORSEDYOU":
                                                final EndorsedYou endorsedYou1 = new Gson().fromJson(jsonPayLoad, new TypeToken<EndorsedYou>() {
                                                }.getType());
                                                openUserProfile(endorsedYou1.getUserId());
                                                break;
                                            case "FOLLOWEDYOU":
                                                final FollowedYou mFollowedYou = new Gson().fromJson(jsonPayLoad, new TypeToken<FollowedYou>() {
                                                }.getType());
                                                openUserProfile(mFollowedYou.getUserid());
                                                break;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Tapping the message forwards to the avatar's listener, so both open the
                        // same follower profile.
                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                thisBinding.imageView.performClick();
                            }
                        });

                        // INVISIBLE hides the toggle but keeps its space in the layout. It stays
                        // hidden when followingList is null; otherwise bindEventImage makes it
                        // visible again.
                        mBinding.eventImageView.setVisibility(View.INVISIBLE);

                        // A follower who is already followed back gets the followed icon and an
                        // unfollow prompt. Anyone else gets the follow button.
                        if (followingList != null) {
                            if (followingList.contains(followedYou.getUserid())) {
                                bindEventImage(R.drawable.ic_notification_profile_endorsed);
                                mBinding.eventImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is titled with the follower's name. Cancel
                                        // only dismisses it, and Unfollow runs the request below.
                                        new AlertDialog.Builder(mContext)
                                                .setTitle("Unfollow " + followedYou.getUserAccountName() + "?")

                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                })

                                                .setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The icon is switched to the follow button and the
                                                        // listener removed before any request is sent. This
                                                        // means a second tap on this row cannot start
                                                        // another unfollow.
                                                        Picasso.with(mContext).load(R.drawable.ic_notification_follow_button)
                                                                .noFade()
                                                                .into(thisBinding.eventImageView);

                                                        thisBinding.eventImageView.setOnClickListener(null);

                                                        // UnFollow
                                                        Cursor mProfileCursor = ChatFindApplication.getContext().getContentResolver()
                                                                .query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
                                                        if (mProfileCursor != null) {
                                                            if (mProfileCursor.moveToFirst()) {
                                                                final String selfUserId = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                                        "myprofile_contact_id"));
                                                                String selfUserAvatar = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                                        "myprofile_profile_img"));
                                                                String selfFirstName = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                                        "myprofile_first_name"));
                                                                String selfLastName = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                                        "myprofile_last_name"));

                                                                // Joins first and last name with one space. Java
                                                                // string concatenation turns a null part into the
                                                                // text "null".
                                                                String selfUserName = selfFirstName + " " + selfLastName;

                                                                // Unfollow request
                                                                Follow unfollow = new Follow();
                                                                unfollow.setFollowedaccountavatar(followedYou.getUserAccountAvatar());
                                                                unfollow.setFollowedaccounttags(new String[0]);
                                                                unfollow.setFollowedaccountname(followedYou.getUserAccountName());
                                                                unfollow.setFollowedaccountid(followedYou.getUserid());
                                                                unfollow.setFollowedaccounttype(AccountType.PERSONAL.name());
                                                                unfollow.setFollowedaccountlocations(new LatLng[0]);
                                                                unfollow.setUserid(selfUserId);
                                                                unfollow.setUseraccountavatar(selfUserAvatar);
                                                                unfollow.setUseraccounttype(AccountType.PERSONAL);
                                                                unfollow.setUseraccountname(selfUserName);



                                                                // Sent asynchronously; Retrofit on Android delivers
                                                                // the callbacks on the main thread. On success, a
                                                                // background job refreshes the following list for
                                                                // selfUserId.
                                                                mAccountService.unfollow(unfollow).enqueue(new Callback<Void>() {
                                                                    @Override
                                                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                                                        if (response.isSuccessful()) {
                                                                            mJobManager.addJobInBackground(new RetrieveFollowingJob(selfUserId));

                                                                        } else {
                                                                            // A non-successful response puts the followed icon
                                                                            // back into the captured row's event image.
                                                                            Picasso.with(mContext).load(R.drawable.ic_notification_profile_endorsed)
                                                                                    .noFade()
                                                                                    .into(thisBinding.eventImageView);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<Void> call, Throwable t) {
                                                                        // A transport failure is only logged.
                                                                        Log.d(TAG, "follow onFailure - " + t.getLocalizedMessage());
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    }
                                                })
                                                .create()
                                                .show();

                                    }
                                });
                            } else {
                                // The follower is not yet followed back, so the follow button is
                                // shown.
                                bindEventImage(R.drawable.ic_notification_follow_button);
                                mBinding.eventImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The followed icon is shown and the listener removed
                                        // before the request, so repeated taps on this row send
                                        // one follow at most.
                                        Picasso.with(mContext).load(R.drawable.ic_notification_profile_endorsed)
                                                .noFade()
                                                .into(thisBinding.eventImageView);


                                        thisBinding.eventImageView.setOnClickListener(null);

                                        // Reads the same profile fields as the unfollow path.
                                        // Without a profile row, no follow request is made.
                                        Cursor mProfileCursor = ChatFindApplication.getContext().getContentResolver()
                                                .query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
                                        if (mProfileCursor != null) {
                                            if (mProfileCursor.moveToFirst()) {
                                                final String selfUserId = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                        "myprofile_contact_id"));
                                                String selfUserAvatar = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                        "myprofile_profile_img"));
                                                String selfFirstName = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                        "myprofile_first_name"));
                                                String selfLastName = mProfileCursor.getString(mProfileCursor.getColumnIndexOrThrow(
                                                        "myprofile_last_name"));

                                                String selfUserName = selfFirstName + " " + selfLastName;

                                                // Follow request
                                                Follow follow = new Follow();
                                                follow.setFollowedaccountavatar(followedYou.getUserAccountAvatar());
                                                follow.setFollowedaccounttags(new String[0]);
                                                follow.setFollowedaccountname(followedYou.getUserAccountName());
                                                follow.setFollowedaccountid(followedYou.getUserid());
                                                follow.setFollowedaccounttype(AccountType.PERSONAL.name());
                                                follow.setFollowedaccountlocations(new LatLng[0]);
                                                follow.setUserid(selfUserId);
                                                follow.setUseraccountavatar(selfUserAvatar);
                                                follow.setUseraccounttype(AccountType.PERSONAL);
                                                follow.setUseraccountname(selfUserName);

                                                // On success, the following list is refreshed by a
                                                // background job for the current user.
                                                mAccountService.follow(follow).enqueue(new Callback<Void>() {
                                                    @Override
                                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                                        if (response.isSuccessful()) {
                                                            mJobManager.addJobInBackground(new RetrieveFollowingJob(selfUserId));
                                                        } else {
                                                            // A non-successful response restores the follow
                                                            // button image in the captured row.
                                                            Picasso.with(mContext).load(R.drawable.ic_notification_follow_button)
                                                                    .noFade()
                                                                    .into(thisBinding.eventImageView);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Void> call, Throwable t) {
                                                        // A transport failure is only logged.
                                                        Log.d(TAG, "follow onFailure - " + t.getLocalizedMessage());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });

                            }
                        }
                        break;

                    case "IMPRESSIONSREACHED":
                        // PostStats wraps the post and its impression count. The avatar shown is
                        // the post's associated account.
                        PostStats postStats = new Gson().fromJson(jsonPayLoad, new TypeToken<PostStats>() {
                        }.getType());
                        bindProfileImage(postStats.getPost().getAssociateAccountAvatar(), holder.imageView);

                        // The event image is bound only when the post has at least one image URL;
                        // otherwise it stays hidden from the reset.
                        if (postStats.getPost().getImageUrls() != null && postStats.getPost().getImageUrls().length > 0) {
                            bindEventImage(postStats.getPost().getImageUrls()[0], postStats.getPost().getPostId());
                        }

                        // This case takes its time from the payload's createTimeStamp, while the
                        // deal and comment cases read the row's timestamp column.
                        final CharSequence timeStamp = getTimeStamp(postStats.getCreateTimeStamp());
                        SpannableString timeStampSpannableString = new SpannableString(timeStamp);
                        timeStampSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))// Span to set text color to some RGB value
                                , 0, timeStamp.length()
                                , 0);
                        final String postCount = String.valueOf(postStats.getImpressionCount());
                        SpannableString postCountSpannableString = new SpannableString(postCount);
                        postCountSpannableString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , postCount.length() // End index
                                , 0 // flags
                        );

                        // Reads "Your post reached <count> views <time>", for example a count of
                        // 120 gives "Your post reached 120 views " followed by the time text.
                        String pushMessage = "Your post reached " + postCountSpannableString + " views " + timeStampSpannableString;

                        mBinding.notificationMessage.setText(pushMessage);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPostSinglePage(postStats.getPost().getPostId());

                            }
                        });

                        break;

                    case "DEALALMOSTEXPIRED":
                        // For deal notifications the payload is the Post itself, not a wrapper.
                        final Post post1 = new Gson().fromJson(jsonPayLoad, new TypeToken<Post>() {
                        }.getType());
                        bindProfileImage(post1.getAssociateAccountAvatar(), holder.imageView);

                        if (post1.getImageUrls() != null && post1.getImageUrls().length > 0) {
                            bindEventImage(post1.getImageUrls()[0], post1.getPostId());
                        }

                        // The time comes from the notification row's timestamp column, which
                        // getTimeStamp parses as a long.
                        final CharSequence timeStamp1 = getTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));
                        SpannableString timeStampSpannableString1 = new SpannableString(timeStamp1);
                        timeStampSpannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))// Span to set text color to some RGB value
                                , 0, timeStamp1.length()
                                , 0);
                        final String deaName = "Your Deal";
                        SpannableString spDealName = new SpannableString(deaName);
                        spDealName.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , deaName.length() // End index
                                , 0 // flags
                        );

                        // Reads "Your Deal will expire in 48 hours <time>". The 48-hour wording is
                        // fixed text, not computed from the post.
                        String pushMessage2 = spDealName + " will expire in 48 hours " + timeStampSpannableString1;

                        mBinding.notificationMessage.setText(pushMessage2);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPostSinglePage(post1.getPostId());

                            }
                        });

                        break;


                    // The expired-deal row mirrors the almost-expired one but sets no click
                    // listener.
                    case "DEALEXPIRED":
                        final Post post2 = new Gson().fromJson(jsonPayLoad, new TypeToken<Post>() {
                        }.getType());
                        bindProfileImage(post2.getAssociateAccountAvatar(), holder.imageView);

                        if (post2.getImageUrls() != null && post2.getImageUrls().length > 0) {
                            bindEventImage(post2.getImageUrls()[0], post2.getPostId());
                        }

                        final CharSequence timeStamp2 = getTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));
                        SpannableString timeStampSpannableString2 = new SpannableString(timeStamp2);
                        timeStampSpannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))// Span to set text color to some RGB value
                                , 0, timeStamp2.length()
                                , 0);
                        final String dealName2 = "Your Deal";
                        SpannableString spDealName2 = new SpannableString(dealName2);
                        spDealName2.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , dealName2.length() // End index
                                , 0 // flags
                        );

                        // Reads "Your Deal has expired <time>".
                        String pushMessage3 = spDealName2 + " has expired " + timeStampSpannableString2;

                        mBinding.notificationMessage.setText(pushMessage3);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        break;


                    case "COMMENTEDYOURPOST":
                        // CommentedPost carries the commenter's id, name and avatar together with
                        // the nested post.
                        final CommentedPost commentedPostData = new Gson().fromJson(jsonPayLoad, new TypeToken<CommentedPost>() {
                        }.getType());
                        final Post post3 = commentedPostData.getPost();
                        bindProfileImage(commentedPostData.getUseraccountavatar(), holder.imageView);

                        // Post Image
                        String[] postUrls = {Constants.placeholder_contact_img};
                        // The same local posts-table lookup as for likes. The placeholder is kept
                        // when the post is not stored locally.
                        String where1 = "posts_postid =? ";
                        String[] whereArgs1 = {post3.getPostId()};
                        Cursor postCursor1 = ChatFindApplication.getContext().getContentResolver()
                                .query(ChatFindContentProvider.POSTS_CONTENT_URI, new String[]{"_id", "posts_images"},
                                        where1, whereArgs1, null);
                        if (postCursor1 != null && postCursor1.getCount() > 0) {
                            postCursor1.moveToFirst();
                            postUrls = new Gson().fromJson(postCursor1.getString(
                                    postCursor1.getColumnIndexOrThrow(
                                            "posts_images")), String[].class);
                            postCursor1.close();
                        }
                        bindEventImage(postUrls[0], post3.getPostId());

                        // The time text comes from the row's timestamp column.
                        final CharSequence webEventTimeStamp3 = getTimeStamp(
                                cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));

                        SpannableString webEventTimeStampString3 = new SpannableString(webEventTimeStamp3);
                        webEventTimeStampString3.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))
                                , 0, webEventTimeStamp3.length()
                                , 0);

                        final String userName = commentedPostData.getUseraccountname();
                        SpannableString userNameSpannableString = new SpannableString(userName);
                        userNameSpannableString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , userName.length() // End index
                                , 0 // flags
                        );

                        // Reads "<commenter> just commented on your post <time>".
                        final String commentEventNotificationMessage = userNameSpannableString + " just commented on your post " + webEventTimeStampString3;
                        mBinding.notificationMessage.setText(commentEventNotificationMessage);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(commentedPostData.getUserid());
                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(commentedPostData.getUserid());
                            }
                        });


                        break;

                    case "COMMENTTHREAD": // commented a post you also commented
                        // The same payload type as COMMENTEDYOURPOST. Here the event image comes
                        // from the payload's own post URLs rather than the local table.
                        final CommentedPost postCommentThreadData = new Gson().fromJson(jsonPayLoad, new TypeToken<CommentedPost>() {
                        }.getType());
                        final Post post4 = postCommentThreadData.getPost();
                        bindProfileImage(postCommentThreadData.getUseraccountavatar(), holder.imageView);

                        // post image
                        if (post4.getImageUrls() != null && post4.getImageUrls().length > 0) {
                            bindEventImage(post4.getImageUrls()[0], post4.getPostId());
                        }

                        final CharSequence webEventTimeStamp33 = getTimeStamp(
                                cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));

                        SpannableString webEventTimeStampString33 = new SpannableString(webEventTimeStamp33);
                        webEventTimeStampString33.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))
                                , 0, webEventTimeStamp33.length()
                                , 0);

                        final String userName1 = postCommentThreadData.getUseraccountname();
                        SpannableString userNameSpannableString1 = new SpannableString(userName1);
                        userNameSpannableString1.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , userName1.length() // End index
                                , 0 // flags
                        );

                        // Reads "<commenter> just commented a post you also commented <time>".
                        final String commentThreadEventNotificationMessage = userNameSpannableString1 + " just commented a post you also commented " + webEventTimeStampString33;
                        mBinding.notificationMessage.setText(commentThreadEventNotificationMessage);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(postCommentThreadData.getUserid());
                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(postCommentThreadData.getUserid());
                            }
                        });

                        break;


                    // Share, repost and friend-joined rows bind nothing and leave the cleared,
                    // blank row.
                    case "SHAREDYOURPOST":
                        break;
                    case "REPOSTEDYOURPOST":
                        break;
                    case "FRIENDJOINED":
                        break;
                    case "FOLLOWINGPOSTEDDEAL":
                        // A deal posted by a followed account. The avatar, bold name and profile
                        // link all come from the post's associated account.
                        final Post post = new Gson().fromJson(jsonPayLoad, new TypeToken<Post>() {
                        }.getType());
                        bindProfileImage(post.getAssociateAccountAvatar(), holder.imageView);

                        // post image
                        if (post.getImageUrls() != null && post.getImageUrls().length > 0) {
                            bindEventImage(post.getImageUrls()[0], post.getPostId());
                        }

                        final CharSequence webEventTimeStamp = getTimeStamp(
                                cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));

                        SpannableString webEventTimeStampString = new SpannableString(webEventTimeStamp);
                        webEventTimeStampString.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))
                                , 0, webEventTimeStamp.length()
                                , 0);

                        final String accountname = post.getAssociateAccountName();

                        SpannableString accountnameString = new SpannableString(accountname);
                        accountnameString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , accountname.length() // End index
                                , 0 // flags
                        );

                        // Reads "<account name> just posted a deal <time>".
                        final String customEventNotificationMessage = accountnameString + " just posted a deal " + webEventTimeStampString;
                        mBinding.notificationMessage.setText(customEventNotificationMessage);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // Events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(post.getAssociateAccountId());
                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(post.getAssociateAccountId());
                            }
                        });

                        break;

                    case "WEEKLYSTATS":
                        // Parsed with a plain Class rather than a TypeToken, which is equivalent
                        // for a non-generic type.
                        final Stat stat = new Gson().fromJson(jsonPayLoad, Stat.class);

                        // The avatar is taken from the first reported post, if there is one;
                        // otherwise the profile image stays hidden.
                        if (stat.getPosts() != null && stat.getPosts().length > 0) {
                            bindProfileImage(stat.getPosts()[0].getAssociateAccountAvatar(), holder.imageView);
                        }

                        // WeeklyStats Message
                        final CharSequence weeklyStatsTimeStamp = getTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow("postsnotificationtable_timestamp")));
                        // Each count is turned into its own spannable with bold over its full
                        // length, for example "15" bolds 0 to 2.
                        SpannableString impressionCountString = new SpannableString(String.valueOf(stat.getImpressioncount()));

                        impressionCountString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , impressionCountString.length() // End index
                                , 0 // flags
                        );
                        SpannableString likeCountString = new SpannableString(String.valueOf(stat.getLikecount()));
                        likeCountString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , likeCountString.length() // End index
                                , 0 // flags
                        );
                        SpannableString followerCountString = new SpannableString(String.valueOf(stat.getFollowerscount()));
                        followerCountString.setSpan(
                                new StyleSpan(Typeface.BOLD) // Span to turn text bold
                                , 0 // Start index
                                , followerCountString.length() // End index
                                , 0 // flags
                        );

                        //set time stamp color
                        SpannableString weeklyStatsTimeStampString = new SpannableString(weeklyStatsTimeStamp);
                        weeklyStatsTimeStampString.setSpan(new ForegroundColorSpan(Color.parseColor("#9b9b9b"))
                                , 0, weeklyStatsTimeStamp.length()
                                , 0);

                        // Reads "You got <views> views, <likes> likes, <followers> followers last
                        // week <time>".
                        final String weeklyNotificationMessage = "You got " + impressionCountString + " views, " + likeCountString + " likes, " +
                                followerCountString + " followers last week " + weeklyStatsTimeStampString;
                        mBinding.notificationMessage.setText(weeklyNotificationMessage);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);
                        // Weekly stats never show an event image; setting GONE here repeats the
                        // reset.
                        mBinding.eventImageView.setVisibility(View.GONE);
                        break;

                    // The payment confirmations without the POSTSALE prefix only log and leave the
                    // row blank.
                    case "PAYMENTCONFIRMATIONPAYEE":
                        Log.v(TAG, "received NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYEE");
                        break;

                    case "PAYMENTCONFIRMATIONPAYOR":
                        Log.v(TAG, "received NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYOR");
                        break;


                    case "POSTSALEPAYMENTCONFIRMATIONPAYEE":
                        Log.v(TAG, "received NOTIFICATION_EVENT_POST_PAYMENT_CONFIRMATION_PAYEE");

                        // PurchaseProduct holds both buyer and seller fields. Payee rows show the
                        // buyer's avatar and link to the buyer.
                        final PurchaseProduct purchaseProductBuyer = new Gson().fromJson(jsonPayLoad, PurchaseProduct.class);

                        // post image
                        bindEventImage(purchaseProductBuyer.getPostimageurls().length > 0 ?
                                purchaseProductBuyer.getPostimageurls()[0] :Constants.placeholder_contact_img, purchaseProductBuyer.getPostid());

                        // profile image
                        String profileUrl1 = purchaseProductBuyer.getBuyeraccountavatar();
                        // The same "-large.jpg" to ".jpg" trim as the like case, applied to the
                        // buyer's avatar.
                        if (profileUrl1.contains("-large.jpg")){
                            profileUrl1 = profileUrl1.replace("-large.jpg", ".jpg");
                        }
                        bindProfileImage(profileUrl1, holder.imageView);

                        // message
                        if(notificationBody!=null && notificationTitle != null){
                            // With both present, the title is prepended in bold HTML. For example,
                            // title "Sold" and body "Item shipped" give "<b>Sold</b> Item
                            // shipped". A body with no title is used as is, and a missing body
                            // falls back to fixed text even if a title exists.
                            notificationBody = "<b>"+notificationTitle+"</b> " + notificationBody;
                        }
                        else if(notificationBody == null){
                            notificationBody = "Congratulations on your sale";
                        }

                        // Html.fromHtml turns the <b> markup into a bold span before the text is
                        // shown.
                        mBinding.notificationMessage.setText(Html.fromHtml(notificationBody));
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both the avatar and the message open the buyer's personal
                                // profile.
                                openUserProfile(purchaseProductBuyer.getBuyeraccountid());

                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(purchaseProductBuyer.getBuyeraccountid());

                            }
                        });

                        break;

                    case "POSTSALEPAYMENTCONFIRMATIONPAYOR":
                        Log.v(TAG, "received NOTIFICATION_EVENT_POST_PAYMENT_CONFIRMATION_PAYOR");

                        // Payor rows show the seller's avatar and link to the seller.
                        final PurchaseProduct purchaseProductSeller = new Gson().fromJson(jsonPayLoad, PurchaseProduct.class);

                        // post image
                        bindEventImage(purchaseProductSeller.getPostimageurls().length > 0 ?
                                purchaseProductSeller.getPostimageurls()[0] :Constants.placeholder_contact_img, purchaseProductSeller.getPostid());

                        // profile image
                        String profileUrl11 = purchaseProductSeller.getSelleraccountavatar();
                        // Trims the seller avatar URL the same way as the buyer's.
                        if (profileUrl11.contains("-large.jpg")){
                            profileUrl11 = profileUrl11.replace("-large.jpg", ".jpg");
                        }
                        bindProfileImage(profileUrl11, holder.imageView);

                        // message
                        notificationBody = notificationBody==null?"Congratulations on your purchase" : notificationBody;
                        // The body is shown as plain text here, without HTML parsing. A missing
                        // body falls back to fixed text.
                        mBinding.notificationMessage.setText(notificationBody);
                        mBinding.notificationMessage.setVisibility(View.VISIBLE);

                        // events
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "BUSINESS".equals is null-safe, so a null seller type opens the
                                // personal profile. Only an exact "BUSINESS" match opens the
                                // workplace profile.
                                if("BUSINESS".equals(purchaseProductSeller.getSelleraccounttype())){
                                    openBizProfile(purchaseProductSeller.getSelleraccountid());
                                }else {
                                    openUserProfile(purchaseProductSeller.getSelleraccountid());
                                }

                            }
                        });

                        mBinding.notificationMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if("BUSINESS".equals(purchaseProductSeller.getSelleraccounttype())){
                                    openBizProfile(purchaseProductSeller.getSelleraccountid());
                                }else {
                                    openUserProfile(purchaseProductSeller.getSelleraccountid());
                                }

                            }
                        });

                        break;


                }
        }
    }



    /**
     * Loads the URL into the given view, cropped by CircleTransform with no fade. If starting the
     * load throws, the exception is ignored and the image stays hidden. Visibility is set on the
     * shared binding's imageView rather than on iv, so callers pass the current row's holder view.
     */
    private void bindProfileImage(final String imgUrl, final ImageView iv) {
        try {
            Picasso.with(mContext).load(imgUrl)
                    .transform(new CircleTransform())
                    .noFade()
                    .into(iv);
            // Reached only when the load call did not throw.
            mBinding.imageView.setVisibility(View.VISIBLE);
        } catch (final Exception ignored) {}
    }

    /**
     * Loads a remote image into the current binding's event image and shows it. Any exception
     * while starting the load leaves the view hidden.
     */
    private void bindEventImage(final String imgUrl, String postID) {
        try {
            Picasso.with(mContext).load(imgUrl)
                    .noFade()
                    .into(mBinding.eventImageView);
            mBinding.eventImageView.setVisibility(View.VISIBLE);
        } catch (final Exception ignored) { }
    }

    /**
     * Drawable overload, used for fixed icons such as the endorsed and follow-button images. It
     * writes to the same shared binding field.
     */
    private void bindEventImage(int drawable) {
        try {
            Picasso.with(mContext).load(drawable)
                    .noFade()
                    .into(mBinding.eventImageView);
            mBinding.eventImageView.setVisibility(View.VISIBLE);
        } catch (final Exception ignored) { }
    }

    /**
     * Parses the stored value as epoch milliseconds and formats it relative to the current time. A
     * null or non-numeric value makes Long.parseLong throw NumberFormatException out of the bind.
     */
    private CharSequence getTimeStamp(String cursor_fieldvalue_timestamp) {
        return Utils.getRelativeTimeSpanString(Long.parseLong(cursor_fieldvalue_timestamp),System.currentTimeMillis());
    }

    /**
     * Opens the personal profile for userId, asking the target to fetch it. The cast throws
     * ClassCastException if the adapter was built with a non-Activity context.
     */
    private void openUserProfile(String userId) {
        final Activity activity = (Activity) mContext;
        Intent showPersonalDetailIntent = new Intent(activity, ContactProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("member_user_id", userId);
        extras.putBoolean("FETCH_CONTACT_PROFILE", true);
        showPersonalDetailIntent.putExtras(extras);
        activity.startActivity(showPersonalDetailIntent);
        // Applies the slide-in-right and slide-out-left transition after the start call, as the
        // platform requires.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens a workplace profile for the given id, with the fetch flag set. It is used only for
     * sellers whose type is BUSINESS.
     */
    private void openBizProfile(String bizId) {
        final Activity activity = (Activity) mContext;
        Intent showWorkPlaceProfileIntent = new Intent(activity, WorkPlaceProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("workplace_id", bizId);
        extras.putBoolean("FETCH_WORKPLACE_PROFILE", true);

        showWorkPlaceProfileIntent.putExtras(extras);
        activity.startActivity(showWorkPlaceProfileIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Opens the single-post page with startActivityForResult. The host activity receives the
     * result in onActivityResult under request code 9999.
     */
    private void openPostSinglePage(String postId) {
        final Activity activity = (Activity) mContext;
        Intent intent = new Intent(activity, SinglePostActivity.class);
        intent.putExtra("postId", postId);
        activity.startActivityForResult(intent, 9999);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
