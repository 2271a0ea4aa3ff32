/*
 * Drives a FlexibleAdapter list of posts grouped under headers, with a loading footer for paging.
 * getItemViewType maps each position to one of three view types, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills post rows, header rows and the footer. Likes are
 * kept in the postsLikes map keyed by post id. The map is seeded from server data the first time a
 * post is bound and is then changed locally by the click handlers, which send like or unlike
 * requests through the posts service without waiting for the reply. likePost and unlikePost
 * install each other as the row's click listener, so each tap toggles the state.
 */
package com.elvatec.chatfind.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.PostsHostActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyPostAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    private final String TAG = MyPostAdapter.class.getSimpleName();
    /**
     * These three values link getItemViewType to onCreateViewHolder; any other type value makes
     * onCreateViewHolder throw.
     */
    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    /**
     * Read once, when the adapter is built. It only decides whether a like tap is allowed; the
     * liked state itself uses the profile contact id that onBindViewHolder reads.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    /**
     * Stays -1 until setServerListSize is called, so the footer spinner stays hidden, since no
     * position is below -2. With 10 items and a size of 25, the footer at position 9 shows: 9 >=
     * 9, 10 > 0 and 9 < 24.
     */
    protected int serverListSize = -1;
    private Context mContext;
    private LayoutInflater mInflator;
    private PostsService mPostService;

    /**
     * Maps a post id to the ids of the users who liked it. It lives as long as the adapter, so
     * local likes survive rebinding.
     */
    private HashMap<String, ArrayList<String>> postsLikes;

    public MyPostAdapter(AppCompatActivity activity) {
        super(new ArrayList<AbstractFlexibleItem>(), activity, true);
        this.setDisplayHeadersAtStartUp(true);

        // This is the application context, not the activity, which is why the edit intent below
        // needs FLAG_ACTIVITY_NEW_TASK.
        mContext = ChatFindApplication.getContext();
        mInflator = LayoutInflater.from(mContext);
        // The service is built from the client registered under "posts", and it sends both like
        // and unlike requests.
        mPostService = ApiEndpointClient.getInstance("posts").create(PostsService.class);

        postsLikes = new HashMap<>();
    }

    /**
     * Update the server grand list size info.
     *
     * @param serverListSize Total results that we can download
     */
    public void setServerListSize(int serverListSize) {
        this.serverListSize = serverListSize;
    }


    @Override
    public void updateDataSet(List<AbstractFlexibleItem> archive) {
        try {
            super.updateDataSet(archive);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflator.inflate(R.layout.activity_posts, parent, false);
            holder = new Post.PostsViewHolder(view, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            holder = new VHFooter(view, this);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflator.inflate(R.layout.edit_post_header_row, parent, false);
            holder = new PostsHeaderItem.HeaderViewHolder(view, this);
        } else {
            // Reached when getItemViewType returns -1, meaning the item is neither a header nor a
            // Post.
            throw new RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
        if (holder instanceof Post.PostsViewHolder) { //normal post item
            //get logged in user id

            String contactId = "";
            // The signed-in user's contact id is queried from the profile content provider on
            // every bind. It stays "" when the cursor is null or has no row.
            Cursor c = ChatFindApplication.getContext().getContentResolver().query
                    (ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[]{"myprofile_contact_id"}
                            , null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    contactId = c.getString(c.getColumnIndexOrThrow("myprofile_contact_id"));
                }
                c.close();
            }

            // The cast relies on getItemViewType having sent only Post items to a PostsViewHolder.
            final Post item = (Post) getItem(position);

            // The image is hidden and the spinner shown until a Picasso callback swaps them. Any
            // exception here, such as an empty image URL array, is caught and leaves the spinner
            // showing.
            try {
                ((Post.PostsViewHolder) holder).postImage.setVisibility(View.GONE);
                ((Post.PostsViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                // Only the first image URL is used.
                if (!TextUtils.isEmpty(item.getImageUrls()[0])) {
                    Picasso.with(mContext).load((item.getImageUrls())[0]).noFade().into(((Post.PostsViewHolder) holder).postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((Post.PostsViewHolder) holder).progressBar.setVisibility(View.GONE);
                            ((Post.PostsViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            ((Post.PostsViewHolder) holder).progressBar.setVisibility(View.GONE);
                            ((Post.PostsViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                            // A failed download falls back to the nophotos drawable.
                            Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(((Post.PostsViewHolder) holder).postImage);
                        }
                    });
                }else {
                    // With no URL, the nophotos drawable is loaded through a callback, so the
                    // spinner is still replaced on success.
                    Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(((Post.PostsViewHolder) holder).postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((Post.PostsViewHolder) holder).progressBar.setVisibility(View.GONE);
                            ((Post.PostsViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

                }
            } catch (Exception e) {
            }

            ((Post.PostsViewHolder) holder).dealDetails.setVisibility(View.GONE);
            ((Post.PostsViewHolder) holder).dealDiscount.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.getDealVoucherCode())) {
                ((Post.PostsViewHolder) holder).dealVoucherCode.setVisibility(View.VISIBLE);
                // The localized voucher prefix is joined directly to the code.
                String str = mContext.getString(R.string.voucher_code) + item.getDealVoucherCode();
                ((Post.PostsViewHolder) holder).dealVoucherCode.setText(str);
            } else {
                ((Post.PostsViewHolder) holder).dealVoucherCode.setVisibility(View.GONE);
            }

            // The server count is the fallback only. Once postsLikes has an entry, its size wins:
            // a server count of "7" shows 8 after a local like.
            int likesCount = 0;
            if (!TextUtils.isEmpty(item.getLikesCount()))
                likesCount = Integer.parseInt(item.getLikesCount());

            if (postsLikes.get(item.getPostId()) != null)
                likesCount = postsLikes.get(item.getPostId()).size();

            ((Post.PostsViewHolder) holder).postTitle.setText(item.getTitle());
            CharSequence timestamp = "";
            if(!TextUtils.isEmpty(item.getCreatedTimestamp())) {
                // The created timestamp is parsed as a long and measured against
                // System.currentTimeMillis(). An empty value uses now for both, so the label is
                // relative to the current moment.
                timestamp = Utils.getRelativeTimeSpanString(Long.parseLong(item.getCreatedTimestamp()), System.currentTimeMillis());
            }else{
                timestamp = Utils.getRelativeTimeSpanString(System.currentTimeMillis(), System.currentTimeMillis());
            }
            ((Post.PostsViewHolder) holder).postTimestamp.setText(timestamp);
            ((Post.PostsViewHolder) holder).postViews.setText(item.getImpressionCount());
            ((Post.PostsViewHolder) holder).postLikes.setText(String.valueOf(likesCount));
            if (!TextUtils.isEmpty(item.getDescription())) {
                ((Post.PostsViewHolder) holder).postDetails.setText(item.getDescription());
                ((Post.PostsViewHolder) holder).postDetails.setVisibility(View.VISIBLE);
            } else {
                ((Post.PostsViewHolder) holder).postDetails.setVisibility(View.GONE);
            }
            // The tag list gets a new SearchPeopleTagsAdapter on each bind and is hidden when
            // there are no tags.
            if (item.getTags() != null && item.getTags().length > 0) {
                ((Post.PostsViewHolder) holder).tags.setAdapter(new SearchPeopleTagsAdapter(mContext, item.getTags()));
                ((Post.PostsViewHolder) holder).tags.setVisibility(View.VISIBLE);
            } else {
                ((Post.PostsViewHolder) holder).tags.setVisibility(View.GONE);
            }

            final String postID = item.getPostId();
            String[] postLikes = item.getLikes();

            boolean alreadyLiked = false;

            // The first bind of a post copies its server likes into postsLikes. Every bind then
            // treats the post as liked only if the user is in the list.
            if (postsLikes.get(item.getPostId()) == null) {
                // The server array is copied into a new list, so local like edits never touch the
                // Post's own array.
                postsLikes.put(item.getPostId(), new ArrayList<String>());
                if (postLikes != null) {
                    for (String ids : postLikes)
                        postsLikes.get(item.getPostId()).add(ids);
                }
            }
            // If the contact id is "", the post counts as liked only when the list holds an empty
            // id.
            alreadyLiked = postsLikes.get(item.getPostId()).contains(contactId);

            final String userID = contactId;
            // An outline icon pairs with a likePost listener and a filled icon with an unlikePost
            // listener; that pairing keeps the icon and the tap action in step.
            if (alreadyLiked == false) {
                Drawable postLikeIcon = (mContext.getResources().getDrawable(R.drawable.ic_post_like));
                ((Post.PostsViewHolder) holder).postLikes.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
                likePost(holder, item, postID, userID);
            } else {
                Drawable postLikeIcon = (mContext.getResources().getDrawable(R.drawable.ic_post_like_filled));
                ((Post.PostsViewHolder) holder).postLikes.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
                unlikePost(holder, item, postID, userID);
            }

            // This overwrites the text set earlier from the raw impression count. Integer.parseInt
            // throws if the count is not a numeric string.
            int viewCount = (Integer.parseInt(item.getImpressionCount()));
            ((Post.PostsViewHolder) holder).postViews.setText(String.valueOf(viewCount));

        } else if (holder instanceof VHFooter) {
            ((VHFooter) holder).loadingProgressBar.setVisibility(position >= getItemCount() - 1 && getItemCount() > 0 && position < serverListSize - 1 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof PostsHeaderItem.HeaderViewHolder) {
            // A header row shows data from the item right after it, so each header must be
            // followed by a Post.
            final Post item = (Post) getItem(position + 1);

            ((PostsHeaderItem.HeaderViewHolder) holder).mEntityName.setText(item.getAssociateAccountName());
            ((PostsHeaderItem.HeaderViewHolder) holder).mEntityDistance.setText(item.getEntityDistance());

            try {
                // A non-empty avatar is cropped to a circle, with nophotos shown while it loads.
                if (!TextUtils.isEmpty(item.getAssociateAccountAvatar())) {
                    Picasso.with(mContext).load(item.getAssociateAccountAvatar()).transform(new CircleTransform()).noFade().
                            placeholder(R.drawable.nophotos).into(((PostsHeaderItem.HeaderViewHolder) holder).mEntityImage);
                }else {
                    Picasso.with(mContext).load(R.drawable.nophotos).noFade().
                            into(((PostsHeaderItem.HeaderViewHolder) holder).mEntityImage);
                }
            } catch (Exception e) {
            }

            ((PostsHeaderItem.HeaderViewHolder) holder).editPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "Make payment", Toast.LENGTH_SHORT).show();
                }
            });

            ((PostsHeaderItem.HeaderViewHolder) holder).editPost.setVisibility(View.VISIBLE);
            ((PostsHeaderItem.HeaderViewHolder) holder).editPost.setOnClickListener(new View.OnClickListener() {
                // Opens PostsHostActivity in edit mode and passes the whole Post as the
                // "postDetails" extra.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PostsHostActivity.class);
                    // Starting an activity from a non-activity context requires a new task flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EDIT_MODE", Constants.EDIT_POST);
                    intent.putExtra("postDetails", item);
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     * Arms the row's like tap. For a signed-in user, the tap fades in the filled icon, adds userID
     * to the post's local list, updates the count, switches the row to unlikePost, and then sends
     * the like request asynchronously. Server errors are only logged. Without a stored user id,
     * the tap shows an alert that leads to the login screen.
     */
    private void likePost(final RecyclerView.ViewHolder holder, final Post item, final String postID, final String userID) {
        ((Post.PostsViewHolder) holder).postLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check uses the preference user id, but the request and the local list
                // use the contact id from the profile provider.
                if (mLoggedInUserId != null && !mLoggedInUserId.isEmpty()) {
                    Drawable postLikeIcon = (mContext.getResources().getDrawable(R.drawable.ic_post_like_filled));
                    // The icon starts fully transparent and its alpha is animated from 0 to 255
                    // over 1000 ms, so it fades in.
                    postLikeIcon.setAlpha(0);
                    ((Post.PostsViewHolder) holder).postLikes.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
                    ObjectAnimator fill = ObjectAnimator.ofPropertyValuesHolder(postLikeIcon, PropertyValuesHolder.ofInt("alpha", 255));
                    fill.setTarget(postLikeIcon);
                    fill.setDuration(1 * 1000);
                    fill.start();
                    // The list always exists here, because onBindViewHolder creates it before
                    // arming this listener. Switching to unlikePost right after means one row
                    // cannot add the same id twice in a row.
                    ArrayList<String> postLike = postsLikes.get(postID);
                    postLike.add(userID);
                    postsLikes.put(postID, postLike);
                    int likes = postLike.size();
                    ((Post.PostsViewHolder) holder).postLikes.setText("" + likes);
                    unlikePost(holder, item, postID, userID);
                    PostLike likeEntity = new PostLike(postID, userID);
                    mPostService.postLike(likeEntity).enqueue(new retrofit2.Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                Log.d("### Success:", response.toString());
                            } else {
                                Log.d("### Error:", response.toString());
                                // The error body is parsed, and each of its messages is logged on
                                // its own line.
                                AWSApiError error = AWSApiErrorUtils.parseError(response);

                                if (error != null && error.getErrors() != null) {
                                    for (String err : error.getErrors()) {
                                        Log.d(ChatFindApplication.TAG, "postLike: error: - " + err);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.d(ChatFindApplication.TAG, "postLike: onFailure - " + t.getLocalizedMessage());
                        }
                    });
                } else {
                    Utils.alert(mContext, "Login", "You must login to like a post", "Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.openLoginScreen(mContext);
                        }
                    }).show();
                }
            }
        });
    }


    /**
     * Mirror of likePost: fades in the outline icon, removes userID from the local list, updates
     * the count, re-arms likePost and sends the unlike request. No login check is made on this
     * path.
     */
    private void unlikePost(final RecyclerView.ViewHolder holder, final Post item, final String postID, final String userID) {
        ((Post.PostsViewHolder) holder).postLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable postLikeIcon = (mContext.getResources().getDrawable(R.drawable.ic_post_like));
                postLikeIcon.setAlpha(0);
                ((Post.PostsViewHolder) holder).postLikes.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
                ObjectAnimator fill = ObjectAnimator.ofPropertyValuesHolder(postLikeIcon, PropertyValuesHolder.ofInt("alpha", 255));
                fill.setTarget(postLikeIcon);
                fill.setDuration(1 * 1000);
                fill.start();
                ArrayList<String> postLike = postsLikes.get(postID);
                // remove(Object) drops one occurrence of the id; if the id is absent, the list is
                // unchanged.
                postLike.remove(userID);
                postsLikes.put(postID, postLike);
                int likes = postLike.size();
                ((Post.PostsViewHolder) holder).postLikes.setText("" + likes);
                likePost(holder, item, postID, userID);
                PostLike likeEntity = new PostLike(postID, userID);
                mPostService.postUnlike(likeEntity).enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            Log.d("### Success:", response.toString());
                        } else {
                            Log.d("### Error:", response.toString());
                            AWSApiError error = AWSApiErrorUtils.parseError(response);
                            if (error != null && error.getErrors() != null) {
                                for (String err : error.getErrors()) {
                                    Log.d(ChatFindApplication.TAG, "postUnlike: error: - " + err);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.d(ChatFindApplication.TAG, "postUnlike: onFailure - " + t.getLocalizedMessage());
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        IFlexible item = getItem(position);
        // Positions at or past the item count map to the loading type. Headers are tested before
        // Posts, and any other item returns -1, which onCreateViewHolder rejects.
        if (position >= getItemCount())
            return VIEW_TYPE_LOADING;
        else if (item instanceof IHeader)
            return VIEW_TYPE_HEADER;
        else if (item instanceof Post)
            return VIEW_TYPE_ITEM;
        else
            return -1;
    }
}
