/*
 * Binds a paged feed of posts in a RecyclerView, using three kinds of rows: a header row for the
 * posting account, the post row that follows it, and a loading footer. Binding a post row sets up
 * its image, comments preview, tags, likes, sharing and deal fields, and reports a view once per
 * post id. Binding a header row looks up the local following table to build a Follow request body
 * and to choose between the edit, follow and following controls. Follow and unfollow requests hand
 * the button listeners back and forth when they succeed. Shared state includes the profile fields
 * cached on the first bind, the logged-in id read at construction, the touch target that the
 * double-tap handler uses, and the last post opened for comments, which a local broadcast updates
 * until the adapter is detached.
 */
package com.elvatec.chatfind.adapters;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostBlock;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.RefreshPostsFromServer;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.accounts.RetrieveFollowingJob;
import com.elvatec.chatfind.ui.activities.PostCommentsActivity;
import com.elvatec.chatfind.ui.activities.PostsHostActivity;
import com.elvatec.chatfind.ui.activities.ReportPostActivity;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Rows come from FlexibleAdapter's item list, where getItemViewType picks the row kind and
 * onCreateViewHolder maps it to a layout. Header rows read their data from the Post at the next
 * position, so each header must sit directly before its post.
 */
public class PostsAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Both interpolators are shared by every animateHeart call: the heart grows with deceleration
     * and then shrinks with acceleration.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * These codes are returned by getItemViewType and must match the branches in
     * onCreateViewHolder, which throws on any other value.
     */
    public final static int VIEW_TYPE_LOADING = 0;
    public final static int VIEW_TYPE_ITEM = 1;
    public final static int VIEW_TYPE_HEADER = 2;
    /**
     * The value stays -1 until setServerListSize is called, and with -1 the footer's progress bar
     * is always hidden, because position < -2 can never hold.
     */
    protected int serverListSize = -1;

    private LayoutInflater mInflator;
    private Context mContext;
    private PostsService mPostService;
    private AccountsService mAccountService;
    private JobManager mJobManager;
    private CallbackManager mCallbackManager;
    /**
     * The id is read once when the adapter is built, so a login that happens later is not seen by
     * this instance. The login checks in this class treat null or empty as logged out.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    /**
     * The touch listener sets this on ACTION_UP and onDoubleTap reads it. It holds the post whose
     * image was touched last.
     */
    private Post mDoubleClickedPost;
    private GestureDetectorCompat mGestureDetectorCompat;
    /**
     * This is set when the comments screen is opened, and the broadcast receiver uses it to match
     * the updated post that comes back.
     */
    private Post lastClickedPost;
    /**
     * Post ids whose view has already been reported by this adapter instance; the map is used only
     * as a set, and the stored value is always true.
     */
    private HashMap<String, Boolean> postsSeen;
    private Cursor myProfile;
    /**
     * Profile values filled by the first onBindViewHolder from the my-profile content provider and
     * then reused for like, view and follow requests.
     */
    private String uID, profile_tagstemp, profile_avatar, profile_name;
    private String useraccountavatar, useraccountname;

    /**
     * The touched image's grandparent, captured on ACTION_UP; onDoubleTap casts it to LinearLayout
     * and looks up the likes text and heart icon inside it.
     */
    private ViewParent mRootView;
    /**
     * Non-null only while a receiver is registered; onDetachedFromRecyclerView unregisters it and
     * clears the field so that the next post bind registers a fresh one.
     */
    private BroadcastReceiver mUpdatedPostReceiver;

    /**
     * A single listener serves every post image. It knows which post was touched only through
     * mDoubleClickedPost and mRootView.
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep receiving the rest of the gesture,
            // which it needs in order to recognise a second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // This assumes the image's grandparent is a LinearLayout that contains R.id.post_likes
            // and R.id.liked_post.
            LinearLayout rootView = (LinearLayout) mRootView;
            TextView postLikes = (TextView) rootView.findViewById(R.id.post_likes);

            // The double-tap path passes mLoggedInUserId, while the likes button passes the cached
            // profile id. If the post already lists that id, likePost still replays the icon fade
            // but sends no request.
            likePost(postLikes, mDoubleClickedPost, mLoggedInUserId);
            animateHeart(rootView);

            return true;
        }
    };

    /**
     * The item list starts empty and is filled later through updateDataSet. The fragment's context
     * is used for inflating views, loading images and opening screens.
     */
    public PostsAdapter(final Fragment fragment) {
        super(new ArrayList<AbstractFlexibleItem>(), fragment);
        init(fragment.getContext());
    }

    /**
     * In this variant the activity is the context, and the share and edit handlers cast it to
     * Activity or AppCompatActivity.
     */
    public PostsAdapter(final AppCompatActivity activity) {
        super(new ArrayList<AbstractFlexibleItem>(), activity, true);
        init(activity);
    }

    private void init(Context context) {
        // Header items are shown from the first display instead of waiting for a later toggle.
        setDisplayHeadersAtStartUp(true);
        mInflator = LayoutInflater.from(context);
        mContext = context;
        // Retrofit service proxies built from the endpoint clients named "posts" and "accounts".
        // Every like, view, block, follow and unfollow request in this class goes through them.
        mPostService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        mJobManager = ChatFindApplication.getJobManager().get();

        // postsSeen has no initializer, so this creates it. The guard keeps an existing map if
        // init ever runs a second time.
        if (postsSeen == null) {
            postsSeen = new HashMap<>();
        }

        // The detector runs on the touch events that each post image's listener passes to it, and
        // reports double taps to simpleOnGestureListener.
        mGestureDetectorCompat = new GestureDetectorCompat(context, simpleOnGestureListener);
    }

    /**
     * The total post count known on the server. The footer uses it to decide whether more pages
     * remain, so it should be set before the footer is bound.
     */
    public void setServerListSize(int size) {
        serverListSize = size;
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items) {
        super.updateDataSet(items);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unregistering here pairs with the lazy registration in onBindViewHolder. Without it the
        // receiver would stay registered with LocalBroadcastManager and keep this adapter
        // reachable.
        if (mUpdatedPostReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mUpdatedPostReceiver);
            mUpdatedPostReceiver = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout and holder class. The holder receives this
        // adapter so FlexibleAdapter can route its events.
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = mInflator.inflate(R.layout.activity_posts, parent, false);
            return new Post.PostsViewHolder(itemView, this);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflator.inflate(R.layout.pagination_progress_bar, parent, false);
            return new VHFooter(view, this);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = mInflator.inflate(R.layout.create_post_header_row, parent, false);
            return new PostsHeaderItem.HeaderViewHolder(view, this);
        } else {
            // Reached when getItemViewType returns -1, which happens for any item that is neither
            // an IHeader nor a Post.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        // The profile is read once and cached in fields while uID stays non-empty. The cursor is
        // closed whether or not it has a row.
        if (TextUtils.isEmpty(uID)) {
            myProfile = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
            if (myProfile != null && myProfile.moveToFirst()) {
                uID = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_contact_id"));
                profile_tagstemp = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_tags"));
                profile_avatar = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_profile_img"));
                profile_name = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_first_name"))
                        + " " + myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_last_name"));
                useraccountavatar = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_profile_img"));
                useraccountname = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_first_name"))
                        + " " + myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_last_name"));
                myProfile.close();
            } else if (myProfile != null) {
                myProfile.close();
            }
        }
        // A local snapshot of the profile id that the click listeners below capture. It is null if
        // the profile query found no row, because uID is then never assigned.
        final String userID = uID;

        if (holder instanceof Post.PostsViewHolder) {
            // One receiver is registered on the first post bind and released on detach. When the
            // comments screen broadcasts an updated post, comments are copied only into the post
            // last opened from this adapter, matched by id.
            if (mUpdatedPostReceiver == null) {
            mUpdatedPostReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Post post = (Post) intent.getSerializableExtra("BUNDLE_POST_DATA");

                            if (post != null) {
                                if (lastClickedPost != null && lastClickedPost.getPostId().equals(post.getPostId())) {
                                    // lastClickedPost came from getItem, so it is the same Post
                                    // object held in the list. Changing its comments and
                                    // refreshing redraws that row with the new comments.
                                    lastClickedPost.setComments(post.getComments());
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    };
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mUpdatedPostReceiver, new IntentFilter("BROADCAST_ACTION_UPDATED_POST")
            );
            }

            final Post item = (Post) getItem(position);
            final Post.PostsViewHolder viewHolder = (Post.PostsViewHolder) holder;
            // Holders are recycled, so the touch listener reads the post from the view's tag at
            // touch time instead of trusting a value captured at bind time.
            viewHolder.postImage.setTag(item);
            // The image stays hidden behind the spinner until one of the Picasso callbacks below
            // succeeds or fails.
            viewHolder.postImage.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.postImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The target is recorded on each ACTION_UP. The second tap's up event
                    // therefore fixes which post and row onDoubleTap will act on.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDoubleClickedPost = (Post) v.getTag();
                        mRootView = v.getParent().getParent();
                    }

                    // Every event goes to the detector, not only ACTION_UP, because double-tap
                    // detection needs the down and up events of both taps.
                    return mGestureDetectorCompat.onTouchEvent(event);
                }
            });

            // The placeholder is loaded first so that the row has a drawable at once. Any later
            // Picasso request into the same ImageView replaces this one.
            Picasso.with(mContext)
                    .load(R.drawable.nophotos)
                    .noFade()
                    .into(viewHolder.postImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.postImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

            // getImageUrls() must return a non-null array with at least one element; only the
            // first URL is displayed.
            if (!TextUtils.isEmpty(item.getImageUrls()[0])) {
                Picasso.with(mContext)
                        .load(item.getImageUrls()[0])
                        .noFade()
                        .into(viewHolder.postImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.postImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                // When the remote image fails, the spinner is hidden and the
                                // placeholder drawable is loaded instead, so the row never stays
                                // in the loading state.
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.postImage.setVisibility(View.VISIBLE);
                                Picasso.with(mContext)
                                        .load(R.drawable.nophotos)
                                        .noFade()
                                        .into(viewHolder.postImage);
                            }
                        });
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.nophotos)
                        .noFade()
                        .into(viewHolder.postImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.postImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            viewHolder.postTitle.setText(item.getTitle());

            if (!TextUtils.isEmpty(item.getCreatedTimestamp())) {
                // The timestamp is stored as numeric text and compared against
                // System.currentTimeMillis(), so it must parse as a long; a non-numeric value
                // throws NumberFormatException.
                long dateTime = Long.parseLong(item.getCreatedTimestamp());
                CharSequence date = Utils.getRelativeTimeSpanString(dateTime, System.currentTimeMillis());
                viewHolder.postTimestamp.setText(date);
            } else {
                viewHolder.postTimestamp.setVisibility(View.GONE);
            }

            // A null comments array counts as zero comments, and the preview block is then hidden
            // entirely.
            final int totalComments = (item.getComments() != null) ? item.getComments().length : 0;

            viewHolder.recentCommentsContainer.setVisibility(totalComments > 0 ? View.VISIBLE : View.GONE);
            viewHolder.recentComment1.setVisibility(totalComments > 1 ? View.VISIBLE : View.GONE);
            // With two or more comments the label includes the count, for example "view 3
            // comments" through view_x_comments. With zero or one it uses the generic
            // view_all_comments text.
            viewHolder.commentTV.setText(totalComments > 1 ? mContext.getString(R.string.view_x_comments, totalComments) : mContext.getString(R.string.view_all_comments));

            if (totalComments > 0) {
                final PostComments[] comments = item.getComments();
                PostComments comment;

                // The array is read from the end, so the newest comments are the last ones. With 3
                // comments, recentComment2 shows comments[2] and recentComment1 shows comments[1];
                // with 1 comment only recentComment2 is filled.
                comment = comments[comments.length - 1];
                viewHolder.recentComment2.setText(Html.fromHtml("<b>" + comment.getUseraccountname() + "</b>" + " " + comment.getCommenttext()));

                if (totalComments > 1) {
                    comment = comments[comments.length - 2];
                    viewHolder.recentComment1.setText(Html.fromHtml("<b>" + comment.getUseraccountname() + "</b>" + " " + comment.getCommenttext()));
                }
            }

            if (!TextUtils.isEmpty(item.getDescription())) {
                viewHolder.postDetails.setText(item.getDescription());
                viewHolder.postDetails.setVisibility(View.VISIBLE);
            } else {
                viewHolder.postDetails.setVisibility(View.GONE);
            }

            // A fresh SearchPeopleTagsAdapter is built on every bind, so a recycled row never
            // shows the previous post's tags.
            if (item.getTags() != null && item.getTags().length > 0) {
                viewHolder.tags.setAdapter(new SearchPeopleTagsAdapter(mContext, item.getTags()));
                viewHolder.tags.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tags.setVisibility(View.GONE);
            }

            int likesTotal = 0;
            if (!TextUtils.isEmpty(item.getLikesCount())) {
                // The likes count arrives as text and must be numeric when it is not empty. Empty
                // text shows 0.
                likesTotal = Integer.parseInt(item.getLikesCount());
            }
            viewHolder.postLikes.setText(String.valueOf(likesTotal));
            final String postId = item.getPostId();

            Drawable postLikeIcon;
            // The filled icon is chosen when the profile id appears in the post's likes array.
            // getLikes() must not be null, because Arrays.asList would throw.
            if (Arrays.asList(item.getLikes()).contains(userID)) {
                postLikeIcon = mContext.getResources().getDrawable(R.drawable.ic_post_like_filled);
            } else {
                postLikeIcon = mContext.getResources().getDrawable(R.drawable.ic_post_like);
            }
            viewHolder.postLikes.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);

            viewHolder.postLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle decision and the like or unlike request both use the profile
                    // contact id.
                    if (!iLiked(item)) {
                        likePost(((Post.PostsViewHolder) holder).postLikes, item, userID);
                    } else {
                        unlikePost(((Post.PostsViewHolder) holder).postLikes, item, userID);
                    }
                }
            });

            viewHolder.postComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comments screen requires login. Logged-out users get an alert whose
                    // Login button opens the login screen.
                    if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                        Utils.alert(mContext, "Login", "You must login to comment", "Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Utils.openLoginScreen(mContext);
                            }
                        }).show();
                    } else {
                        // Recording the post before starting the screen lets the update broadcast
                        // from PostCommentsActivity find this row by post id.
                        lastClickedPost = item;

                        Intent commentsPage = new Intent(mContext, PostCommentsActivity.class);
                        commentsPage.putExtra("BUNDLE_POST_DATA", item);
                        mContext.startActivity(commentsPage);
                    }
                }
            });

            // The comments preview opens the same screen as the comments button, with the same
            // login check.
            viewHolder.recentCommentsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                        Utils.alert(mContext, "Login", "You must login to comment", "Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Utils.openLoginScreen(mContext);
                            }
                        }).show();
                    } else {
                        lastClickedPost = item;

                        Intent commentsPage = new Intent(mContext, PostCommentsActivity.class);
                        commentsPage.putExtra("BUNDLE_POST_DATA", item);
                        mContext.startActivity(commentsPage);
                    }
                }
            });

            viewHolder.postShares.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                            Utils.alert(mContext, "Login", "You must login to share a post", "Login", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Utils.openLoginScreen(mContext);
                                }
                            }).show();
                        } else {
                            boolean writeExtStorePermissionGranted = true;

                            int write = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // If the write permission is missing, it is requested with code 4001
                            // and this tap shares nothing; the user has to tap share again after
                            // granting it.
                            if (write != PackageManager.PERMISSION_GRANTED) {
                                writeExtStorePermissionGranted = false;
                                // The cast requires mContext to be an Activity, which the fragment
                                // constructor does not guarantee. Any exception is caught by the
                                // outer try and only printed.
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        4001);
                            }

                            if (writeExtStorePermissionGranted) {
                                try {
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    ImageView imageView = ((Post.PostsViewHolder) holder).postImage;
                                    // The watermarked image is generated from whatever the
                                    // ImageView is currently showing, which can be the placeholder
                                    // if the real image has not loaded.
                                    Uri uri = Uri.fromFile(Utils.generateImageWithWatermark(mContext, imageView, item));

                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("image/jpg");
                                    i.putExtra(Intent.EXTRA_STREAM, uri);
                                    mContext.startActivity(Intent.createChooser(i, "Share"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The displayed count is the server's impression count plus one for the current view,
            // for example "4" becomes 5 and picks the plural form for 5. The text must be numeric
            // or parseInt throws.
            int postViews = Integer.parseInt(item.getImpressionCount()) + 1;
            String viewMessage = ChatFindApplication.getContext()
                    .getResources()
                    .getQuantityString(R.plurals.number_of_post_views, postViews, postViews);
            viewHolder.postViews.setText(viewMessage);

            // The post is marked as seen before the request is sent, so a failed request is not
            // retried for this post during the adapter's lifetime.
            if (postsSeen.get(item.getPostId()) == null) {
                postsSeen.put(item.getPostId(), true);

                // The view report reuses PostLike as its body, holding the post id and the profile
                // id, and sends it as a one-element list.
                final PostLike postLike = new PostLike(postId, userID);
                ArrayList<PostLike> postViewList = new ArrayList<>();
                postViewList.add(postLike);

                mPostService.postViewsCount(postViewList)
                        .enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
            }

            if (!TextUtils.isEmpty(item.getDealDiscountTitle())) {
                viewHolder.dealDiscount.setVisibility(View.VISIBLE);

                String s = item.getDealDiscountTitle();
                // Titles longer than 16 characters are cut to 15 and given an ellipsis. A
                // 17-character title becomes 15 characters plus "...", while a 16-character title
                // is shown whole.
                if (s.length() > 16) {
                    s = s.substring(0, 15) + "...";
                }
                viewHolder.dealDiscount.setText(s);
                viewHolder.dealExpiryDate.setVisibility(View.GONE);
            } else {
                viewHolder.dealDiscount.setVisibility(View.GONE);
            }

            if (item.getProducts() != null && item.getProducts().length > 0) {
                viewHolder.dealDetails.setVisibility(View.GONE);

                // Only the first product's first variation is read; a price comes from it only
                // when getAmountinusd() is not empty.
                PostProduct.PostProductTypeVariation[] typevariations = item.getProducts()[0].getTypevariations();
                if (typevariations != null && typevariations.length > 0) {
                    String price = typevariations[0].getAmountinusd();
                    long stockQuantity = typevariations[0].getStockquantity();

                    if (!TextUtils.isEmpty(price)) {
                        // The price is prefixed with "R". The stock text is filled, but the stock
                        // view is hidden in every branch of this block.
                        viewHolder.dealPrice.setText("R" + price);
                        viewHolder.dealStock.setText(stockQuantity + " left");
                        viewHolder.dealPrice.setVisibility(View.VISIBLE);
                        viewHolder.dealStock.setVisibility(View.GONE);
                    } else {
                        viewHolder.dealPrice.setVisibility(View.GONE);
                        viewHolder.dealStock.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.dealPrice.setVisibility(View.GONE);
                    viewHolder.dealStock.setVisibility(View.GONE);
                }
            } else {
                viewHolder.dealDetails.setVisibility(View.GONE);
                viewHolder.dealPrice.setVisibility(View.GONE);
                viewHolder.dealStock.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getDealVoucherCode())) {
                viewHolder.dealVoucherCode.setVisibility(View.GONE);
                String text = mContext.getString(R.string.voucher_code) + item.getDealVoucherCode();
                viewHolder.dealVoucherCode.setText(text);
            } else {
                viewHolder.dealVoucherCode.setVisibility(View.GONE);
            }
        } else if (holder instanceof VHFooter) {
            // The spinner shows only on the last row while more posts remain on the server. With
            // 10 items, position 9 and serverListSize 25, the checks 9 >= 9, 10 > 0 and 9 < 24 all
            // hold, so it is visible.
            if (position >= getItemCount() - 1 && getItemCount() > 0 && position < serverListSize - 1) {
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                ((VHFooter) holder).loadingProgressBar.setVisibility(View.GONE);
            }
        } else if (holder instanceof PostsHeaderItem.HeaderViewHolder) {
            final PostsHeaderItem.HeaderViewHolder viewHolder = (PostsHeaderItem.HeaderViewHolder) holder;
            // These flags record a follow or unfollow done from this row since the last bind.
            // Clearing them here stops a recycled holder from carrying over another account's
            // state into the options menu.
            viewHolder.aux_justUnfollowed = false;
            viewHolder.aux_justFollowed = false;

            // The header has no data of its own and takes the account details from the Post at the
            // next position.
            final Post item = (Post) getItem(position + 1);
            viewHolder.mEntityName.setText(item.getAssociateAccountName());
            viewHolder.mEntityDistance.setText(item.getEntityDistance());

            final Follow finalFollowItem = new Follow();
            // The local following table is looked up by account id and account type. A matching
            // row means this account is already followed.
            Cursor record = ChatFindApplication.getContext().getContentResolver()
                    .query(ChatFindContentProvider.FOLLOWING_CONTENT_URI,
                            null,
                            "following_followingaccountid= ? and following_followingaccounttype=?",
                            new String[]{item.getAssociateAccountId(), item.getAssociateAccountType()},
                            null);

            String follow_avatar, follow_name, follow_id, follow_type;
            LatLng[] follow_locations = new LatLng[0];
            String[] follow_tags = new String[0];

            boolean hasBeenFollowed;
            if (record != null && record.moveToFirst()) {
                String jsonLocation, jsonTags;

                follow_avatar = record.getString(record.getColumnIndexOrThrow("following_followingaccountavatar"));
                follow_name = record.getString(record.getColumnIndexOrThrow("following_followingaccountname"));
                follow_id = record.getString(record.getColumnIndexOrThrow("following_followingaccountid"));
                follow_type = record.getString(record.getColumnIndexOrThrow("following_followingaccounttype"));
                jsonTags = record.getString(record.getColumnIndexOrThrow("following_followingaccounttags"));
                jsonLocation = record.getString(record.getColumnIndexOrThrow("following_followingaccountlocations"));

                // Locations are stored as JSON; empty text or a parse failure both produce an
                // empty array rather than null.
                if (TextUtils.isEmpty(jsonLocation)) {
                    follow_locations = new LatLng[0];
                } else {
                    try {
                        follow_locations = new Gson().fromJson(jsonLocation, new TypeToken<LatLng[]>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        follow_locations = new LatLng[0];
                    }
                }

                // If Gson rejects the tags text, the fallback removes the first and last
                // characters and splits on commas; for example "[x,y]" becomes ["x","y"]. The
                // texts "null" and "[]" give an empty array.
                if (TextUtils.isEmpty(jsonTags)) {
                    follow_tags = new String[0];
                } else {
                    try {
                        follow_tags = new Gson().fromJson(jsonTags, String[].class);
                    } catch (Exception e) {
                        if (jsonTags != null && !jsonTags.equals("null") &&
                                !jsonTags.equals("[]")) {
                            follow_tags = jsonTags.substring(1, jsonTags.length() - 1).split(",");
                        } else {
                            follow_tags = new String[0];
                        }
                    }
                }

                finalFollowItem.setFollowedaccounttags(follow_tags);
                finalFollowItem.setFollowedaccountavatar(follow_avatar);
                finalFollowItem.setFollowedaccountlocations(follow_locations);
                finalFollowItem.setFollowedaccountname(follow_name);
                finalFollowItem.setFollowedaccountid(follow_id);
                finalFollowItem.setFollowedaccounttype(follow_type);
                // The user-side fields come from the cached profile, and the user account type is
                // always PERSONAL.
                finalFollowItem.setUserid(userID);
                finalFollowItem.setUseraccountavatar(profile_avatar);
                finalFollowItem.setUseraccounttype(AccountType.PERSONAL);
                finalFollowItem.setUseraccountname(profile_name);
                // The profile tags go through the same Gson-then-split fallback as the followed
                // account's tags.
                if (TextUtils.isEmpty(profile_tagstemp)) {
                    finalFollowItem.setUseraccounttags(new String[0]);
                } else {

                    try {
                        finalFollowItem.setUseraccounttags(new Gson().fromJson(profile_tagstemp, String[].class));
                    } catch (Exception e) {
                        if (profile_tagstemp != null && !profile_tagstemp.equals("null") &&
                                !profile_tagstemp.equals("[]")) {
                            finalFollowItem.setUseraccounttags(profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(","));
                        } else {
                            finalFollowItem.setUseraccounttags(new String[0]);
                        }
                    }

                }
                // The cursor is closed here on the found-row path; the other path closes it too.
                record.close();

                hasBeenFollowed = true;
            } else {

                // When there is no following row, the followed-account fields are taken from the
                // post itself, including the post's tags in place of the account's tags.
                finalFollowItem.setFollowedaccountavatar(item.getAssociateAccountAvatar());
                finalFollowItem.setFollowedaccounttags(item.getTags());
                finalFollowItem.setFollowedaccountname(item.getAssociateAccountName());
                finalFollowItem.setFollowedaccountid(item.getAssociateAccountId());
                finalFollowItem.setFollowedaccounttype(item.getAssociateAccountType());
                finalFollowItem.setFollowedaccountlocations(item.getLocations());
                finalFollowItem.setUserid(userID);
                finalFollowItem.setUseraccountavatar(profile_avatar);
                finalFollowItem.setUseraccounttype(AccountType.PERSONAL);
                finalFollowItem.setUseraccountname(profile_name);
                if (TextUtils.isEmpty(profile_tagstemp)) {
                    finalFollowItem.setUseraccounttags(new String[0]);
                } else {
                    try {
                        finalFollowItem.setUseraccounttags(new Gson().fromJson(profile_tagstemp, String[].class));
                    } catch (Exception e) {
                        if (profile_tagstemp != null && !profile_tagstemp.equals("null") &&
                                !profile_tagstemp.equals("[]")) {
                            finalFollowItem.setUseraccounttags(profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(","));
                        } else {
                            finalFollowItem.setUseraccounttags(new String[0]);
                        }
                    }
                }

                // The cursor can be null or empty here, so it is closed only when it exists.
                if (record != null) {
                    record.close();
                }

                hasBeenFollowed = false;
            }

            // This is true when the followed account id equals the id configured in
            // R.string.chatfind_account_id. That account never shows the following button or the
            // unfollow menu entry.
            boolean isChatfindAccount = Utils.string(R.string.chatfind_account_id).equals(finalFollowItem.getFollowedaccountid());

            // getPostedByAccountId() must be non-null. The poster's own header shows only the edit
            // control, with follow, following and the options menu hidden.
            if (item.getPostedByAccountId().equals(mLoggedInUserId)) {
                viewHolder.follow.setVisibility(View.GONE);
                viewHolder.following.setVisibility(View.GONE);
                viewHolder.editPost.setVisibility(View.VISIBLE);
                viewHolder.postOptions.setVisibility(View.GONE);
                viewHolder.editPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is read again at click time, and the edit screen opens only if
                        // the position still holds a header; the post sent along is the next item.
                        AbstractFlexibleItem itm = PostsAdapter.this.getItem(position);

                        if (itm instanceof PostsHeaderItem) {
                            Intent createPostIntent = new Intent(mContext, PostsHostActivity.class);
                            createPostIntent.putExtra("EDIT_MODE", Constants.EDIT_POST);
                            createPostIntent.putExtra("postDetails", (Post) PostsAdapter.this.getItem(position + 1));
                            mContext.startActivity(createPostIntent);
                            ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            } else {

                // A not-yet-followed account shows the follow button. followAccount attaches its
                // click handler, which sends the follow request.
                if (!hasBeenFollowed) {
                    viewHolder.follow.setVisibility(View.VISIBLE);
                    viewHolder.editPost.setVisibility(View.GONE);
                    viewHolder.following.setVisibility(View.GONE);
                    viewHolder.postOptions.setVisibility(View.VISIBLE);
                    followAccount(holder, finalFollowItem);
                } else {
                    viewHolder.follow.setVisibility(View.GONE);
                    viewHolder.editPost.setVisibility(View.GONE);
                    // The following button appears only when the bool resource enables it and the
                    // account is not the configured app account.
                    if (Utils.bool(R.bool.show_following_button_on_post) && !Utils.string(R.string.chatfind_account_id).equals(finalFollowItem.getFollowedaccountid())) {
                        viewHolder.following.setVisibility(View.VISIBLE);
                    }
                    viewHolder.postOptions.setVisibility(View.VISIBLE);
                    // For an account that is already followed, unFollowAccount attaches the
                    // confirm-and-unfollow handler to the following button.
                    unFollowAccount(holder, finalFollowItem);
                }

            }

            // A remote avatar is cropped to a circle and shows the placeholder while it loads. A
            // missing avatar gets the placeholder directly, without the circle crop.
            if (!TextUtils.isEmpty(item.getAssociateAccountAvatar())) {
                Picasso.with(mContext)
                        .load(item.getAssociateAccountAvatar())
                        .transform(new CircleTransform())
                        .noFade()
                        .placeholder(R.drawable.nophotos)
                        .into(viewHolder.mEntityImage);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.nophotos)
                        .noFade()
                        .into(viewHolder.mEntityImage);
            }

            // Unfollow moves into the options menu only when the following button is turned off by
            // configuration, the account is followed, and it is not the app account.
            final boolean showUnfollowOnPopup = (!isChatfindAccount && hasBeenFollowed && !Utils.bool(R.bool.show_following_button_on_post));
            viewHolder.postOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockReportPost(item, showUnfollowOnPopup, viewHolder, finalFollowItem);
                }
            });
        }

    }

    /**
     * Switches the buy button between an out-of-stock look, which is disabled and silver, and an
     * active buy-now look, which is enabled and uses the buy-now color.
     */
    private void setAsOutOfStock(Post.PostsViewHolder holder, boolean outOfStock) {
        holder.deals_details_text.setText(outOfStock ? R.string.post_product_out_of_stock : R.string.buy_now_button_Text);
        holder.dealDetails.setBackgroundColor(mContext.getResources().getColor(outOfStock ? R.color.silver_chalice_1 : R.color.post_product_buy_now_button));
        holder.dealDetails.setEnabled(!outOfStock);
    }

    /**
     * Updates the local likes list and the count at once, then sends the like request. The
     * response is only logged, so the UI is never rolled back.
     */
    private void likePost(TextView view, Post item, String userID) {
        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
            Utils.alert(mContext, "Login", "You must login to like a post", "Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Utils.openLoginScreen(mContext);
                }
            }).show();
        } else {
            final String postId = item.getPostId();
            Drawable postLikeIcon = mContext.getResources().getDrawable(R.drawable.ic_post_like_filled);
            // The filled icon starts fully transparent and fades to alpha 255 over one second,
            // even when no new like is recorded.
            postLikeIcon.setAlpha(0);
            view.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
            ObjectAnimator likesIconAnim = ObjectAnimator.ofPropertyValuesHolder(postLikeIcon, PropertyValuesHolder.ofInt("alpha", 255));
            likesIconAnim.setTarget(postLikeIcon);
            likesIconAnim.setDuration(1000);
            likesIconAnim.start();

            // The likes are copied into a mutable list because Arrays.asList returns a fixed-size
            // view. An id that is already present causes no change and no request.
            ArrayList<String> strArray = new ArrayList<String>(Arrays.asList(item.getLikes()));
            if (!strArray.contains(userID)) {
                strArray.add(userID);
                item.setLikes(strArray.toArray(new String[0]));
                // The shown count becomes the length of the likes list, for example 2 existing
                // likes plus this user gives 3. It is no longer taken from getLikesCount().
                view.setText("" + strArray.size());

                PostLike postLike = new PostLike(postId, userID);
                mPostService.postLike(postLike)
                        .enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    String jsonData = new Gson().toJson(response.body());
                                    Log.d("LIKE", jsonData);
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                            }
                        });
            }
        }
    }

    /**
     * Mirrors likePost with the outline icon. The local removal and the shown count change before
     * the server answers, and errors are only logged.
     */
    private void unlikePost(TextView view, Post item, String userID) {
        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
            Utils.alert(mContext, "Login", "You must login to like a post", "Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Utils.openLoginScreen(mContext);
                }
            }).show();
        } else {
            final String postId = item.getPostId();
            Drawable postLikeIcon = mContext.getResources().getDrawable(R.drawable.ic_post_like);
            postLikeIcon.setAlpha(0);
            view.setCompoundDrawablesWithIntrinsicBounds(postLikeIcon, null, null, null);
            ObjectAnimator likesIconAnim = ObjectAnimator.ofPropertyValuesHolder(postLikeIcon, PropertyValuesHolder.ofInt("alpha", 255));
            likesIconAnim.setTarget(postLikeIcon);
            likesIconAnim.setDuration(1000);
            likesIconAnim.start();

            //forcibly remove the user from the list of post likes
            ArrayList<String> strArray = new ArrayList<>(Arrays.asList(item.getLikes()));
            // ArrayList.remove removes the first matching id. If the id is absent the list stays
            // unchanged, but the unlike request is still sent.
            strArray.remove(userID);
            item.setLikes(strArray.toArray(new String[0]));
            view.setText("" + strArray.size());

            PostLike postLike = new PostLike(postId, userID);
            mPostService.postUnlike(postLike)
                    .enqueue(new retrofit2.Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Error details for a rejected unlike are logged one by one when
                            // AWSApiErrorUtils can parse them from the response.
                            if (!response.isSuccessful()) {
                                AWSApiError error = AWSApiErrorUtils.parseError(response);
                                if (error != null) {
                                    if (error.getErrors() != null) {
                                        for (String err : error.getErrors()) {
                                            Log.d(ChatFindApplication.TAG, "postUnlike: error: - " + err);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.d(ChatFindApplication.TAG, "post-liked: onFailure - " + t.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Attaches the follow handler. While the request is pending, the follow button is hidden and
     * the following button is dimmed to 0.2 alpha with no listener, so it cannot be tapped twice.
     */
    private void followAccount(final RecyclerView.ViewHolder holder, final Follow followacc) {
        PostsHeaderItem.HeaderViewHolder viewHolder = (PostsHeaderItem.HeaderViewHolder) holder;
        viewHolder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                    Utils.alert(mContext, "Login", "You must login to follow", "Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.openLoginScreen(mContext);
                        }
                    }).show();
                } else {
                    ((PostsHeaderItem.HeaderViewHolder) holder).follow.setVisibility(View.GONE);
                    // This is the same visibility rule the header bind uses for the following
                    // button.
                    if (Utils.bool(R.bool.show_following_button_on_post) && !Utils.string(R.string.chatfind_account_id).equals(followacc.getFollowedaccountid())) {
                        ((PostsHeaderItem.HeaderViewHolder) holder).following.setVisibility(View.VISIBLE);
                    }
                    ((PostsHeaderItem.HeaderViewHolder) holder).following.setAlpha(0.2F);
                    ((PostsHeaderItem.HeaderViewHolder) holder).following.setOnClickListener(null);

                    // The Follow object built during the header bind is sent as the request body.
                    mAccountService.follow(followacc).enqueue(new retrofit2.Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {

                                ((PostsHeaderItem.HeaderViewHolder) holder).following.setAlpha(1.0F);
                                ((PostsHeaderItem.HeaderViewHolder) holder).aux_justUnfollowed = false;
                                ((PostsHeaderItem.HeaderViewHolder) holder).aux_justFollowed = true;
                                // On success the following button returns to full alpha and gets
                                // the unfollow handler. Setting aux_justFollowed makes the options
                                // menu offer Unfollow.
                                unFollowAccount(holder, followacc);
                                // A RetrieveFollowingJob with the follow's user id is queued in
                                // the background after a change succeeds.
                                mJobManager.addJobInBackground(new RetrieveFollowingJob(followacc.getUserid()));
                            } else {
                                ((PostsHeaderItem.HeaderViewHolder) holder).follow.setVisibility(View.VISIBLE);
                                ((PostsHeaderItem.HeaderViewHolder) holder).following.setVisibility(View.GONE);

                                // A rejected follow restores the follow button and hides following
                                // before any error details are logged.
                                AWSApiError error = AWSApiErrorUtils.parseError(response);

                                if (error != null) {
                                    if (error.getErrors() != null) {
                                        for (String err : error.getErrors()) {
                                            Log.d(ChatFindApplication.TAG, "myposts: error - " + err);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            // A transport failure is only logged, and the buttons keep the pending
                            // state set before the request.
                            Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Attaches to the following button a handler that asks for confirmation before unfollowing.
     */
    private void unFollowAccount(final RecyclerView.ViewHolder holder, final Follow followacc) {
        ((PostsHeaderItem.HeaderViewHolder) holder).following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performUnfollowAction(holder, followacc);
            }
        });
    }

    /**
     * Shows a confirmation dialog. Only its positive button starts the unfollow, which swaps the
     * buttons at once and dims follow to 0.2 alpha with no listener until the server answers.
     */
    private void performUnfollowAction(final RecyclerView.ViewHolder holder, final Follow followacc) {
        Utils.alert(mContext, "Unfollow?", "Are you sure you want to stop following this account?", "UNFOLLOW",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((PostsHeaderItem.HeaderViewHolder) holder).following.setVisibility(View.GONE);
                        ((PostsHeaderItem.HeaderViewHolder) holder).follow.setVisibility(View.VISIBLE);
                        ((PostsHeaderItem.HeaderViewHolder) holder).follow.setAlpha(0.2F);
                        ((PostsHeaderItem.HeaderViewHolder) holder).follow.setOnClickListener(null);

                        // The same Follow body used for following is sent to the unfollow
                        // endpoint.
                        mAccountService.unfollow(followacc).enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    ((PostsHeaderItem.HeaderViewHolder) holder).follow.setAlpha(1.0F);
                                    ((PostsHeaderItem.HeaderViewHolder) holder).aux_justUnfollowed = true;
                                    ((PostsHeaderItem.HeaderViewHolder) holder).aux_justFollowed = false;
                                    // On success the follow handler is reattached, so the account
                                    // can be followed again without rebinding. aux_justUnfollowed
                                    // hides Unfollow from the options menu.
                                    followAccount(holder, followacc);
                                    mJobManager.addJobInBackground(new RetrieveFollowingJob(followacc.getUserid()));
                                } else {
                                    // A rejected unfollow shows the following button again under
                                    // the usual configuration rule and hides follow.
                                    if (Utils.bool(R.bool.show_following_button_on_post) && !Utils.string(R.string.chatfind_account_id).equals(followacc.getFollowedaccountid())) {
                                        ((PostsHeaderItem.HeaderViewHolder) holder).following.setVisibility(View.VISIBLE);
                                    }
                                    ((PostsHeaderItem.HeaderViewHolder) holder).follow.setVisibility(View.GONE);

                                    AWSApiError error = AWSApiErrorUtils.parseError(response);

                                    if (error != null) {
                                        if (error.getErrors() != null) {
                                            for (String err : error.getErrors()) {
                                                Log.d(ChatFindApplication.TAG, "myposts error: - " + err);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public int getItemViewType(int position) {
        // The item is fetched before the bounds check, so the loading type is returned only for
        // positions that getItem tolerates beyond getItemCount().
        IFlexible item = getItem(position);

        if (position >= getItemCount()) {
            return VIEW_TYPE_LOADING;
        } else if (item instanceof IHeader) {
            return VIEW_TYPE_HEADER;
        } else if (item instanceof Post) {
            return VIEW_TYPE_ITEM;
        } else {
            // -1 marks an item type this adapter cannot show, and onCreateViewHolder throws for
            // it.
            return -1;
        }
    }

    /**
     * Pops the heart overlay from 10% scale to full size in 300 ms, then shrinks it to zero in 300
     * ms, then hides it, taking about 600 ms in all.
     */
    private void animateHeart(LinearLayout rootView) {
        final ImageView animatedHeartIcon = (ImageView) rootView.findViewById(R.id.liked_post);
        animatedHeartIcon.setVisibility(View.VISIBLE);
        animatedHeartIcon.setScaleY(0.1f);
        animatedHeartIcon.setScaleX(0.1f);

        ObjectAnimator transY = ObjectAnimator.ofFloat(animatedHeartIcon, "scaleY", 0.1f, 1f);
        transY.setDuration(300);
        transY.setInterpolator(DECELERATE_INTERPOLATOR);
        ObjectAnimator transX = ObjectAnimator.ofFloat(animatedHeartIcon, "scaleX", 0.1f, 1f);
        transX.setDuration(300);
        transX.setInterpolator(DECELERATE_INTERPOLATOR);
        ObjectAnimator transYout = ObjectAnimator.ofFloat(animatedHeartIcon, "scaleY", 1f, 0.0f);
        transYout.setDuration(300);
        transYout.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator transXout = ObjectAnimator.ofFloat(animatedHeartIcon, "scaleX", 1f, 0.0f);
        transXout.setDuration(300);
        transXout.setInterpolator(ACCELERATE_INTERPOLATOR);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(transY, transX);
        // The shrink animators are chained after transY, so they start only once the grow phase
        // ends; transX runs alongside transY with the same duration.
        animationSet.play(transYout).with(transXout).after(transY);
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the view at the end keeps the zero-scaled heart out of the layout until
                // the next double tap.
                animatedHeartIcon.setVisibility(View.GONE);
            }
        });

        animationSet.start();
    }

    /**
     * Builds the options menu with Report and Block, and adds Unfollow as a third entry when
     * allowed. The selected index chooses the action.
     */
    private void blockReportPost(final Post post, boolean showUnfollowAction, final PostsHeaderItem.HeaderViewHolder viewHolder, final Follow followacc) {
        List<String> items = new ArrayList<>();
        items.add("Report");
        items.add("Block");

        // Unfollow is offered when the header bind allowed it and no unfollow has happened since,
        // or when a follow has just succeeded from this row. For example, after a fresh follow
        // aux_justFollowed is true, so it appears even with showUnfollowAction false.
        if ((showUnfollowAction && !viewHolder.aux_justUnfollowed) || viewHolder.aux_justFollowed) {
            items.add("Unfollow");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1,
                items);

        MaterialDialog.ListCallback listener = new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The indices follow the order in which the items were added, so index 2 exists
                // only when the Unfollow entry was added.
                switch (which) {
                    case 0: {//report
                        Intent reportActivity = new Intent(mContext, ReportPostActivity.class);
                        reportActivity.putExtra("REPORTED_POST", post);
                        mContext.startActivity(reportActivity);
                    }
                    break;
                    case 1: {//block
                        blockPost(post);
                    }
                    break;
                    case 2: {//unfollow
                        performUnfollowAction(viewHolder, followacc);
                    }
                    break;
                }
                // The dialog is dismissed after every selection, including the unfollow path,
                // which opens its own confirmation dialog.
                dialog.dismiss();
            }
        };

        new MaterialDialog.Builder(mContext)
                .cancelable(true)
                .adapter(adapter, listener)
                .show();
    }

    /**
     * Sends a block request for the post's account, with account type PERSONAL and the logged-in
     * id. No login check is made here.
     */
    private void blockPost(Post post) {
        PostBlock block = new PostBlock(
                post.getAssociateAccountId(),
                AccountType.PERSONAL.name(),
                "",
                post.getPostId(),
                mLoggedInUserId
        );

        mPostService.postBlock(block)
                .enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            new MaterialDialog.Builder(mContext)
                                    .titleColorRes(R.color.black)
                                    .title("Blocked!")
                                    .content("You will not see posts from this account anymore.")
                                    .positiveText("OK")
                                    .positiveColorRes(R.color.post_as_dialog_title)
                                    .cancelable(true)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Confirming the success dialog posts
                                            // RefreshPostsFromServer on the default EventBus so
                                            // that subscribers can reload the feed.
                                            EventBus.getDefault().post(new RefreshPostsFromServer());
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // A rejected response and a transport failure show the same short
                            // toast.
                            Toast.makeText(mContext, "Blocking post failed. Try again later!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Toast.makeText(mContext, "Blocking post failed. Try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean iLiked(Post item) {
        // The check uses the profile contact id, the same id used when binding and liking.
        return Arrays.asList(item.getLikes()).contains(uID);
    }
}
