/*
 * Drives the scrollable body of three profile screens: another member's profile, the logged-in
 * user's own profile and a business profile. It turns a list of posts into RecyclerView rows: a
 * profile header first, then either alternating post-header and post-body rows or rows of three
 * thumbnails. The constructor records which host activity it serves, and nearly every method then
 * reads that host's public fields (gridMode, isSearching, isLoading, followingAccount and more) to
 * choose row types, counts and button wiring. getItemCount, getItemViewType and onBindViewHolder
 * must agree on the same position-to-post arithmetic, and the header holder is kept in a field so
 * updateStats can push server counters into it later. Likes, follows, blocks and view counts go to
 * Retrofit services, and like counts and follow buttons change on screen before the server
 * replies.
 */
package com.elvatec.chatfind.adapters.profile;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.Entity;
import com.elvatec.chatfind.adapters.SearchPeopleTagsAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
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
import com.elvatec.chatfind.tags.Tag;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.ContactProfileEndorsementsActivity;
import com.elvatec.chatfind.ui.activities.CreateWorkplaceActivity;
import com.elvatec.chatfind.ui.activities.EditMyBusinessActivity;
import com.elvatec.chatfind.ui.activities.FollowActivity;
import com.elvatec.chatfind.ui.activities.MyBusinessesActivity;
import com.elvatec.chatfind.ui.activities.MyProfileActivity;
import com.elvatec.chatfind.ui.activities.PostCommentsActivity;
import com.elvatec.chatfind.ui.activities.PostsHostActivity;
import com.elvatec.chatfind.ui.activities.ReportPostActivity;
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;
import com.elvatec.chatfind.ui.activities.WorkplaceProfileMapActivity;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The AccountProfileAdapter class provides views for the contact profile, my profile & workplace profile screens.
public class AccountProfileAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. The
     * profile header row uses USER_DETAILS, which is 0, so these public codes must stay distinct
     * from it and from each other, or a header would be inflated for a post row or the other way
     * round.
     */
    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_GRID = 3;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_LOADING = 4;
    public static final int VIEW_TYPE_NO_RESULTS = 5;
    private static final int USER_DETAILS = 0;
    /**
     * Shared by every animateHeart call: the decelerating interpolator eases the heart's grow
     * phase and the accelerating one its shrink phase. Both are assigned in the static block near
     * the end of the class rather than inline.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR;
    private final static AccelerateInterpolator ACCELERATE_INTERPOLATOR;
    private static final String TAG = "AccountProfileAdapter";
    /**
     * Thumbnails per grid row. onBindViewHolder multiplies the grid row index by this value to
     * find the first post of a row, and getItemCount divides by a literal 3, so the two must
     * change together.
     */
    private final int numPostsPerRow = 3;
    /**
     * At most one of these three host references is non-null: the constructor assigns exactly one
     * of them by the activity's runtime type, and nothing else reassigns them. Every mode test in
     * the class checks them in this same order.
     */
    private ContactProfileActivity mActivity = null;
    private MyProfileActivity mMyProfileActivity = null;
    private WorkPlaceProfileActivity mWorkplaceActivity = null;
    private Context mContext;
    /**
     * True while the user is searching posts. The profile header row disappears, post positions
     * start at 0 and postsSearchDataList is read instead of postsDataList. The header search boxes
     * set it and disableSearch clears it.
     */
    private boolean mSearchMode;
    private LayoutInflater mInflator;
    /**
     * Posts shown outside search mode. When a header search box starts a search,
     * postsSearchDataList is made the same list object as this one, so both fields name one list
     * until setPostsDataList or setPostsSearchDataList replaces either.
     */
    private List<Post> postsDataList;
    private List<Post> postsSearchDataList;
    private PostsService mPostService;
    private AccountsService mAccountService;
    private AppCompatActivity superActivity;
    /**
     * Header holders kept from onCreateViewHolder so that updateStats and fillWorkplaceDetails can
     * reach the header after it is bound. Only the one matching the host activity is ever
     * assigned, which lets the else-if chains in updateStats write to the right header.
     */
    private DetailsViewHolder mDetailsViewHolder;
    private MyDetailsViewHolder mMyDetailsViewHolder;
    private WorkplaceDetailsViewHolder mWorkplaceDetailsViewHolder;
    private JobManager mJobManager;
    /**
     * Post ids the user has liked, as far as this adapter knows. Binding adds every post whose
     * likes array holds the cached user id, and likePost and unlikePost add and remove ids.
     * Whether a tap on the like button likes or unlikes depends on membership in this set.
     */
    private HashSet<String> postsLiked;
    /**
     * Post ids whose view impression has already been sent, so scrolling a post out and back in
     * reports it once per adapter instance. The stored value is always true; only the presence of
     * the key is tested.
     */
    private HashMap<String, Boolean> postsSeen;
    /**
     * Contact id from the cached my-profile row, loaded the first time a post row binds and then
     * reused as the user id in likes, impressions and post-header follow requests. It is separate
     * from mLoggedInUserId, which comes from preferences and drives the login checks.
     */
    private String uID;
    /**
     * Inflated header views kept so disableSearch can show them again after onCreateViewHolder hid
     * them for search mode.
     */
    private View myDetailsView;
    private View workplaceDetailsView;
    private View userDetailsView;
    /**
     * Receives the touch events of every post image and reports taps to simpleOnGestureListener;
     * built in the constructor from mContext.
     */
    private GestureDetectorCompat mGestureDetectorCompat;
    private String mLoggedInUserId;
    /**
     * The post and the view hierarchy of the last post image the user lifted a finger from. The
     * touch listener sets both on ACTION_UP, and onDoubleTap, which fires on the press of the next
     * tap, reads them to know which post to like and where its heart overlay lives.
     */
    private Post mDoubleClickedPost;
    private ViewParent mRootView;
    /**
     * Avatar and full name from the my-profile row. profile_avatar and profile_name are filled
     * with the same values at the same time, and those are the ones the Follow payloads read.
     */
    private String useraccountavatar;
    private String useraccountname;
    /**
     * Cursor over the my-profile row. It is opened and closed inside a single bind call, in both
     * the found and not-found branches, so no cursor is held between binds.
     */
    private Cursor myProfile;
    /**
     * The user's tags as the raw stored string; it is parsed into an array each time a Follow
     * payload is built, so its format rules live at every parse site.
     */
    private String profile_tagstemp;
    /**
     * Listens for post updates sent from the comments screen. It stays null until the first post
     * body row binds and is set back to null when the adapter detaches from its RecyclerView.
     */
    private BroadcastReceiver mPostUpdatedReceiver;
    private String profile_avatar;
    private String profile_name;
    /**
     * Post whose comments screen was opened most recently; the update receiver copies new comments
     * only into this object.
     */
    private Post lastClickedPost;
    private CallbackManager mCallbackManager;
    /**
     * Gesture callbacks used for post images; only the press and the double tap are handled.
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // mRootView is the image's grandparent, recorded on the previous finger lift. The cast
            // assumes it is a LinearLayout that contains both the likes label and the heart
            // overlay, which animateHeart looks up by id.
            LinearLayout root = (LinearLayout) mRootView;
            TextView likes = (TextView) root.findViewById(R.id.post_likes);
            // A double tap only ever likes: for a post already in postsLiked the like call is
            // skipped, but the heart animation still plays.
            if (!postsLiked.contains(mDoubleClickedPost.getPostId())) {
                likePost(likes, mDoubleClickedPost.getPostId(), mLoggedInUserId);
            }
            animateHeart(root);
            return true;
        }
    };

    /**
     * Binds the adapter to its host screen. An activity that is none of the three profile types
     * leaves all host references null, and then onCreateViewHolder has no header holder to return
     * for position 0.
     */
    public AccountProfileAdapter(AppCompatActivity activity, Context context) {
        superActivity = activity;
        mContext = context;
        // The runtime type of the activity decides the mode once; a given adapter instance never
        // switches between member, own and business profile.
        if (activity instanceof ContactProfileActivity) {
            mActivity = (ContactProfileActivity) activity;
        } else if (activity instanceof MyProfileActivity) {
            mMyProfileActivity = (MyProfileActivity) activity;
        } else if (activity instanceof WorkPlaceProfileActivity) {
            mWorkplaceActivity = (WorkPlaceProfileActivity) activity;
        }
        // Starting outside search mode means position 0 is the profile header from the first
        // layout pass.
        mSearchMode = false;
        postsDataList = new ArrayList<>();
        postsSearchDataList = new ArrayList<>();
        mInflator = LayoutInflater.from(mContext);
        // Retrofit service proxies for the posts and accounts endpoints. Every network call in the
        // adapter is enqueued asynchronously through these two, so callbacks arrive later on the
        // callback thread.
        mPostService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        // Job queue used to reload the cached list of followed accounts after a follow or unfollow
        // request is answered.
        mJobManager = ChatFindApplication.getJobManager().get();
        // The fields start out null, so at construction these checks always create empty
        // collections.
        if (postsLiked == null) {
            postsLiked = new HashSet<>();
        }
        if (postsSeen == null) {
            postsSeen = new HashMap<>();
        }
        // An empty string stands for no logged-in user; hasLogin and the follow and message
        // buttons all treat null or empty as logged out.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mGestureDetectorCompat = new GestureDetectorCompat(mContext, simpleOnGestureListener);
    }

    /**
     * Opens the post editor with this business already chosen as the posting account. An Entity
     * carrying the workplace's id, name, image, business type and category key is passed as
     * AUTO_SELECT_ACCOUNT. It is only valid when the host is a WorkPlaceProfileActivity whose
     * mWorkplaceInfo is set, since both are dereferenced directly.
     */
    public void createPostForBusiness() {
        // Used both by the owner's new-post button and by the no-posts action on an owned
        // business.
        WorkplaceInformation mWorkplaceInfo = mWorkplaceActivity.mWorkplaceInfo;
        Entity createPostForWorkplace = new Entity();
        createPostForWorkplace.setEntityId(mWorkplaceInfo.getWorkplace_id());
        createPostForWorkplace.setEntityName(mWorkplaceInfo.getWorkplace_name());
        createPostForWorkplace.setEntityImage(mWorkplaceInfo.getProfileImage());
        createPostForWorkplace.setEntityType(Constants.BUSINESS);
        // The category as shown on the profile is turned into its key form by Utils before being
        // handed to the editor.
        createPostForWorkplace.setCategory(Utils.translateCategoryToKey(mWorkplaceInfo.getCategory()));

        // EDIT_MODE tells the editor to create a post rather than edit one.
        Intent intent = new Intent(mWorkplaceActivity, PostsHostActivity.class);
        intent.putExtra("EDIT_MODE", Constants.CREATE_POST);
        intent.putExtra("AUTO_SELECT_ACCOUNT", createPostForWorkplace);
        mWorkplaceActivity.startActivity(intent);
        mWorkplaceActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * Row types, for 3 posts in list mode outside search: 0 profile header, 1 post header, 2 post
     * body, 3 post header, 4 post body, 5 post header, 6 post body. In search mode the profile
     * header is absent, so post headers sit on even positions and bodies on odd ones.
     */
    @Override
    public int getItemViewType(int position) {
        // Header row (add the user profile header)
        if (position == 0 && !mSearchMode) {
            return USER_DETAILS;
        }
        // No posts row (show no posts text)
        if ((mSearchMode && postsSearchDataList.size() == 0) || (!mSearchMode && postsDataList.size() == 0)) {
            return VIEW_TYPE_NO_RESULTS;
        }
        // List rows (post header & post item alternate)
        if ((mActivity != null && !mActivity.gridMode) || (mMyProfileActivity != null && !mMyProfileActivity.gridMode) || (mWorkplaceActivity != null && !mWorkplaceActivity.gridMode)) {
            if (!mSearchMode) {
                // Row 0 is the profile header, so post items sit on even rows
                if (position % 2 == 0) {
                    return VIEW_TYPE_ITEM;
                } else {
                    return VIEW_TYPE_HEADER;
                }
            } else {
                if (position % 2 == 0) {
                    return VIEW_TYPE_HEADER;
                } else {
                    return VIEW_TYPE_ITEM;
                }
            }
        }
        // Grid row (3 posts at a time)
        return VIEW_TYPE_GRID;
    }

    /**
     * Inflates the layout for each view type. For the profile header the inflated view and holder
     * are also kept in fields so that stats updates and search can reach them later. The header
     * holder type follows the host activity; with no host, null is returned.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type codes here must match those returned by getItemViewType; any code not
        // listed falls through to the final return.
        switch (viewType) {
            case USER_DETAILS:
                if (mActivity != null) {
                    userDetailsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_profile_user_details, parent, false);
                    mDetailsViewHolder = new DetailsViewHolder(userDetailsView);
                    // Hidden while searching; disableSearch shows it again through
                    // userDetailsView.
                    if (mSearchMode) {
                        userDetailsView.setVisibility(View.GONE);
                    } else {
                        userDetailsView.setVisibility(View.VISIBLE);
                    }
                    return mDetailsViewHolder;
                } else if (mMyProfileActivity != null) {
                    myDetailsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_profile_user_my_details, parent, false);
                    mMyDetailsViewHolder = new MyDetailsViewHolder(myDetailsView);
                    if (mSearchMode) {
                        myDetailsView.setVisibility(View.GONE);
                    } else {
                        myDetailsView.setVisibility(View.VISIBLE);
                    }
                    return mMyDetailsViewHolder;
                } else if (mWorkplaceActivity != null) {
                    workplaceDetailsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_profile_workplace_details, parent, false);
                    mWorkplaceDetailsViewHolder = new WorkplaceDetailsViewHolder(workplaceDetailsView);
                    if (mSearchMode) {
                        workplaceDetailsView.setVisibility(View.GONE);
                    } else {
                        workplaceDetailsView.setVisibility(View.VISIBLE);
                    }
                    return mWorkplaceDetailsViewHolder;
                }
                return null;
            case VIEW_TYPE_HEADER:
                View viewSharesDetails = mInflator.inflate(R.layout.create_post_header_row, parent, false);
                return new PostsHeaderItem.PostHeaderViewHolder(viewSharesDetails);
            case VIEW_TYPE_ITEM:
                // Post body rows use the layout of the posts screen with its holder class from the
                // Post model.
                View v = mInflator.inflate(R.layout.activity_posts, parent, false);
                return new Post.PostViewHolder(v);
            case VIEW_TYPE_GRID:
                // One grid row holds three thumbnail cells; see PostsGridViewHolder.
                View view = mInflator.inflate(R.layout.view_profile_posts_grid, parent, false);
                return new PostsGridViewHolder(view);
            case VIEW_TYPE_NO_RESULTS:
                // Used for the empty-list row, which shows either a spinner or a message with an
                // action button.
                View noResultsView = mInflator.inflate(R.layout.view_profile_no_posts_search, parent, false);
                return new NoPostsViewHolder(noResultsView);
        }
        return null;
    }

    /**
     * Binds one row. Position 0 outside search fills the profile header; an empty active list
     * shows the no-results row; otherwise the host's gridMode picks either a three-thumbnail row
     * or an alternating post header or post body row. Click listeners are replaced on each bind so
     * a recycled holder acts on its new post. The deprecation suppression covers Html.fromHtml and
     * Resources.getDrawable(int) used below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Header row
        if (position == 0 && !mSearchMode) {
            // Each fill method reads the host activity's fields; which one runs depends on the
            // host type, matching the holder created in onCreateViewHolder.
            if (mActivity != null) {
                fillUserDetails((DetailsViewHolder) holder);
            } else if (mMyProfileActivity != null) {
                fillMyProfileDetails((MyDetailsViewHolder) holder);
            } else if (mWorkplaceActivity != null) {
                fillWorkplaceDetails((WorkplaceDetailsViewHolder) holder);
            }
        } else if ((mSearchMode && postsSearchDataList.size() == 0) || (!mSearchMode && postsDataList.size() == 0)) {
            // No posts row
            NoPostsViewHolder noPostsViewHolder = (NoPostsViewHolder) holder;
            // A spinner replaces the message while the host reports it is loading or searching, so
            // an empty list is not shown as having no posts before the server has replied.
            if ((mActivity != null && mActivity.isSearching) || (mMyProfileActivity != null && mMyProfileActivity.isSearching) || (mWorkplaceActivity != null && mWorkplaceActivity.isSearching) || (mActivity != null && mActivity.isLoading) || (mMyProfileActivity != null && mMyProfileActivity.isLoading) || (mWorkplaceActivity != null && mWorkplaceActivity.isLoading)) {
                noPostsViewHolder.loading.setVisibility(View.VISIBLE);
                noPostsViewHolder.noResultsText.setVisibility(View.GONE);
                noPostsViewHolder.noResultsAction.setVisibility(View.GONE);
            } else {
                noPostsViewHolder.loading.setVisibility(View.GONE);
                noPostsViewHolder.noResultsText.setVisibility(View.VISIBLE);
                // Logged in user
                if (mMyProfileActivity != null) {
                    noPostsViewHolder.noResultsText.setText(R.string.no_posts_profile);
                    noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_post);
                    noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                    noPostsViewHolder.noResultsAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PostsHostActivity.class);
                            intent.putExtra("EDIT_MODE", Constants.CREATE_POST);
                            mMyProfileActivity.startActivity(intent);
                            mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    });
                } else {
                    // Visitors to a member or business profile see the same no-posts text, with a
                    // follow or unfollow action below it.
                    noPostsViewHolder.noResultsText.setText(R.string.no_posts_profile);
                    if (mActivity != null) {
                        noPostsViewHolder.noResultsAction.setEnabled(true);
                        // Other's profile
                        if (!mActivity.followingAccount) {
                            noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_follow);
                        } else {
                            noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_unfollow);
                        }
                        noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                        noPostsViewHolder.noResultsAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActivity == null) {
                                    return;
                                }
                                // Following needs a logged-in user; otherwise a dialog offers the
                                // login screen and no request is sent.
                                if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                                    // Alert to login first
                                    AlertDialog alertDialog = Utils.alert(superActivity,
                                            "Login",
                                            "You must login to follow",
                                            "Login",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Utils.openLoginScreen(mContext);
                                                }
                                            });
                                    alertDialog.show();
                                    return;
                                }
                                noPostsViewHolder.noResultsAction.setText(R.string.action_loading);
                                // Disabled with a loading label, so further taps are ignored while
                                // this request is pending.
                                noPostsViewHolder.noResultsAction.setEnabled(false);
                                // Perform action
                                final Follow followacc = new Follow();
                                // The followed side comes from the host activity's fields and the
                                // follower side is the user, built from the my-profile values
                                // cached by a post-row bind. Those values stay null until a post
                                // row has bound, and null tags become an empty array below.
                                followacc.setFollowedaccountavatar(mActivity.followingavatar);
                                followacc.setFollowedaccounttags(mActivity.followingaccounttags);
                                followacc.setFollowedaccountname(mActivity.followingname);
                                followacc.setFollowedaccountid(mActivity.followingaccountid);
                                followacc.setFollowedaccounttype(mActivity.followingaccounttype);
                                // This follow sends an empty locations array rather than the
                                // account's locations.
                                followacc.setFollowedaccountlocations(new LatLng[]{});
                                followacc.setUserid(mLoggedInUserId);
                                // The follower is always sent as a personal account, even when the
                                // user reached this profile from a business.
                                followacc.setUseraccountavatar(profile_avatar);
                                followacc.setUseraccounttype(AccountType.PERSONAL);
                                followacc.setUseraccountname(profile_name);
                                String[] tags;
                                // Tag parsing used for every Follow built here: an empty string
                                // gives no tags, otherwise Gson reads it as a JSON string array.
                                // If Gson throws, the first and last characters are dropped and
                                // the rest is split on commas, so "[a,b]" gives "a" and "b" and
                                // "[a, b]" gives "a" and " b". The literal strings null and []
                                // give no tags.
                                if (TextUtils.isEmpty(profile_tagstemp)) {
                                    tags = new String[0];
                                } else {
                                    try {
                                        tags = new Gson().fromJson(profile_tagstemp, String[].class);
                                    } catch (Exception e) {
                                        if (profile_tagstemp != null && !profile_tagstemp.equals("null") && !profile_tagstemp.equals("[]")) {
                                            tags = profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(",");
                                        } else {
                                            tags = new String[0];
                                        }
                                    }
                                }
                                followacc.setUseraccounttags(tags);
                                // The host flag is flipped before the request is sent, so a rebind
                                // during the request already shows the new label.
                                if (mActivity.followingAccount) {
                                    mActivity.followingAccount = false;
                                    mAccountService.unfollow(followacc).enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            // Any HTTP response, successful or not, queues a job
                                            // that reloads the user's following list.
                                            mJobManager.addJobInBackground(new RetrieveFollowingJob(mLoggedInUserId));
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                                            Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                                        }
                                    });
                                } else {
                                    mActivity.followingAccount = true;
                                    // Follow request with the same payload; the flag was set to
                                    // true just above.
                                    mAccountService.follow(followacc).enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            mJobManager.addJobInBackground(new RetrieveFollowingJob(mLoggedInUserId));
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                                            Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                                        }
                                    });
                                }
                            }
                        });
                    } else if (mWorkplaceActivity != null) {
                        // The owner of the business gets a create-post action that runs
                        // createPostForBusiness; other visitors get the follow toggle built the
                        // same way as on a member profile.
                        if (mWorkplaceActivity.isMyBiz) {
                            noPostsViewHolder.noResultsAction.setEnabled(true);
                            noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                            noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_post);
                            noPostsViewHolder.noResultsAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The host reference is checked again at click time before it
                                    // is used.
                                    if (mWorkplaceActivity == null) {
                                        return;
                                    }
                                    createPostForBusiness();
                                }
                            });
                        } else {
                            noPostsViewHolder.noResultsAction.setEnabled(true);
                            // Label follows the host's follow state, as on a member profile.
                            if (!mWorkplaceActivity.followingAccount) {
                                noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_follow);
                            } else {
                                noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_unfollow);
                            }
                            noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                            noPostsViewHolder.noResultsAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mWorkplaceActivity == null) {
                                        return;
                                    }
                                    if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                                        // Alert to login first
                                        AlertDialog alertDialog = Utils.alert(superActivity,
                                                "Login",
                                                "You must login to follow",
                                                "Login",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Utils.openLoginScreen(mContext);
                                                    }
                                                });
                                        alertDialog.show();
                                        return;
                                    }
                                    // Loading label and disabled button while the request is
                                    // pending.
                                    noPostsViewHolder.noResultsAction.setText(R.string.action_loading);
                                    noPostsViewHolder.noResultsAction.setEnabled(false);
                                    // Perform action
                                    final Follow followacc = new Follow();
                                    followacc.setFollowedaccountavatar(mWorkplaceActivity.followingavatar);
                                    followacc.setFollowedaccounttags(mWorkplaceActivity.followingaccounttags);
                                    followacc.setFollowedaccountname(mWorkplaceActivity.followingname);
                                    followacc.setFollowedaccountid(mWorkplaceActivity.followingaccountid);
                                    followacc.setFollowedaccounttype(mWorkplaceActivity.followingaccounttype);
                                    followacc.setFollowedaccountlocations(new LatLng[]{});
                                    followacc.setUserid(mLoggedInUserId);
                                    followacc.setUseraccountavatar(profile_avatar);
                                    followacc.setUseraccounttype(AccountType.PERSONAL);
                                    followacc.setUseraccountname(profile_name);
                                    String[] tags;
                                    // Same tag parsing as above: JSON first, then brackets
                                    // stripped and split on commas, with the literal null and []
                                    // giving no tags.
                                    if (TextUtils.isEmpty(profile_tagstemp)) {
                                        tags = new String[0];
                                    } else {
                                        try {
                                            tags = new Gson().fromJson(profile_tagstemp, String[].class);
                                        } catch (Exception e) {
                                            if (profile_tagstemp != null && !profile_tagstemp.equals("null") && !profile_tagstemp.equals("[]")) {
                                                tags = profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(",");
                                            } else {
                                                tags = new String[0];
                                            }
                                        }
                                    }
                                    followacc.setUseraccounttags(tags);
                                    // These responses restore the label for the new state and
                                    // re-enable the button, after checking that the host still
                                    // exists, and then queue a reload of the following list.
                                    if (mWorkplaceActivity.followingAccount) {
                                        mWorkplaceActivity.followingAccount = false;
                                        mAccountService.unfollow(followacc).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {
                                                if (mWorkplaceActivity != null) {
                                                    noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_follow);
                                                    noPostsViewHolder.noResultsAction.setEnabled(true);
                                                }
                                                mJobManager.addJobInBackground(new RetrieveFollowingJob(mLoggedInUserId));
                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {
                                                noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                                                Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                                            }
                                        });
                                    } else {
                                        mWorkplaceActivity.followingAccount = true;
                                        mAccountService.follow(followacc).enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {
                                                // After a follow is answered the label offers
                                                // unfollow again and the button becomes clickable.
                                                if (mWorkplaceActivity != null) {
                                                    noPostsViewHolder.noResultsAction.setText(R.string.noposts_action_unfollow);
                                                    noPostsViewHolder.noResultsAction.setEnabled(true);
                                                }
                                                mJobManager.addJobInBackground(new RetrieveFollowingJob(mLoggedInUserId));
                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {
                                                noPostsViewHolder.noResultsAction.setVisibility(View.VISIBLE);
                                                Log.d(ChatFindApplication.TAG, "myposts: onFailure - " + t.getLocalizedMessage());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else {
            // Post rows
            if (TextUtils.isEmpty(uID)) {
                // The user's own profile is read once and cached. While uID is empty every post
                // bind queries the my-profile row; when a row exists its contact id, tags, avatar
                // and name are kept, and when none exists the query runs again on the next bind.
                myProfile = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
                // moveToFirst is false for an empty result, in which case the cursor is closed
                // without reading any column.
                if (myProfile != null && myProfile.moveToFirst()) {
                    uID = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_contact_id"));
                    profile_tagstemp = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_tags"));
                    profile_avatar = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_profile_img"));
                    // Full name is first name, a space, then last name, so "A" and "B" give "A B".
                    profile_name = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_first_name")) + " " + myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_last_name"));
                    useraccountavatar = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_profile_img"));
                    useraccountname = myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_first_name")) + " " + myProfile.getString(myProfile.getColumnIndexOrThrow("myprofile_last_name"));
                    myProfile.close();
                } else if (myProfile != null) {
                    myProfile.close();
                }
            }
            // Final copy so the click and network callbacks below can capture the id.
            final String userID = uID;
            // Grid row (3 posts at a time) | Everything else empty for it
            if (!((mActivity != null && !mActivity.gridMode) || (mMyProfileActivity != null && !mMyProfileActivity.gridMode) || (mWorkplaceActivity != null && !mWorkplaceActivity.gridMode))) {
                // Grid row index to first post. Outside search, row 0 is the profile header, so
                // position p starts at post (p-1)*3: position 1 covers posts 0, 1 and 2, position
                // 2 covers 3, 4 and 5. In search mode there is no header, so position 0 starts at
                // post 0.
                int actualIndex1 = position - 1;
                // Adding the one back undoes the header offset when no header row exists.
                if (mSearchMode) {
                    actualIndex1 += 1;
                }
                int actualIndex = actualIndex1 * numPostsPerRow;
                // Cells past the end of the list get null; with 7 posts the third grid row holds
                // post 6 and two empty cells.
                final Post post1 = (mSearchMode) ? ((postsSearchDataList.size() > actualIndex) ? postsSearchDataList.get(actualIndex) : null) : ((postsDataList.size() > actualIndex) ? postsDataList.get(actualIndex) : null);
                actualIndex += 1;
                final Post post2 = (mSearchMode) ? ((postsSearchDataList.size() > actualIndex) ? postsSearchDataList.get(actualIndex) : null) : ((postsDataList.size() > actualIndex) ? postsDataList.get(actualIndex) : null);
                actualIndex += 1;
                final Post post3 = (mSearchMode) ? ((postsSearchDataList.size() > actualIndex) ? postsSearchDataList.get(actualIndex) : null) : ((postsDataList.size() > actualIndex) ? postsDataList.get(actualIndex) : null);
                // The holder is the grid type because getItemViewType returned VIEW_TYPE_GRID for
                // this position.
                final PostsGridViewHolder viewHolder = ((PostsGridViewHolder) holder);
                // Post 1
                if (post1 != null) {
                    // The spinner is shown before the load and hidden only by a successful load;
                    // on error it stays visible.
                    viewHolder.loading_1.setVisibility(View.VISIBLE);
                    String imageUrl = null;
                    // Grid cells show only the first image URL. With no image array, Picasso
                    // receives a null path and only clears the cell.
                    if (post1.getImageUrls() != null) {
                        imageUrl = post1.getImageUrls()[0];
                    }
                    // Picasso loads asynchronously and the callback runs after the image is set.
                    Picasso.with(mContext).load(imageUrl).into(viewHolder.image_1, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.loading_1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    // Tapping a cell opens that post on its own screen.
                    viewHolder.image_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first host that exists starts the post screen; 9999 is the
                            // request code the host receives in onActivityResult.
                            AppCompatActivity appCompatActivity = mActivity;
                            if (appCompatActivity == null) {
                                appCompatActivity = mMyProfileActivity;
                            }
                            if (appCompatActivity == null) {
                                appCompatActivity = mWorkplaceActivity;
                            }
                            if (appCompatActivity != null) {
                                Intent intent = new Intent(appCompatActivity, SinglePostActivity.class);
                                intent.putExtra("postId", post1.getPostId());
                                // Started for a result so the host can react when the user returns
                                // from the post.
                                appCompatActivity.startActivityForResult(intent, 9999);
                                appCompatActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    });
                } else {
                    // Empty cell: the image is cleared and the click listener removed, so a
                    // recycled row cannot open a post it no longer shows.
                    viewHolder.image_1.setImageResource(0);
                    viewHolder.image_1.setOnClickListener(null);
                }
                // Post 2
                if (post2 != null) {
                    // The second and third cells repeat the first cell's steps with their own
                    // image view, spinner and post.
                    viewHolder.loading_2.setVisibility(View.VISIBLE);
                    String imageUrl = null;
                    if (post2.getImageUrls() != null) {
                        imageUrl = post2.getImageUrls()[0];
                    }
                    Picasso.with(mContext).load(imageUrl).into(viewHolder.image_2, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.loading_2.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    viewHolder.image_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppCompatActivity appCompatActivity = mActivity;
                            if (appCompatActivity == null) {
                                appCompatActivity = mMyProfileActivity;
                            }
                            if (appCompatActivity == null) {
                                appCompatActivity = mWorkplaceActivity;
                            }
                            if (appCompatActivity != null) {
                                Intent intent = new Intent(appCompatActivity, SinglePostActivity.class);
                                intent.putExtra("postId", post2.getPostId());
                                appCompatActivity.startActivityForResult(intent, 9999);
                                appCompatActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    });
                } else {
                    // Cleared for the same reason as the first cell.
                    viewHolder.image_2.setImageResource(0);
                    viewHolder.image_2.setOnClickListener(null);
                }
                // Post 3
                if (post3 != null) {
                    viewHolder.loading_3.setVisibility(View.VISIBLE);
                    String imageUrl = null;
                    if (post3.getImageUrls() != null) {
                        imageUrl = post3.getImageUrls()[0];
                    }
                    Picasso.with(mContext).load(imageUrl).into(viewHolder.image_3, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.loading_3.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    viewHolder.image_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppCompatActivity appCompatActivity = mActivity;
                            if (appCompatActivity == null) {
                                appCompatActivity = mMyProfileActivity;
                            }
                            if (appCompatActivity == null) {
                                appCompatActivity = mWorkplaceActivity;
                            }
                            if (appCompatActivity != null) {
                                Intent intent = new Intent(appCompatActivity, SinglePostActivity.class);
                                intent.putExtra("postId", post3.getPostId());
                                appCompatActivity.startActivityForResult(intent, 9999);
                                appCompatActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    });
                } else {
                    // Cleared for the same reason as the first cell.
                    viewHolder.image_3.setImageResource(0);
                    viewHolder.image_3.setOnClickListener(null);
                }
            } else {
                final Post post;
                final Follow finalFollowItem;
                // Post body rows sit on even positions outside search and odd ones inside it,
                // matching getItemViewType; every other row reaching this branch is a post header.
                if (position % 2 == 0 && !mSearchMode || position % 2 != 0 && mSearchMode) {
                    // One receiver is registered on the first item bind and unregistered when the
                    // adapter is detached. When a post update arrives for the last post opened in
                    // comments, its comments are copied in and the whole list is redrawn.
                    if (mPostUpdatedReceiver == null) {
                        mPostUpdatedReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // The comments screen sends the updated post under
                                // BUNDLE_POST_DATA; an update for any post id other than
                                // lastClickedPost's is ignored.
                                Post updatedPost = (Post) intent.getSerializableExtra("BUNDLE_POST_DATA");
                                if (updatedPost != null && lastClickedPost != null && lastClickedPost.getPostId().equals(updatedPost.getPostId())) {
                                    lastClickedPost.setComments(updatedPost.getComments());
                                    // Every row is redrawn, since the adapter does not store which
                                    // position the updated post occupies.
                                    notifyDataSetChanged();
                                }
                            }
                        };
                        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPostUpdatedReceiver,
                                new IntentFilter("BROADCAST_ACTION_UPDATED_POST"));
                    }
                    // Outside search, body row p shows post (p-1)/2: positions 2, 4 and 6 give
                    // posts 0, 1 and 2, the same posts as header rows 1, 3 and 5. In search mode
                    // the post is read from postsSearchDataList at the adapter position itself, so
                    // adjRows is only used outside search.
                    int adjRows = (position - 1) / 2;
                    if (mSearchMode) {
                        adjRows = (1 + position - 1) / 2;
                    }
                    if (adjRows < 0) {
                        adjRows = 0;
                    }
                    // Outside search, the index comes from the row arithmetic above; inside
                    // search, from the position directly.
                    post = (mSearchMode) ? postsSearchDataList.get(position) : postsDataList.get(adjRows);
                    Post.PostViewHolder vh = ((Post.PostViewHolder) holder);
                    // The post rides on the image view's tag so that the touch listener can tell
                    // which post was touched without capturing it.
                    vh.postImage.setTag(post);
                    // The image stays hidden behind the spinner until a load finishes, so a
                    // recycled row does not briefly show the previous post's picture.
                    vh.postImage.setVisibility(View.GONE);
                    // The spinner is turned off by whichever load callback succeeds first.
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.postImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only a finger lift records the target; onDoubleTap fires on the
                            // press of the following tap, after this has run for the first one.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                mDoubleClickedPost = (Post) v.getTag();
                                mRootView = v.getParent().getParent();
                            }
                            // The detector's result is returned so the view keeps receiving the
                            // gesture; see onDown.
                            return mGestureDetectorCompat.onTouchEvent(event);
                        }
                    });
                    // A placeholder is loaded first. When the post has an image, the second load
                    // below targets the same view, and Picasso drops the earlier request for that
                    // view, so the real image wins.
                    Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(vh.postImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            ((Post.PostViewHolder) holder).progressBar.setVisibility(View.GONE);
                            ((Post.PostViewHolder) holder).postImage.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    // A missing image array or an empty first URL keeps the placeholder.
                    if (post.getImageUrls() != null && !TextUtils.isEmpty(post.getImageUrls()[0])) {
                        // Only the first image URL of the post is shown in the list.
                        Picasso.with(mContext).load(post.getImageUrls()[0]).noFade().into(vh.postImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                ((Post.PostViewHolder) holder).progressBar.setVisibility(View.GONE);
                                ((Post.PostViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                ((Post.PostViewHolder) holder).progressBar.setVisibility(View.GONE);
                                ((Post.PostViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                                // On failure the spinner is removed and the placeholder is loaded,
                                // so the row is never left with an empty image.
                                Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(((Post.PostViewHolder) holder).postImage);
                            }
                        });
                    } else {
                        // Without an image URL the placeholder is loaded a second time and its
                        // callback clears the spinner.
                        Picasso.with(mContext).load(R.drawable.nophotos).noFade().into(vh.postImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                ((Post.PostViewHolder) holder).progressBar.setVisibility(View.GONE);
                                ((Post.PostViewHolder) holder).postImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                    vh.postTitle.setText(post.getTitle());
                    // The created time is epoch milliseconds as a string and is passed with the
                    // current time to Utils to get relative text; Long.parseLong requires it to be
                    // digits only. An empty value hides the label.
                    if (!TextUtils.isEmpty(post.getCreatedTimestamp())) {
                        CharSequence date = Utils.getRelativeTimeSpanString(Long.parseLong(post.getCreatedTimestamp()), System.currentTimeMillis());
                        vh.postTimestamp.setText(date);
                    } else {
                        vh.postTimestamp.setVisibility(View.GONE);
                    }
                    // Shows up to the two newest comments, read from the end of the array: the
                    // last goes to recentComment2 and the one before it to recentComment1. With 1
                    // comment only one line shows and the link uses the view_all_comments string;
                    // with 3 it uses view_x_comments with the count 3.
                    final int numComments = ((post.getComments() != null) ? post.getComments().length : 0);
                    vh.recentCommentsContainer.setVisibility(numComments > 0 ? View.VISIBLE : View.GONE);
                    vh.recentComment1.setVisibility(numComments > 1 ? View.VISIBLE : View.GONE);
                    // The count-bearing text is used only for 2 or more comments, so a single
                    // comment never reads as a count of one.
                    vh.commentTV.setText((numComments > 1) ? mContext.getString(R.string.view_x_comments, numComments) : mContext.getString(R.string.view_all_comments));
                    if (numComments > 0) {
                        PostComments[] postComments = post.getComments();
                        // The newest comment is the last element, so the array is treated as
                        // oldest first.
                        PostComments recentComment = postComments[postComments.length - 1];
                        // The commenter's name is bolded with an HTML b tag before the comment
                        // text.
                        vh.recentComment2.setText(Html.fromHtml("<b>" + recentComment.getUseraccountname() + "</b> " + recentComment.getCommenttext()));
                        if (numComments > 1) {
                            recentComment = postComments[postComments.length - 2];
                            vh.recentComment1.setText(Html.fromHtml("<b>" + recentComment.getUseraccountname() + "</b> " + recentComment.getCommenttext()));
                        }

                    }
                    if (!TextUtils.isEmpty(post.getDescription())) {
                        vh.postDetails.setText(post.getDescription());
                        vh.postDetails.setVisibility(View.VISIBLE);
                    } else {
                        // An empty description hides the field rather than showing a blank line.
                        vh.postDetails.setVisibility(View.GONE);
                    }
                    if (post.getTags() != null && post.getTags().length > 0) {
                        // A fresh SearchPeopleTagsAdapter is built on each bind; posts without
                        // tags hide the strip.
                        vh.tags.setAdapter(new SearchPeopleTagsAdapter(mContext, post.getTags()));
                        vh.tags.setVisibility(View.VISIBLE);
                    } else {
                        vh.tags.setVisibility(View.GONE);
                    }
                    // An empty likes count is treated as 0; any other value must parse as an int.
                    int likesCount = !TextUtils.isEmpty(post.getLikesCount()) ? Integer.parseInt(post.getLikesCount()) : 0;
                    vh.postLikes.setText(String.valueOf(likesCount));
                    // Final copy so the like button's listener captures this post's id.
                    final String postID = post.getPostId();
                    Drawable drawableLeft;
                    // A post counts as liked when the cached user id is in its likes array; the
                    // match is also recorded in postsLiked so the button below unlikes. getLikes
                    // must be non-null for Arrays.asList.
                    if (Arrays.asList(post.getLikes()).contains(userID)) {
                        postsLiked.add(post.getPostId());
                        drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_post_like_filled);
                    } else {
                        drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_post_like);
                    }
                    // Heart icon goes to the left of the like count.
                    vh.postLikes.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                    // Tapping toggles: posts in postsLiked are unliked, others liked. The id sent
                    // is the cached contact id captured above, not mLoggedInUserId.
                    vh.postLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!postsLiked.contains(postID)) {
                                likePost(((Post.PostViewHolder) holder).postLikes, postID, userID);
                            } else {
                                unlikePost(((Post.PostViewHolder) holder).postLikes, postID, userID);
                            }
                        }
                    });
                    // Opening comments records the post in lastClickedPost, so the update receiver
                    // can copy new comments back into this same object.
                    vh.postComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!hasLogin()) {
                                return;
                            }
                            lastClickedPost = post;
                            Intent intent = new Intent(mContext, PostCommentsActivity.class);
                            // The whole post is passed to the comments screen as a serializable
                            // extra.
                            intent.putExtra("BUNDLE_POST_DATA", post);
                            mContext.startActivity(intent);
                        }
                    });
                    // Tapping the preview of recent comments opens the same comments screen with
                    // the same bookkeeping.
                    vh.recentCommentsContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!hasLogin()) {
                                return;
                            }
                            lastClickedPost = post;
                            Intent intent = new Intent(mContext, PostCommentsActivity.class);
                            intent.putExtra("BUNDLE_POST_DATA", post);
                            mContext.startActivity(intent);
                        }
                    });
                    // Sharing needs write access to external storage. Without it the permission is
                    // requested and this tap shares nothing, so the user taps again once access is
                    // granted. With it, the shown image is rendered with a watermark into a file
                    // by Utils and sent through the system share chooser as an image stream.
                    vh.postShares.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!hasLogin()) {
                                return;
                            }
                            boolean writeAccessEnabled = true;
                            // mContext must be an Activity for the permission request below to
                            // compile and run.
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                writeAccessEnabled = false;
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4001);
                            }
                            if (writeAccessEnabled) {
                                try {
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());
                                    ImageView imageView = ((Post.PostViewHolder) holder).postImage;
                                    // The image currently displayed in the row is what gets
                                    // shared, so a placeholder is shared if the real image has not
                                    // loaded.
                                    File imageFile = Utils.generateImageWithWatermark(mContext, imageView, post);
                                    Uri imageUri = Uri.fromFile(imageFile);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // The share intent carries the image file's Uri as
                                    // EXTRA_STREAM; the chooser lets the user pick the target app.
                                    shareIntent.setType("image/jpg");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // The count shown is the server's count plus one for this view, so a stored
                    // "41" shows the plural string for 42. getImpressionCount must be a numeric
                    // string.
                    int impressionCount = Integer.parseInt(post.getImpressionCount());
                    impressionCount += 1;
                    vh.postViews.setText(ChatFindApplication.getContext().getResources().getQuantityString(R.plurals.number_of_post_views, impressionCount, impressionCount));
                    // Each post id is reported at most once per adapter instance; the reply to the
                    // request is ignored.
                    if (postsSeen.get(post.getPostId()) == null) {
                        postsSeen.put(post.getPostId(), true);
                        // The view is reported as a list of one PostLike holding the post id and
                        // the cached user id.
                        PostLike postLike = new PostLike(postID, userID);
                        List<PostLike> impressionsList = new ArrayList<>();
                        impressionsList.add(postLike);
                        mPostService.postViewsCount(impressionsList).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                            }
                        });
                    }
                    // Discount titles longer than 16 characters are cut to their first 15 plus
                    // "...", so a 20-character title becomes 18 characters; a title of exactly 16
                    // characters is kept whole.
                    if (!TextUtils.isEmpty(post.getDealDiscountTitle())) {
                        vh.dealDiscount.setVisibility(View.VISIBLE);
                        String discountTitle = post.getDealDiscountTitle();
                        if (discountTitle.length() > 16) {
                            discountTitle = discountTitle.substring(0, 15) + "...";
                        }
                        vh.dealDiscount.setText(discountTitle);
                        vh.dealExpiryDate.setVisibility(View.GONE);
                    } else {
                        vh.dealDiscount.setVisibility(View.GONE);
                    }
                    // Only the first product's first type variation is read. Its price is shown
                    // when present, while deal details, stock and voucher code stay hidden in
                    // every branch.
                    if (post.getProducts() != null && post.getProducts().length > 0) {
                        vh.dealDetails.setVisibility(View.GONE);
                        PostProduct.PostProductTypeVariation[] postProductTypeVariations = post.getProducts()[0].getTypevariations();
                        if (postProductTypeVariations != null && postProductTypeVariations.length > 0) {
                            String discountPrice = postProductTypeVariations[0].getAmountinusd();
                            // The stock text is built but its view stays hidden.
                            long stockLeft = postProductTypeVariations[0].getStockquantity();
                            if (!TextUtils.isEmpty(discountPrice)) {
                                vh.dealPrice.setText("R" + discountPrice);
                                vh.dealStock.setText(stockLeft + " left");
                                vh.dealPrice.setVisibility(View.VISIBLE);
                                vh.dealStock.setVisibility(View.GONE);
                            } else {
                                vh.dealPrice.setVisibility(View.GONE);
                                vh.dealStock.setVisibility(View.GONE);
                            }
                        } else {
                            vh.dealPrice.setVisibility(View.GONE);
                            vh.dealStock.setVisibility(View.GONE);
                        }

                    } else {
                        vh.dealDetails.setVisibility(View.GONE);
                        vh.dealPrice.setVisibility(View.GONE);
                        vh.dealStock.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(post.getDealVoucherCode())) {
                        vh.dealVoucherCode.setVisibility(View.GONE);
                        String voucherCode = mContext.getString(R.string.voucher_code) + post.getDealVoucherCode();
                        vh.dealVoucherCode.setText(voucherCode);
                    } else {
                        vh.dealVoucherCode.setVisibility(View.GONE);
                    }
                } else {
                    // A header row maps to the same post as the body row after it. Outside search,
                    // header positions are odd, so (position-1)%2 is always 0 there and the post
                    // is (position-1)/2: position 1 gives post 0, 3 gives post 1, 5 gives post 2.
                    // In search mode the search list is read at the adapter position.
                    int adjRows = (position - 1) % 2;
                    if (mSearchMode) {
                        adjRows = (1 + position - 1) % 2;
                    }
                    int rows = (position - 1) / 2;
                    if (mSearchMode) {
                        rows = (1 + position - 1) / 2;
                    }
                    int finalPos = rows + adjRows;
                    if (finalPos < 0) {
                        finalPos = 0;
                    }

                    post = (mSearchMode) ? postsSearchDataList.get(position) : postsDataList.get(finalPos);
                    PostsHeaderItem.PostHeaderViewHolder vh1 = ((PostsHeaderItem.PostHeaderViewHolder) holder);
                    // Name and distance come from the post itself, not from the cached following
                    // row.
                    vh1.mEntityName.setText(post.getAssociateAccountName());
                    vh1.mEntityDistance.setText(post.getEntityDistance());

                    // Tapping anywhere on the header opens the author's profile through
                    // openProfile.
                    vh1.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfile(post);
                        }
                    });
                    // A row in the local following table for this account id and type means the
                    // user already follows the account, and workplace records that. The Follow
                    // payload is built from the cached row when one exists and from the post's own
                    // account fields otherwise; the user side comes from the cached my-profile
                    // values in both cases.
                    final Follow followItem = new Follow();
                    // find user tags, name
                    boolean workplace = false;
                    // Matches on both account id and account type, so a member and a business with
                    // the same id are kept apart.
                    Cursor followingData = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.FOLLOWING_CONTENT_URI, null, "following_followingaccountid= ? and following_followingaccounttype=?", new String[]{post.getAssociateAccountId(), post.getAssociateAccountType()}, null);
                    if (followingData != null && followingData.moveToFirst()) {
                        workplace = true;
                        // following tags
                        final String mEntityImage = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccountavatar"));
                        final String mEntityName = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccountname"));
                        final String mEntityID = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccountid"));
                        final String mEntityType = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccounttype"));
                        final String mEntityTags = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccounttags"));
                        final String mEntityLocations = followingData.getString(followingData.getColumnIndexOrThrow("following_followingaccountlocations"));
                        LatLng[] locations;
                        // Stored locations are JSON; empty or unparseable text gives an empty
                        // array.
                        if (TextUtils.isEmpty(mEntityLocations)) {
                            locations = new LatLng[]{};
                        } else {
                            try {
                                locations = new Gson().fromJson(mEntityLocations, LatLng[].class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                locations = new LatLng[]{};
                            }
                        }
                        // Same tag parsing as the follow payloads above: JSON first, then brackets
                        // stripped and split on commas, with the literal null and [] giving no
                        // tags.
                        String[] tags;
                        if (TextUtils.isEmpty(mEntityTags)) {
                            tags = new String[0];
                        } else {
                            try {
                                tags = new Gson().fromJson(mEntityTags, String[].class);
                            } catch (Exception ex) {
                                if (mEntityTags != null && !mEntityTags.equals("null") && !mEntityTags.equals("[]")) {
                                    tags = mEntityTags.substring(1, mEntityTags.length() - 1).split(",");
                                } else {
                                    tags = new String[0];
                                }
                            }
                        }
                        // finalFollowItem is assigned in both branches so the click listeners
                        // below can capture it.
                        finalFollowItem = followItem;
                        finalFollowItem.setFollowedaccounttags(tags);
                        finalFollowItem.setFollowedaccountavatar(mEntityImage);
                        finalFollowItem.setFollowedaccountlocations(locations);
                        finalFollowItem.setFollowedaccountname(mEntityName);
                        finalFollowItem.setFollowedaccountid(mEntityID);
                        finalFollowItem.setFollowedaccounttype(mEntityType);
                        finalFollowItem.setUserid(userID);
                        finalFollowItem.setUseraccountavatar(profile_avatar);
                        finalFollowItem.setUseraccounttype(AccountType.PERSONAL);
                        finalFollowItem.setUseraccountname(profile_name);
                        String[] tagsArray;
                        if (TextUtils.isEmpty(profile_tagstemp)) {
                            tagsArray = new String[0];
                        } else {
                            try {
                                tagsArray = new Gson().fromJson(profile_tagstemp, String[].class);
                            } catch (Exception ex) {
                                if (profile_tagstemp != null && !profile_tagstemp.equals("null") && !profile_tagstemp.equals("[]")) {
                                    tagsArray = profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(",");
                                } else {
                                    tagsArray = new String[0];
                                }
                            }
                        }
                        // The user's own tags complete the payload.
                        finalFollowItem.setUseraccounttags(tagsArray);
                        // The cursor is closed here when a row was found; the other path closes it
                        // too.
                        followingData.close();
                    } else {
                        if (followingData != null) {
                            followingData.close();
                        }
                        // Without a cached row the followed account's details come from the post,
                        // including the post's tags and locations.
                        followItem.setFollowedaccountavatar(post.getAssociateAccountAvatar());
                        followItem.setFollowedaccounttags(post.getTags());
                        followItem.setFollowedaccountname(post.getAssociateAccountName());
                        followItem.setFollowedaccountid(post.getAssociateAccountId());
                        followItem.setFollowedaccounttype(post.getAssociateAccountType());
                        followItem.setFollowedaccountlocations(post.getLocations());
                        followItem.setUserid(userID);
                        followItem.setUseraccountavatar(profile_avatar);
                        followItem.setUseraccounttype(AccountType.PERSONAL);
                        followItem.setUseraccountname(profile_name);
                        String[] tagsArray;
                        if (TextUtils.isEmpty(profile_tagstemp)) {
                            tagsArray = new String[0];
                        } else {
                            try {
                                tagsArray = new Gson().fromJson(profile_tagstemp, String[].class);
                            } catch (Exception ex) {
                                if (profile_tagstemp != null && !profile_tagstemp.equals("null") && !profile_tagstemp.equals("[]")) {
                                    tagsArray = profile_tagstemp.substring(1, profile_tagstemp.length() - 1).split(",");
                                } else {
                                    tagsArray = new String[0];
                                }
                            }
                        }
                        followItem.setUseraccounttags(tagsArray);
                        finalFollowItem = followItem;
                    }
                    // True when the followed account is the app's own account, whose id is a
                    // string resource; the following label is not shown for it in any of these
                    // code paths.
                    final boolean isChatFind = Utils.string(R.string.chatfind_account_id).equals(finalFollowItem.getFollowedaccountid());
                    //If you own this post, give edit post option
                    Log.d("### PostedByAccountId", post.getPostedByAccountId() + " ---> " + mLoggedInUserId);
                    // Own posts replace the follow controls with an edit button. The comparison
                    // calls equals on getPostedByAccountId, so that value must be non-null.
                    if (post.getPostedByAccountId().equals(mLoggedInUserId)) {
                        vh1.follow.setVisibility(View.GONE);
                        vh1.following.setVisibility(View.GONE);
                        vh1.editPost.setVisibility(View.VISIBLE);
                        vh1.postOptions.setVisibility(View.GONE);
                        vh1.editPost.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first host that exists opens the editor in EDIT_POST mode
                                // with the whole post.
                                AppCompatActivity activity = mActivity;
                                if (activity == null && mMyProfileActivity != null) {
                                    activity = mMyProfileActivity;
                                }
                                if (activity == null && mWorkplaceActivity != null) {
                                    activity = mWorkplaceActivity;
                                }
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PostsHostActivity.class);
                                    intent.putExtra("EDIT_MODE", Constants.EDIT_POST);
                                    intent.putExtra("postDetails", post);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            }
                        });
                    } else {
                        // Not followed: the follow button is visible and wired by followAccount.
                        // Followed: the follow button is hidden, the following label shown except
                        // for the app's own account, and it is wired by unFollowAccount to confirm
                        // before unfollowing.
                        if (!workplace) {
                            vh1.follow.setVisibility(View.VISIBLE);
                            vh1.editPost.setVisibility(View.GONE);
                            vh1.following.setVisibility(View.GONE);
                            vh1.postOptions.setVisibility(View.VISIBLE);
                            followAccount(holder, finalFollowItem);
                        } else {
                            vh1.follow.setVisibility(View.GONE);
                            vh1.editPost.setVisibility(View.GONE);
                            // The app's own account keeps its following label hidden even when
                            // followed.
                            if (!isChatFind) {
                                vh1.following.setVisibility(View.VISIBLE);
                            }
                            vh1.postOptions.setVisibility(View.VISIBLE);
                            // Options stay available for followed accounts so the user can still
                            // report or block.
                            unFollowAccount(holder, finalFollowItem);
                        }
                    }
                    // The author avatar is cropped to a circle by CircleTransform, with the
                    // no-photos drawable as placeholder, or alone when there is no URL.
                    if (!TextUtils.isEmpty(post.getAssociateAccountAvatar())) {
                        Picasso.with(mContext)
                                .load(post.getAssociateAccountAvatar())
                                .transform(new CircleTransform())
                                .noFade()
                                .placeholder(R.drawable.nophotos)
                                .into(vh1.mEntityImage);
                    } else {
                        Picasso.with(mContext)
                                .load(R.drawable.nophotos)
                                .noFade()
                                .into(vh1.mEntityImage);
                    }
                    // The options menu offers unfollow only for a followed account other than the
                    // app's own, and only when the show_following_button_on_post resource is
                    // false; blockReportPost also adds it after a follow made from this row.
                    final boolean hasUnfollow = !isChatFind && workplace && !Utils.bool(R.bool.show_following_button_on_post);
                    vh1.postOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder is passed along so the menu can read and change its aux
                            // follow flags.
                            blockReportPost(post, hasUnfollow, ((PostsHeaderItem.PostHeaderViewHolder) holder), finalFollowItem);
                        }
                    });
                }
            }
        }
    }

    /**
     * Counts rows for the active list: two per post in list mode, n/3 rounded up in grid mode, one
     * no-results row when empty, plus the profile header outside search. So 3 posts in list mode
     * give 7; 7 posts in grid mode give 2, plus 1 for the remainder, plus the header, making 4; no
     * posts give 2, or 1 while searching.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public int getItemCount() {
        int itemCount = ((mSearchMode) ? postsSearchDataList.size() : postsDataList.size()) * 2;
        if ((mActivity != null && mActivity.gridMode) || (mMyProfileActivity != null && mMyProfileActivity.gridMode) || (mWorkplaceActivity != null && mWorkplaceActivity.gridMode)) {
            // Integer division drops the partial row, which the remainder test below adds back.
            itemCount = ((mSearchMode) ? postsSearchDataList.size() : postsDataList.size()) / 3;
            if ((mSearchMode && (postsSearchDataList.size() % 3 != 0)) || (!mSearchMode && (postsDataList.size() % 3 != 0))) {
                itemCount += 1;
            }
        }
        if ((mSearchMode && postsSearchDataList.size() == 0) || (!mSearchMode && postsDataList.size() == 0)) {
            itemCount = 1;
        }
        // The profile header exists only outside search, matching position 0 in getItemViewType.
        if (!mSearchMode) {
            itemCount += 1; // Adding the profile header row.
        }
        return itemCount;
    }

    /**
     * Unregisters the post update receiver so the local broadcast manager no longer holds this
     * adapter once the list releases it; the next post body bind registers a fresh receiver.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPostUpdatedReceiver);
            mPostUpdatedReceiver = null;
        }
    }

    public List<Post> getPostsDataList() {
        return postsDataList;
    }

    /**
     * While the host reports a search in progress, incoming posts go to the search list, otherwise
     * to the main list. This method does not notify the adapter, so the caller must.
     */
    public void setPostsDataList(List<Post> postsDataList) {
        if ((mActivity != null && mActivity.isSearching) || (mMyProfileActivity != null && mMyProfileActivity.isSearching) || (mWorkplaceActivity != null && mWorkplaceActivity.isSearching)) {
            this.postsSearchDataList = postsDataList;
        } else {
            this.postsDataList = postsDataList;
        }
    }

    public List<Post> getPostsSearchDataList() {
        return postsSearchDataList;
    }

    /**
     * Replaces the search list object; nothing is redrawn until the adapter is notified.
     */
    public void setPostsSearchDataList(List<Post> postsSearchDataList) {
        this.postsSearchDataList = postsSearchDataList;
    }

    // Will handle data creation
    private void fillUserDetails(final DetailsViewHolder holder) {
        // Fills another member's header from fields the ContactProfileActivity already holds; no
        // request is made here.
        if (mActivity != null) {
            // Profile image
            if (mActivity.mMemberProfileImg != null) {
                // Avatar URLs from two known hosts have one fragment replaced before loading; any
                // other URL loads as given, with the default user image as placeholder.
                String imgUrl = mActivity.mMemberProfileImg;
                if (mActivity.mMemberProfileImg.contains("graph.facebook.com")) {
                    imgUrl = mActivity.mMemberProfileImg.replace("=600", "=100");
                } else if (mActivity.mMemberProfileImg.contains("chatfind-profiles")) {
                    imgUrl = mActivity.mMemberProfileImg.replace("-large.jpg", ".jpg");
                }
                if (holder.profileImageView != null) {
                    Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.user_default).into(holder.profileImageView);
                }
            }
            // Location (address)
            String location = "";
            // City and country are joined with a comma and a space when both exist, so X and Y
            // give "X, Y"; either alone is used as is.
            if (mActivity.mMemberCity != null && mActivity.mMemberCountry != null) {
                location = mActivity.mMemberCity + ", " + mActivity.mMemberCountry;
            } else if (mActivity.mMemberCity != null) {
                location = mActivity.mMemberCity;
            } else if (mActivity.mMemberCountry != null) {
                location = mActivity.mMemberCountry;
            }
            // With neither city nor country the label is hidden rather than left empty.
            if (mActivity.mMemberCity == null && mActivity.mMemberCountry == null) {
                holder.user_location.setVisibility(View.GONE);
            } else {
                holder.user_location.setText(location);
                holder.user_location.setVisibility(View.VISIBLE);
            }
            // Title (position & company)
            if (mActivity.mMemberPosition != null && mActivity.mMemberCompany != null) {
                // The title line needs both position and company non-empty, giving "position at
                // company"; if either field is null the title is left as it was.
                if (!TextUtils.isEmpty(mActivity.mMemberPosition) && !TextUtils.isEmpty(mActivity.mMemberCompany)) {
                    String title = mActivity.mMemberPosition + " at " + mActivity.mMemberCompany;
                    holder.title.setText(title);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
            // Tags
            if (mActivity.mTags != null && mActivity.mTags.length > 0) {
                // Tags are only added into an empty FlowLayout, so rebinding the header does not
                // append duplicate chips.
                if (holder.tags_list.getChildCount() == 0) {
                    setInitialTags(mActivity.mTags, holder);
                    holder.tags_list.setVisibility(View.VISIBLE);
                }
            } else {
                // No tags hides the strip entirely.
                holder.tags_list.setVisibility(View.GONE);
            }
        }
    }

    // Will handle data creation
    private void fillMyProfileDetails(final MyDetailsViewHolder holder) {
        // Fills the user's own header. Unlike the member header, the tag strip is cleared first,
        // so chips are rebuilt on every bind from the host's current mTagsData.
        if (mMyProfileActivity != null) {
            // Profile image
            if (mMyProfileActivity.mMemberProfileImg != null) {
                String imgUrl = mMyProfileActivity.mMemberProfileImg;
                if (mMyProfileActivity.mMemberProfileImg.contains("graph.facebook.com")) {
                    imgUrl = mMyProfileActivity.mMemberProfileImg.replace("=600", "=100");
                } else if (mMyProfileActivity.mMemberProfileImg.contains("chatfind-profiles")) {
                    imgUrl = mMyProfileActivity.mMemberProfileImg.replace("-large.jpg", ".jpg");
                }
                if (holder.profileImageView != null) {
                    Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.user_default).into(holder.profileImageView);
                }
            }
            // Location (address)
            String location = "";
            if (mMyProfileActivity.mMemberCity != null && mMyProfileActivity.mMemberCountry != null) {
                location = mMyProfileActivity.mMemberCity + ", " + mMyProfileActivity.mMemberCountry;
            } else if (mMyProfileActivity.mMemberCity != null) {
                location = mMyProfileActivity.mMemberCity;
            } else if (mMyProfileActivity.mMemberCountry != null) {
                location = mMyProfileActivity.mMemberCountry;
            }
            if (mMyProfileActivity.mMemberCity == null && mMyProfileActivity.mMemberCountry == null) {
                holder.user_location.setVisibility(View.GONE);
            } else {
                holder.user_location.setText(location);
                holder.user_location.setVisibility(View.VISIBLE);
            }
            // Title (display name)
            if (mMyProfileActivity.displayName != null) {
                holder.title.setText(mMyProfileActivity.displayName);
            }
            // Tags
            if (mMyProfileActivity.mTagsData != null && mMyProfileActivity.mTagsData.length > 0) {
                // After clearing, the empty-strip check below is always true, so tags are always
                // re-added.
                holder.tags_list.removeAllViews();
                if (holder.tags_list.getChildCount() == 0) {
                    setInitialTags(mMyProfileActivity.mTagsData, holder);
                    holder.tags_list.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tags_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the business header: avatar, distance and address, owner or visitor buttons, endorse
     * state, edit button and tags, all read from the WorkPlaceProfileActivity.
     */
    private void fillWorkplaceDetails(final WorkplaceDetailsViewHolder holder) {
        if (mWorkplaceActivity != null) {
            String avatar;
            // fetchWorkplaceProfile chooses the avatar source: the host's separately fetched image
            // or the image inside mWorkplaceInfo. A null avatar loads nothing at all.
            if (mWorkplaceActivity.fetchWorkplaceProfile) {
                avatar = mWorkplaceActivity.mWorkplaceProfileImg;
            } else {
                avatar = mWorkplaceActivity.mWorkplaceInfo.getProfileImage();
            }
            if (avatar != null) {
                try {
                    if (TextUtils.isEmpty(avatar)) {
                        // An empty avatar shows the default image for the business category,
                        // looked up by category in the map from Utils.
                        Picasso.with(mContext).load(Utils.getBusinessCategories().get(mWorkplaceActivity.mWorkplaceInfo.getCategory())).into(holder.profileImageView);
                    } else {
                        Picasso.with(mContext).load(avatar).into(holder.profileImageView);
                    }
                } catch (Exception ex) {
                    // Any exception while loading falls back to the placeholder business image
                    // from Constants.
                    Picasso.with(mContext).load(Constants.placeholder_biz_img).into(holder.profileImageView);
                }
            }
            // Distance & Location (address)
            holder.biz_map_distance.setVisibility(View.VISIBLE);
            if (mWorkplaceActivity.mWorkplaceInfo != null && mWorkplaceActivity.mWorkplaceInfo.getWorkplace_direction() != null) {
                // The direction text is set first; the distance text below overwrites it when the
                // host has a distance. The location area is shown only when a direction exists.
                holder.biz_map_distance.setText(mWorkplaceActivity.mWorkplaceInfo.getWorkplace_direction() + " from your location");
                holder.location_area.setVisibility(View.VISIBLE);
            } else {
                holder.location_area.setVisibility(View.GONE);
            }
            String distanceResponse = "";
            // Distance is used only when workplace info exists and the distance string is
            // non-empty.
            if (mWorkplaceActivity.mWorkplaceInfo != null && !TextUtils.isEmpty(mWorkplaceActivity.mWorkplaceDistance)) {
                distanceResponse = mWorkplaceActivity.mWorkplaceDistance + " from your location";
            }
            if (!TextUtils.isEmpty(distanceResponse)) {
                holder.biz_map_distance.setText(distanceResponse);
            }
            // A null full address leaves the previous address text in place.
            if (mWorkplaceActivity.fullAddress != null) {
                holder.biz_map_address.setText(mWorkplaceActivity.fullAddress);
            }
            Log.d("### MyBiz", mWorkplaceActivity.isMyBiz + "");
            // Owners get post and edit buttons; visitors get endorse and message buttons.
            if (mWorkplaceActivity.isMyBiz) {
                holder.buttonsPostEditContainer.setVisibility(View.VISIBLE);
                holder.buttonsEndorseMessageContainer.setVisibility(View.GONE);
            } else {
                holder.buttonsPostEditContainer.setVisibility(View.GONE);
                holder.buttonsEndorseMessageContainer.setVisibility(View.VISIBLE);
            }
            // Endorse state is read from the host, which updateStats sets when the user is found
            // among the endorsers.
            if (mWorkplaceActivity.isEndorsed) {
                holder.buttonendorse.setVisibility(View.GONE);
                holder.buttonendorsed.setVisibility(View.VISIBLE);
            } else {
                holder.buttonendorse.setVisibility(View.VISIBLE);
                holder.buttonendorsed.setVisibility(View.GONE);
            }
            // Edit button
            if (mWorkplaceDetailsViewHolder.editprofile != null) {
                mWorkplaceDetailsViewHolder.editprofile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditBizScreen();
                    }
                });
            }
            // Tags
            if (mWorkplaceActivity.mWorkplaceInfo != null && mWorkplaceActivity.mWorkplaceInfo.getWorkplace_tags() != null) {
                String[] tags = mWorkplaceActivity.mWorkplaceInfo.getWorkplace_tags();
                if (holder.tags_list != null && holder.tags_list.getChildCount() == 0) {
                    setInitialTags(tags, holder);
                    if (tags.length > 0) {
                        holder.tags_list.setVisibility(View.VISIBLE);
                    } else {
                        holder.tags_list.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens the business editor with the host's workplace id and name. When the host id is null,
     * the id comes from mWorkplaceInfo, and so does the name if the host name is null or empty.
     * Requires a WorkPlaceProfileActivity host.
     */
    public void openEditBizScreen() {
        String workplaceId = mWorkplaceActivity.mWorkplaceId;
        String workplaceName = mWorkplaceActivity.mWorkplaceName;
        // The name fallback only runs inside this branch, so a non-null host id keeps the host
        // name even if it is empty.
        if (workplaceId == null && mWorkplaceActivity.mWorkplaceInfo != null) {
            workplaceId = mWorkplaceActivity.mWorkplaceInfo.getWorkplace_id();
            if (workplaceName == null || workplaceName.isEmpty()) {
                workplaceName = mWorkplaceActivity.mWorkplaceInfo.getWorkplace_name();
            }
        }
        Intent intent = new Intent(mWorkplaceActivity, EditMyBusinessActivity.class);
        intent.putExtra("BUNDLE_WORKPLACE_ID", workplaceId);
        intent.putExtra("BUNDLE_WORKPLACE_NAME", workplaceName);
        mWorkplaceActivity.startActivity(intent);
        mWorkplaceActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * Turns a tag array into read-only chips in the holder's FlowLayout, trimming each entry so "
     * b" from a comma split shows as "b". A null array adds nothing. The strip is not cleared
     * here, so callers clear it or check that it is empty.
     */
    public void setInitialTags(String[] tagStringsArray, RecyclerView.ViewHolder holder) {
        if (tagStringsArray == null) {
            return;
        }
        List<Tag> tags = new ArrayList<>();
        // Entries must be non-null, since trim is called on each.
        for (String tag : tagStringsArray) {
            tags.add(new Tag(tag.trim()));
        }
        for (Tag tag : tags) {
            addUserTag(tag, holder);
        }
    }

    /**
     * Inflates one chip with its delete button hidden and 5 dp side margins converted to pixels,
     * then appends it to the tags_list of whichever of the three header holder types is passed;
     * any other holder gets nothing.
     */
    private void addUserTag(Tag tag, RecyclerView.ViewHolder holder) {
        // Inflate our new tag layout.
        View tagLayout = View.inflate(mContext, R.layout.tag_token, null);
        TextView tagNameView = (TextView) tagLayout.findViewById(R.id.name);
        final View remove = tagLayout.findViewById(R.id.delete_button);
        // Chips on a profile are for display only, so removal is not offered.
        remove.setVisibility(View.GONE);
        tagNameView.setText(tag.getName());

        // Put the tag to in proper place.
        FlowLayout.LayoutParams tagLayoutParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only horizontal margins are set; FlowLayout handles wrapping to new lines.
        tagLayoutParams.setMargins((int) Utils.pxFromDp(mContext, 5), 0, (int) Utils.pxFromDp(mContext, 5), 0);
        tagLayout.setLayoutParams(tagLayoutParams);
        // The chip goes to the strip of the holder's actual type, which is why the method takes
        // the base holder class.
        if (holder instanceof DetailsViewHolder) {
            ((DetailsViewHolder) holder).tags_list.addView(tagLayout);
        } else if (holder instanceof MyDetailsViewHolder) {
            ((MyDetailsViewHolder) holder).tags_list.addView(tagLayout);
        } else if (holder instanceof WorkplaceDetailsViewHolder) {
            ((WorkplaceDetailsViewHolder) holder).tags_list.addView(tagLayout);
        }
    }

    /**
     * Pushes server statistics into whichever header holder exists. Each block has its own try so
     * one missing or bad field only resets that counter to 0. The endorse button shows as endorsed
     * when the logged-in user, whose id is given, is among the endorsers.
     */
    public void updateStats(Stat stat, String associateAccountId) {
        Log.v(TAG, "#STATS updateStats Response cID=" + associateAccountId);
        // A null stat leaves every counter untouched.
        if (stat != null) {
            try {
                // Only one header holder exists for a given host, so each else-if chain writes to
                // that one and the fallback in the catch zeroes the same label.
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.likecount.setText(String.valueOf(stat.getLikecount()));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.likecount.setText(String.valueOf(stat.getLikecount()));
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.likecount.setText(String.valueOf(stat.getLikecount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.likecount.setText(String.valueOf(0));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.likecount.setText(String.valueOf(0));
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.likecount.setText(String.valueOf(0));
                }
            }
            try {
                // Following lists and counts are stored on the host too, so the following area can
                // open the list screen with them; the long count is narrowed to int. Business
                // headers have no following counter.
                if (mActivity != null && mDetailsViewHolder != null) {
                    mActivity.mFollowing = stat.getFollowing();
                    mActivity.numberOfFollowing = (int) stat.getFollowingcount();
                    mDetailsViewHolder.followingcount.setText(String.valueOf(stat.getFollowingcount()));
                } else if (mMyProfileActivity != null && mMyDetailsViewHolder != null) {
                    mMyProfileActivity.mFollowing = stat.getFollowing();
                    mMyProfileActivity.numberOfFollowing = (int) stat.getFollowingcount();
                    mMyDetailsViewHolder.followingcount.setText(String.valueOf(stat.getFollowingcount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.followingcount.setText(String.valueOf(0));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.followingcount.setText(String.valueOf(0));
                }
            }
            // View count comes from the impression total.
            try {
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.viewscount.setText(String.valueOf(stat.getImpressioncount()));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.viewscount.setText(String.valueOf(stat.getImpressioncount()));
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.viewscount.setText(String.valueOf(stat.getImpressioncount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.viewscount.setText(String.valueOf(0));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.viewscount.setText(String.valueOf(0));
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.viewscount.setText(String.valueOf(0));
                }
            }
            try {
                if (mDetailsViewHolder != null) {
                    // The lower label reads "n Posts"; the top counter shows n with "Post" for
                    // exactly 1 and "Posts" otherwise, so 0 gives "0" with "Posts".
                    mDetailsViewHolder.postscount.setText(String.valueOf(stat.getPostcount()).concat(" Posts"));
                    mDetailsViewHolder.postscountTop.setText(String.valueOf(stat.getPostcount()));
                    mDetailsViewHolder.postsCountLabel.setText(stat.getPostcount() == 1 ? "Post" : "Posts");
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.postscount.setText(String.valueOf(stat.getPostcount()).concat(" Posts"));
                    mMyDetailsViewHolder.postscountTop.setText(String.valueOf(stat.getPostcount()));
                    mMyDetailsViewHolder.postsCountLabel.setText(stat.getPostcount() == 1 ? "Post" : "Posts");
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.postscount.setText(String.valueOf(stat.getPostcount()).concat(" Posts"));
                    mWorkplaceDetailsViewHolder.postscountTop.setText(String.valueOf(stat.getPostcount()));
                    mWorkplaceDetailsViewHolder.postsCountLabel.setText(stat.getPostcount() == 1 ? "Post" : "Posts");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.postscount.setText(String.valueOf(0).concat("Posts"));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.postscount.setText(String.valueOf(0).concat("Posts"));
                    mMyDetailsViewHolder.postscountTop.setText(String.valueOf(0));
                    mMyDetailsViewHolder.postsCountLabel.setText("Posts");
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.postscount.setText(String.valueOf(0).concat("Posts"));
                    mWorkplaceDetailsViewHolder.postscountTop.setText(String.valueOf(0));
                    mWorkplaceDetailsViewHolder.postsCountLabel.setText("Posts");
                }
            }
            // Followers list and count are stored on the host for the followers area; each host
            // type has its own counter.
            try {
                if (mActivity != null && mDetailsViewHolder != null) {
                    mActivity.mFollowers = stat.getFollowers();
                    mActivity.numberOfFollowers = (int) stat.getFollowerscount();
                    mDetailsViewHolder.followerscount.setText(String.valueOf(stat.getFollowerscount()));
                } else if (mMyProfileActivity != null && mMyDetailsViewHolder != null) {
                    mMyProfileActivity.mFollowers = stat.getFollowers();
                    mMyProfileActivity.numberOfFollowers = (int) stat.getFollowerscount();
                    mMyDetailsViewHolder.followerscount.setText(String.valueOf(stat.getFollowerscount()));
                } else if (mWorkplaceActivity != null && mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceActivity.mFollowers = stat.getFollowers();
                    mWorkplaceActivity.numberOfFollowers = (int) stat.getFollowerscount();
                    mWorkplaceDetailsViewHolder.followerscount.setText(String.valueOf(stat.getFollowerscount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.followerscount.setText(String.valueOf(0));
                } else if (mMyDetailsViewHolder != null) {
                    mMyDetailsViewHolder.followerscount.setText(String.valueOf(0));
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.followerscount.setText(String.valueOf(0));
                }
            }
            // Endorsement count and list go to the host for the endorsements screen. The button is
            // first reset to not endorsed, then switched to endorsed if any endorser's user id
            // equals associateAccountId. This method only ever sets isEndorsed to true.
            try {
                if (mActivity != null && mDetailsViewHolder != null) {
                    mActivity.numberOfEndorsements = (int) stat.getEndorsersCount();
                    mDetailsViewHolder.endorsementcount.setText(String.valueOf(mActivity.numberOfEndorsements));
                } else if (mMyProfileActivity != null && mMyDetailsViewHolder != null) {
                    mMyProfileActivity.numberOfEndorsements = (int) stat.getEndorsersCount();
                    mMyDetailsViewHolder.endorsementcount.setText(String.valueOf(mMyProfileActivity.numberOfEndorsements));
                } else if (mWorkplaceActivity != null && mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceActivity.numberOfEndorsements = (int) stat.getEndorsersCount();
                    mWorkplaceDetailsViewHolder.endorsementcount.setText(String.valueOf(mWorkplaceActivity.numberOfEndorsements));
                }
                Endorse[] endorseArray = stat.getEndorsers();
                // The own profile does not store an endorsers list; its endorsements screen is
                // opened with the user's own identity instead.
                if (mActivity != null) {
                    mActivity.mEndorsersList = stat.getEndorsers();
                } else if (mWorkplaceActivity != null) {
                    mWorkplaceActivity.mEndorsersList = stat.getEndorsers();
                }

                // Resetting first means a user no longer among the endorsers sees the plain
                // endorse button after a refresh.
                if (mDetailsViewHolder != null) {
                    mDetailsViewHolder.buttonendorse.setVisibility(View.VISIBLE);
                    mDetailsViewHolder.buttonendorsed.setVisibility(View.GONE);
                } else if (mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceDetailsViewHolder.buttonendorse.setVisibility(View.VISIBLE);
                    mWorkplaceDetailsViewHolder.buttonendorsed.setVisibility(View.GONE);
                }
                // A null endorsers array or a null endorser user id throws into the catch below,
                // which sets the endorsement count to 0.
                for (Endorse endorsement : endorseArray) {
                    if (endorsement.getUserid().equals(associateAccountId)) {
                        if (mActivity != null) {
                            mActivity.isEndorsed = true;
                        } else if (mWorkplaceActivity != null) {
                            mWorkplaceActivity.isEndorsed = true;
                        }
                        if (mDetailsViewHolder != null) {
                            mDetailsViewHolder.buttonendorse.setVisibility(View.GONE);
                            mDetailsViewHolder.buttonendorsed.setVisibility(View.VISIBLE);
                        } else if (mWorkplaceDetailsViewHolder != null) {
                            mWorkplaceDetailsViewHolder.buttonendorse.setVisibility(View.GONE);
                            mWorkplaceDetailsViewHolder.buttonendorsed.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback zeroes both the host's count and the label, so a later endorse tap
                // counts from 0.
                if (mActivity != null && mDetailsViewHolder != null) {
                    mActivity.numberOfEndorsements = 0;
                    mDetailsViewHolder.endorsementcount.setText(String.valueOf(mActivity.numberOfEndorsements));
                } else if (mMyProfileActivity != null && mMyDetailsViewHolder != null) {
                    mMyProfileActivity.numberOfEndorsements = 0;
                    mMyDetailsViewHolder.endorsementcount.setText(String.valueOf(mMyProfileActivity.numberOfEndorsements));
                } else if (mWorkplaceActivity != null && mWorkplaceDetailsViewHolder != null) {
                    mWorkplaceActivity.numberOfEndorsements = 0;
                    mWorkplaceDetailsViewHolder.endorsementcount.setText(String.valueOf(mWorkplaceActivity.numberOfEndorsements));
                }
            }
        }
    }

    /**
     * Renders a post's displayed image inside the share layout with a caption naming the poster,
     * and writes it as a JPEG into a folder on external storage.
     */
    private File generateImageWithWatermark(RecyclerView.ViewHolder holder, Post post) {
        ImageView postImage = ((Post.PostViewHolder) holder).postImage;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view has no size until it is measured below.
        View watermarkView = inflater.inflate(R.layout.post_share_layout, null);
        TextView watermarkText = (TextView) watermarkView.findViewById(R.id.watermark_text);
        watermarkText.setText("from " + post.getPostedByAccountName() + "'s post on");
        // The image view's drawing cache supplies the bitmap placed into the share layout.
        postImage.setDrawingCacheEnabled(true);
        postImage.buildDrawingCache();
        Bitmap bitmap = postImage.getDrawingCache();
        ((ImageView) watermarkView.findViewById(R.id.post_image)).setImageBitmap(bitmap);
        // Adding to a different directory
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "ChatFind");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null only when the folder cannot be created; a failure while writing is
            // printed and the File is still returned.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // The name is IMG_ followed by the current local time as yyyyMMdd_HHmmss and .jpeg, so two
        // renders within one second use the same name.
        mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");
        Log.d("### Storage", mediaStorageDir.getAbsolutePath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");
        // A detached view has no size, so it is measured with UNSPECIFIED specs to take its
        // natural size and laid out at the origin before being drawn into a bitmap of exactly that
        // size.
        watermarkView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        watermarkView.layout(0, 0, watermarkView.getMeasuredWidth(), watermarkView.getMeasuredHeight());
        // Create a bitmap for the view drawing cache
        Bitmap b = Bitmap.createBitmap(watermarkView.getMeasuredWidth(), watermarkView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The canvas draws into the ARGB_8888 bitmap, so the watermark view's pixels end up in b.
        Canvas c = new Canvas(b);
        watermarkView.draw(c);
        try {
            // The bitmap is written as JPEG at quality 100.
            mediaFile.createNewFile();
            FileOutputStream ostream = new FileOutputStream(mediaFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Likes a post on screen and on the server. The filled heart fades in from alpha 0 over 1000
     * ms. If the id is newly added to postsLiked, the shown count rises by one, so 12 becomes 13,
     * and the like is posted; if it was already there, the call turns into an unlike.
     */
    private void likePost(final TextView likeView, final String postID, final String userID) {
        // Without a login a dialog offers the login screen and nothing changes.
        if (!hasLogin()) {
            return;
        }
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_post_like_filled);
        // The drawable starts invisible so the animator below can fade it to full alpha, 255.
        drawableLeft.setAlpha(0);
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(drawableLeft, PropertyValuesHolder.ofInt("alpha", 255));
        animator.setTarget(drawableLeft);
        animator.setDuration(1000);
        animator.start();
        // Set.add returns false for an id already present, which is how a repeat like becomes an
        // unlike.
        if (postsLiked.add(postID)) {
            // The count is read back from the label, so the label must hold a plain integer.
            likeView.setText(String.valueOf(Integer.parseInt(likeView.getText().toString()) + 1));
            PostLike postLike = new PostLike(postID, userID);
            mPostService.postLike(postLike).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        Log.d("LIKE", new Gson().toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        } else {
            // Already liked, so unlike
            unlikePost(likeView, postID, userID);
        }
    }

    /**
     * Mirror of likePost: the outline heart fades in, and only if the id was in postsLiked does
     * the shown count drop by one and the unlike request go out. Error responses are parsed and
     * each message logged.
     */
    private void unlikePost(final TextView likeView, final String postID, final String userID) {
        if (!hasLogin()) {
            return;
        }
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_post_like);
        drawableLeft.setAlpha(0);
        likeView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(drawableLeft, PropertyValuesHolder.ofInt("alpha", 255));
        animator.setTarget(drawableLeft);
        animator.setDuration(1000);
        animator.start();
        // Set.remove returns false for an id not present, so the count is only lowered once per
        // like.
        if (postsLiked.remove(postID)) {
            likeView.setText(String.valueOf(Integer.parseInt(likeView.getText().toString()) - 1));
            PostLike postLike = new PostLike(postID, userID);
            mPostService.postUnlike(postLike).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Only unsuccessful responses are inspected; their error list is logged line
                    // by line.
                    if (!response.isSuccessful()) {
                        AWSApiError errorResponse = AWSApiErrorUtils.parseError(response);
                        if (errorResponse != null && errorResponse.getErrors() != null) {
                            for (String errorText : errorResponse.getErrors()) {
                                Log.d(ChatFindApplication.TAG, "postUnlike: error: - " + errorText);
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
     * Wires a header's follow button. A tap hides follow and shows following at 20% opacity with
     * no click while the request runs. Success restores full opacity, marks the holder as just
     * followed, rewires following to unfollow and queues a reload of the following list; an error
     * response shows follow again, and a network failure is only logged.
     */
    private void followAccount(final RecyclerView.ViewHolder holder, final Follow followacc) {
        ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!hasLogin()) {
                    return;
                }
                ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setVisibility(View.GONE);
                // In this flow the following label is shown only for accounts other than the app's
                // own.
                final boolean isChatFind = Utils.string(R.string.chatfind_account_id).equals(followacc.getFollowedaccountid());
                if (!isChatFind) {
                    ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setVisibility(View.VISIBLE);
                }
                ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setAlpha(0.20f);
                ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setOnClickListener(null);
                // The request uses the payload built at bind time.
                mAccountService.follow(followacc).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The aux flags let blockReportPost offer unfollow after a follow made
                        // from this row.
                        if (response.isSuccessful()) {
                            ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setAlpha(1f);
                            ((PostsHeaderItem.PostHeaderViewHolder) holder).aux_justUnfollowed = false;
                            ((PostsHeaderItem.PostHeaderViewHolder) holder).aux_justFollowed = true;
                            unFollowAccount(holder, followacc);
                            // The reload job uses the follower's user id from the payload.
                            mJobManager.addJobInBackground(new RetrieveFollowingJob(followacc.getUserid()));
                        } else {
                            ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setVisibility(View.VISIBLE);
                            ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setVisibility(View.GONE);
                            AWSApiError errorResponse = AWSApiErrorUtils.parseError(response);
                            if (errorResponse != null && errorResponse.getErrors() != null) {
                                for (String errorText : errorResponse.getErrors()) {
                                    Log.d(ChatFindApplication.TAG, "myposts: error - " + errorText);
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
        });
    }

    /**
     * Rewires the following label so that a tap by a logged-in user asks for confirmation through
     * performUnfollow.
     */
    private void unFollowAccount(final RecyclerView.ViewHolder holder, final Follow followacc) {
        ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!hasLogin()) {
                    return;
                }
                performUnfollow(holder, followacc);
            }
        });
    }

    /**
     * Asks before unfollowing. On confirm the row flips at once to a dimmed, unclickable follow
     * button. Success restores its opacity, marks the holder as just unfollowed, rewires follow
     * through followAccount and queues a reload of the following list; an error response restores
     * the following label, except for the app's own account, and hides follow again.
     */
    private void performUnfollow(final RecyclerView.ViewHolder holder, final Follow followacc) {
        AlertDialog alertDialog = Utils.alert(superActivity, "Unfollow?", "Are you sure you want to stop following this account?", "UNFOLLOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setVisibility(View.GONE);
                        ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setVisibility(View.VISIBLE);
                        ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setAlpha(0.20f);
                        ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setOnClickListener(null);
                        // Network failure is only logged, leaving the dimmed follow button in
                        // place.
                        mAccountService.unfollow(followacc).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // The aux flags stop blockReportPost offering unfollow for an
                                // account just unfollowed from this row.
                                if (response.isSuccessful()) {
                                    ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setAlpha(1f);
                                    ((PostsHeaderItem.PostHeaderViewHolder) holder).aux_justUnfollowed = true;
                                    ((PostsHeaderItem.PostHeaderViewHolder) holder).aux_justFollowed = false;
                                    followAccount(holder, followacc);
                                    mJobManager.addJobInBackground(new RetrieveFollowingJob(followacc.getUserid()));
                                } else {
                                    // On an error response the row returns to its followed state.
                                    final boolean isChatFind = Utils.string(R.string.chatfind_account_id).equals(followacc.getFollowedaccountid());
                                    if (!isChatFind) {
                                        ((PostsHeaderItem.PostHeaderViewHolder) holder).following.setVisibility(View.VISIBLE);
                                    }
                                    ((PostsHeaderItem.PostHeaderViewHolder) holder).follow.setVisibility(View.GONE);
                                    AWSApiError errorResponse = AWSApiErrorUtils.parseError(response);
                                    if (errorResponse != null && errorResponse.getErrors() != null) {
                                        for (String errorText : errorResponse.getErrors()) {
                                            Log.d(ChatFindApplication.TAG, "myposts error: - " + errorText);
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
                });
        alertDialog.show();
    }

    /**
     * Pops the heart overlay of the tapped post: it grows from 10% to full size over 300 ms with
     * deceleration, then shrinks to nothing over another 300 ms with acceleration, and is hidden
     * when the 600 ms set ends.
     */
    private void animateHeart(View root) {
        final ImageView heart = (ImageView) root.findViewById(R.id.liked_post);
        heart.setVisibility(View.VISIBLE);
        heart.setScaleY(0.1f);
        heart.setScaleX(0.1f);
        // Scale starts at 10% so the first frame does not flash a full-size heart.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(heart, "scaleY", 0.1f, 1f);
        scaleYObjectAnimator.setDuration(300);
        scaleYObjectAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(heart, "scaleX", 0.1f, 1f);
        scaleXObjectAnimator.setDuration(300);
        scaleXObjectAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        // The shrink pair runs after the vertical grow; both grow animators last 300 ms, so the
        // horizontal grow ends at the same moment.
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(heart, "scaleY", 1f, 0f);
        scaleDown.setDuration(300);
        scaleDown.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(heart, "scaleX", 1f, 0f);
        scaleDownX.setDuration(300);
        scaleDownX.setInterpolator(ACCELERATE_INTERPOLATOR);
        set.playTogether(scaleYObjectAnimator, scaleXObjectAnimator);
        set.play(scaleDown).with(scaleDownX).after(scaleYObjectAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding at the end keeps the overlay from blocking taps on the image.
                heart.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    /**
     * Shows Report, Block and, when allowed, Unfollow for a post header. The selected index maps
     * straight onto this list, so Unfollow must stay third.
     */
    private void blockReportPost(final Post post, boolean hasUnfollow, final PostsHeaderItem.PostHeaderViewHolder holder, final Follow finalFollowItem) {
        List<String> options = new ArrayList<>();
        options.add("Report");
        options.add("Block");
        // Unfollow appears when hasUnfollow was true at bind time and the account has not been
        // unfollowed from this row since, or when it was followed from this row; followAccount and
        // performUnfollow set the aux flags.
        if ((hasUnfollow && !holder.aux_justUnfollowed) || holder.aux_justFollowed) {
            options.add("Unfollow");
        }
        AppCompatActivity activity = mActivity;
        if (activity == null && mMyProfileActivity != null) {
            activity = mMyProfileActivity;
        }
        if (activity == null && mWorkplaceActivity != null) {
            activity = mWorkplaceActivity;
        }
        // The dialog needs an activity; with no host nothing is shown.
        if (activity != null) {
            // Plain single-line list items serve as the menu rows.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, options);
            MaterialDialog.ListCallback callback = new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, final int which, CharSequence text) {
                    // Index 2 exists only when Unfollow was added above.
                    switch (which) {
                        case 0: // Report
                            Intent reportIntent = new Intent(mContext, ReportPostActivity.class);
                            reportIntent.putExtra("REPORTED_POST", post);
                            mContext.startActivity(reportIntent);
                            break;
                        case 1: // Block
                            blockPost(post);
                            break;
                        case 2: // Unfollow
                            performUnfollow(holder, finalFollowItem);
                            break;
                    }
                    // The dialog closes after any choice, including Unfollow, whose own
                    // confirmation dialog then appears.
                    dialog.dismiss();
                }
            };
            new MaterialDialog.Builder(activity)
                    .cancelable(true)
                    .adapter(adapter, callback)
                    .show();
        }
    }

    /**
     * Sends a block for the post's associated account, typed as personal, with the post id and the
     * logged-in user as blocker. On success a dialog confirms; an error response or network
     * failure shows a toast.
     */
    private void blockPost(final Post post) {
        // The third argument is sent as an empty string.
        PostBlock postBlock = new PostBlock(post.getAssociateAccountId(), AccountType.PERSONAL.name(), "", post.getPostId(), mLoggedInUserId);
        mPostService.postBlock(postBlock).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    AppCompatActivity activity = mActivity;
                    if (activity == null && mMyProfileActivity != null) {
                        activity = mMyProfileActivity;
                    }
                    if (activity == null && mWorkplaceActivity != null) {
                        activity = mWorkplaceActivity;
                    }
                    // The first existing host shows the confirmation dialog.
                    new MaterialDialog.Builder(activity)
                            .titleColorRes(R.color.black)
                            .title("Blocked!")
                            .content("You will not see posts from this account anymore.")
                            .positiveText("OK")
                            .positiveColorRes(R.color.post_as_dialog_title)
                            .cancelable(true)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Pressing OK posts a RefreshPostsFromServer event on the
                                    // default EventBus, then closes the dialog.
                                    EventBus.getDefault().post(new RefreshPostsFromServer());
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Error responses and network failures show the same message.
                    Toast.makeText(mContext, "Blocking post failed. Try again later!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(mContext, "Blocking post failed. Try again later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    static {
        // Runs once when the class loads, before any animateHeart call can use the interpolators.
        DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    }

    /**
     * Leaves search mode: the header views are made visible again and every row is rebound,
     * bringing back the profile header and the main list. postsSearchDataList keeps its contents.
     */
    public void disableSearch() {
        mSearchMode = false;
        if (userDetailsView != null) {
            userDetailsView.setVisibility(View.VISIBLE);
        }
        if (myDetailsView != null) {
            myDetailsView.setVisibility(View.VISIBLE);
        }
        if (workplaceDetailsView != null) {
            workplaceDetailsView.setVisibility(View.VISIBLE);
        }
        // A full rebind is needed because the row count and every position's type change when the
        // header returns.
        notifyDataSetChanged();
    }

    /**
     * Returns true when a user id is stored. Otherwise it shows a login prompt on the first host
     * that exists and returns false, so callers stop before changing anything.
     */
    private boolean hasLogin() {
        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
            // Alert to login first
            AppCompatActivity activity = null;
            if (mActivity != null) {
                activity = mActivity;
            } else if (mMyProfileActivity != null) {
                activity = mMyProfileActivity;
            } else if (mWorkplaceActivity != null) {
                activity = mWorkplaceActivity;
            }
            // The prompt's button opens the login screen through Utils.
            Utils.alert(activity,
                    "Login",
                    "You must login to perform this action",
                    "Login",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.openLoginScreen(mContext);
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the profile of the account a post belongs to, each with a flag telling the screen to
     * fetch the full profile. The account type must be non-null; a null post does nothing.
     */
    private void openProfile(Post associatePost) {
        if (associatePost == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle args = new Bundle();
        AppCompatActivity activity = null;
        if (mActivity != null) {
            activity = mActivity;
        } else if (mMyProfileActivity != null) {
            activity = mMyProfileActivity;
        } else if (mWorkplaceActivity != null) {
            activity = mWorkplaceActivity;
        }
        // The type string decides the screen: only an exact "BUSINESS" goes to the business
        // profile.
        String accountType = associatePost.getAssociateAccountType();
        if (activity != null) {
            // Business accounts get workplace id, avatar and display name; every other type goes
            // to the member profile with the matching member extras.
            if (accountType.equals("BUSINESS")) {
                args.putString("workplace_id", associatePost.getAssociateAccountId());
                args.putString("workplace_profile_img", associatePost.getAssociateAccountAvatar());
                args.putString("workplace_display_name", associatePost.getAssociateAccountName());
                args.putBoolean("FETCH_WORKPLACE_PROFILE", true);
                intent.setClass(activity, WorkPlaceProfileActivity.class);
            } else {
                args.putString("member_user_id", associatePost.getAssociateAccountId());
                args.putString("member_profile_img", associatePost.getAssociateAccountAvatar());
                args.putString("member_display_name", associatePost.getAssociateAccountName());
                args.putBoolean("FETCH_CONTACT_PROFILE", true);
                intent.setClass(activity, ContactProfileActivity.class);
            }
            // The bundle is attached as extras so the target screen reads its keys directly.
            intent.putExtras(args);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Header holder for another member's profile. Its constructor wires every header button and
     * reads and writes the ContactProfileActivity's fields directly, so it assumes mActivity is
     * set.
     */
    public class DetailsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mUserDetailsArea;
        private CircleImageView profileImageView;
        private ImageView editprofile;
        private TextView user_location;
        private TextView title;
        private TextView description;
        private FlowLayout tags_list;
        private LinearLayout contact_profile_statistics;
        private LinearLayout endorsementcontainer;
        private LinearLayout workplace_following_area;
        private LinearLayout workplace_followers_area;
        private TextView endorsementcount;
        private TextView followingcount;
        private TextView followerscount;
        private TextView postscount;
        private final TextView postscountTop;
        private final TextView postsCountLabel;
        private TextView likecount;
        private TextView viewscount;
        private ImageView posts_view_toggle;
        private LinearLayout search_box;
        private TextView search_box_text;
        private Button buttonendorse;
        private Button buttonendorsed;
        private Button buttonchat;

        public DetailsViewHolder(View v) {
            super(v);
            mUserDetailsArea = (LinearLayout) v.findViewById(R.id.user_details_area);
            profileImageView = (CircleImageView) v.findViewById(R.id.profileImageView);
            editprofile = (ImageView) v.findViewById(R.id.editprofile);
            user_location = (TextView) v.findViewById(R.id.user_location);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            tags_list = (FlowLayout) v.findViewById(R.id.tags_list);
            contact_profile_statistics = (LinearLayout) v.findViewById(R.id.contact_profile_statistics);
            endorsementcontainer = (LinearLayout) v.findViewById(R.id.endorsementcontainer);
            workplace_following_area = (LinearLayout) v.findViewById(R.id.workplace_following_area);
            workplace_followers_area = (LinearLayout) v.findViewById(R.id.workplace_followers_area);
            endorsementcount = (TextView) v.findViewById(R.id.endorsementcount);
            followingcount = (TextView) v.findViewById(R.id.followingcount);
            followerscount = (TextView) v.findViewById(R.id.followerscount);
            postscount = (TextView) v.findViewById(R.id.postscount);
            postscountTop = (TextView) v.findViewById(R.id.postscountTop);
            postsCountLabel = (TextView) v.findViewById(R.id.postsCountLabel);
            likecount = (TextView) v.findViewById(R.id.likecount);
            viewscount = (TextView) v.findViewById(R.id.viewscount);
            posts_view_toggle = (ImageView) v.findViewById(R.id.posts_view_toggle);
            search_box = (LinearLayout) v.findViewById(R.id.search_box);
            search_box_text = (TextView) v.findViewById(R.id.search_box_text);
            buttonendorse = (Button) v.findViewById(R.id.buttonendorse);
            buttonendorsed = (Button) v.findViewById(R.id.buttonendorsed);
            buttonchat = (Button) v.findViewById(R.id.buttonchat);
            // When messaging is enabled, the chat button is shown and both endorse buttons switch
            // to weight 1 with zero width, so they share the row by weight instead of taking their
            // content width.
            if (Utils.bool(R.bool.can_message_person)) {
                buttonchat.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonendorse.getLayoutParams();
                layoutParams.weight = 1f;
                layoutParams.width = 0;
                buttonendorse.setWidth(0);
                buttonendorse.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) buttonendorsed.getLayoutParams();
                layoutParams.weight = 1f;
                layoutParams.width = 0;
                buttonendorsed.setWidth(0);
                buttonendorsed.setLayoutParams(layoutParams);
                buttonendorsed.requestLayout();
                buttonendorse.requestLayout();
            }
            // The toggle shows ic_posts_list in grid mode and ic_posts_grid in list mode.
            posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
            posts_view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the host's gridMode and rebinds all rows, since both the row
                    // count and the row types depend on it.
                    mActivity.gridMode = !mActivity.gridMode;
                    if (mActivity.gridMode) {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
                    } else {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_grid);
                    }
                    notifyDataSetChanged();
                }
            });
            // Starts a search: clears the query, forces grid mode, swaps the toolbar for the
            // search bar, and after 500 ms focuses the search field and asks for the soft
            // keyboard. The delay gives the search bar time to become visible before it takes
            // focus.
            search_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.mTopSearchText.setText("");
                    mActivity.mQuerySearch = "";
                    mActivity.gridMode = true;
                    mActivity.mToolbar.setVisibility(View.GONE);
                    mActivity.mTopSearch.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.mTopSearchText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mActivity.mTopSearchText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                    mSearchMode = true;
                    // The search list becomes the same object as postsDataList, so search starts
                    // by showing all current posts without the profile header.
                    postsSearchDataList = postsDataList;
                    notifyDataSetChanged();
                }
            });
            // Opens the endorsements list only when there is at least one endorsement, passing the
            // count and the endorsers that updateStats stored on the host.
            endorsementcontainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.numberOfEndorsements > 0) {
                        Intent intent = new Intent(mContext, ContactProfileEndorsementsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("numberOfEndorsements", mActivity.numberOfEndorsements);
                        // The endorsers array is passed as a serializable extra.
                        bundle.putSerializable("endorsersList", mActivity.mEndorsersList);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            if (buttonendorse != null) {
                buttonendorse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Endorsing needs the host's logged-in id; otherwise a login prompt is
                        // shown.
                        if (mActivity.mLoggedInUserId == null || mActivity.mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mActivity,
                                    "Login",
                                    "You must login to endorse a post",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        // Endorsing updates the buttons and count at once, then calls the host to
                        // send it. It acts only while the host says not yet endorsed; isEndorsed
                        // itself is not changed here.
                        if (!mActivity.isEndorsed) {
                            buttonendorse.setVisibility(View.GONE);
                            buttonendorsed.setVisibility(View.VISIBLE);
                            mActivity.numberOfEndorsements += 1;
                            mActivity.endorsePerson();
                            endorsementcount.setText(String.valueOf(mActivity.numberOfEndorsements));
                        }
                    }
                });
            }
            if (buttonendorsed != null) {
                buttonendorsed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.mLoggedInUserId == null || mActivity.mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mActivity,
                                    "Login",
                                    "You must login to endorse a post",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        if (mActivity.isEndorsed) {
                            buttonendorse.setVisibility(View.VISIBLE);
                            buttonendorsed.setVisibility(View.GONE);
                            // Mirror of endorse: acts only while endorsed, lowers the count by one
                            // and calls the host to withdraw.
                            mActivity.numberOfEndorsements -= 1;
                            mActivity.unEndorsePerson();
                            endorsementcount.setText(String.valueOf(mActivity.numberOfEndorsements));
                        }
                    }
                });
            }
            // Messaging opens an email app addressed to the host's sendEmailTo, with a subject
            // naming the app.
            if (buttonchat != null) {
                buttonchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity.mLoggedInUserId == null || mActivity.mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mActivity,
                                    "Login",
                                    "You must login to send a message",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        // Without an address the tap does nothing.
                        if (mActivity.sendEmailTo == null) {
                            return;
                        }
                        // A bool resource decides whether a confirmation dialog comes before the
                        // email app opens.
                        if (Utils.bool(R.bool.show_email_message_popup)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.send_email_alert_title)
                                    .setMessage(R.string.send_email_alert_message)
                                    .setPositiveButton(R.string.send_email_alert_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent i = new Intent(Intent.ACTION_SENDTO);
                                            // The mailto Uri carries both the address and the
                                            // subject.
                                            i.setData(Uri.parse("mailto:" + mActivity.sendEmailTo + "?subject=Message via " + Utils.string(R.string.app_name)));
                                            mActivity.startActivity(i);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            // Dialog buttons exist only once the dialog is shown, so their colours
                            // are set in the show listener.
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    AlertDialog returnDialog = (AlertDialog) dialog;
                                    returnDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mActivity.getResources().getColor(R.color.masala));
                                    returnDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mActivity.getResources().getColor(R.color.masala));
                                }
                            });
                            alertDialog.show();
                        } else {
                            Intent i = new Intent(Intent.ACTION_SENDTO);
                            i.setData(Uri.parse("mailto:" + mActivity.sendEmailTo + "?subject=Message via " + Utils.string(R.string.app_name)));
                            mActivity.startActivity(i);
                        }
                    }
                });
            }
            // The followers and following areas open the list screen only when the count is above
            // zero, passing the list that updateStats stored on the host.
            workplace_followers_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.numberOfFollowers > 0) {
                        Intent intent = new Intent(mContext, FollowActivity.class);
                        intent.putExtra("WORKPLACE_FOLLOWERS", true);
                        // The list is cast to Serializable to travel as an intent extra.
                        intent.putExtra("WORKPLACE_FOLLOWERS_LIST", (Serializable) mActivity.mFollowers);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            workplace_following_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.numberOfFollowing > 0) {
                        Intent intent = new Intent(mContext, FollowActivity.class);
                        intent.putExtra("WORKPLACE_FOLLOWERS", false);
                        intent.putExtra("WORKPLACE_FOLLOWERS_LIST", (Serializable) mActivity.mFollowing);
                        // Add current location
                        intent.putExtra("latitude", ChatFindApplication.getLastlatitude());
                        // The following list also receives the last known location, in addition to
                        // the latitude above.
                        intent.putExtra("longitude", ChatFindApplication.getLastlongitude());
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
            // When the host will not fetch the profile from the server, the location label is
            // filled here from data it already holds.
            if (!mActivity.fetchContactProfile) {
                // Location (address)
                String location = "";
                if (mActivity.mMemberCity != null && mActivity.mMemberCountry != null) {
                    location = mActivity.mMemberCity + ", " + mActivity.mMemberCountry;
                } else if (mActivity.mMemberCity != null) {
                    location = mActivity.mMemberCity;
                } else if (mActivity.mMemberCountry != null) {
                    location = mActivity.mMemberCountry;
                }
                if (mActivity.mMemberCity == null && mActivity.mMemberCountry == null) {
                    user_location.setVisibility(View.GONE);
                } else {
                    user_location.setText(location);
                    user_location.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loading;

        public LoadingViewHolder(View v) {
            super(v);
            loading = (ProgressBar) v.findViewById(R.id.loading);
        }
    }

    /**
     * Header holder for the user's own profile. Its constructor wires edit, view toggle, search,
     * counters and the post and business buttons against MyProfileActivity, so it assumes
     * mMyProfileActivity is set.
     */
    public class MyDetailsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mUserDetailsArea;
        private CircleImageView profileImageView;
        private ImageView editprofile;
        private TextView user_location;
        private TextView title;
        private TextView description;
        private FlowLayout tags_list;
        private LinearLayout contact_profile_statistics;
        private LinearLayout endorsementcontainer;
        private LinearLayout workplace_following_area;
        private LinearLayout workplace_followers_area;
        private TextView endorsementcount;
        private TextView followingcount;
        private TextView followerscount;
        private TextView postscount;
        private final TextView postscountTop;
        private final TextView postsCountLabel;
        private TextView likecount;
        private TextView viewscount;
        private ImageView posts_view_toggle;
        private LinearLayout search_box;
        private TextView search_box_text;
        private Button buttonpost;
        private Button buttonbusiness;

        public MyDetailsViewHolder(View v) {
            super(v);
            mUserDetailsArea = (LinearLayout) v.findViewById(R.id.user_details_area);
            profileImageView = (CircleImageView) v.findViewById(R.id.profileImageView);
            editprofile = (ImageView) v.findViewById(R.id.editprofile);
            user_location = (TextView) v.findViewById(R.id.user_location);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            tags_list = (FlowLayout) v.findViewById(R.id.tags_list);
            contact_profile_statistics = (LinearLayout) v.findViewById(R.id.contact_profile_statistics);
            endorsementcontainer = (LinearLayout) v.findViewById(R.id.endorsementcontainer);
            workplace_following_area = (LinearLayout) v.findViewById(R.id.workplace_following_area);
            workplace_followers_area = (LinearLayout) v.findViewById(R.id.workplace_followers_area);
            endorsementcount = (TextView) v.findViewById(R.id.endorsementcount);
            followingcount = (TextView) v.findViewById(R.id.followingcount);
            followerscount = (TextView) v.findViewById(R.id.followerscount);
            postscount = (TextView) v.findViewById(R.id.postscount);
            postscountTop = (TextView) v.findViewById(R.id.postscountTop);
            postsCountLabel = (TextView) v.findViewById(R.id.postsCountLabel);
            likecount = (TextView) v.findViewById(R.id.likecount);
            viewscount = (TextView) v.findViewById(R.id.viewscount);
            posts_view_toggle = (ImageView) v.findViewById(R.id.posts_view_toggle);
            search_box = (LinearLayout) v.findViewById(R.id.search_box);
            search_box_text = (TextView) v.findViewById(R.id.search_box_text);
            buttonpost = (Button) v.findViewById(R.id.buttonpost);
            buttonbusiness = (Button) v.findViewById(R.id.buttonbusiness);
            // Both the avatar and the edit icon open the host's own profile editor.
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMyProfileActivity.editmyprofile();
                }
            });
            editprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMyProfileActivity.editmyprofile();
                }
            });
            posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
            posts_view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the member header, flipping this host's gridMode.
                    mMyProfileActivity.gridMode = !mMyProfileActivity.gridMode;
                    if (mMyProfileActivity.gridMode) {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
                    } else {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_grid);
                    }
                    notifyDataSetChanged();
                }
            });
            search_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same search start as the member header, against this host's search bar.
                    mMyProfileActivity.mTopSearchText.setText("");
                    mMyProfileActivity.mQuerySearch = "";
                    mMyProfileActivity.gridMode = true;
                    mMyProfileActivity.mToolbar.setVisibility(View.GONE);
                    mMyProfileActivity.mTopSearch.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMyProfileActivity.mTopSearchText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mMyProfileActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mMyProfileActivity.mTopSearchText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                    mSearchMode = true;
                    // Search begins from the user's current posts.
                    postsSearchDataList = postsDataList;
                    notifyDataSetChanged();
                }
            });

            // Each area is wired only if the layout contains it.
            if (endorsementcontainer != null) {
                endorsementcontainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMyProfileActivity.numberOfEndorsements > 0) {
                            Intent intent = new Intent(mContext, ContactProfileEndorsementsActivity.class);
                            Bundle bundle = new Bundle();
                            // The endorsements screen gets the user's own identity instead of an
                            // endorsers list, with the business fields blank.
                            bundle.putString("member_profile_img", mMyProfileActivity.mMemberProfileImg);
                            bundle.putString("member_user_id", mLoggedInUserId);
                            bundle.putString("member_display_name", mMyProfileActivity.displayName);
                            bundle.putString("business_profile_img", "");
                            bundle.putString("business_name", "");
                            bundle.putString("business_id", "");
                            bundle.putInt("numberOfEndorsements", mMyProfileActivity.numberOfEndorsements);
                            intent.putExtras(bundle);
                            mMyProfileActivity.startActivity(intent);
                            mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            }

            // Opens the followers list stored by updateStats when there is at least one follower.
            if (workplace_followers_area != null) {
                workplace_followers_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMyProfileActivity.numberOfFollowers > 0) {
                            Intent intent = new Intent(mContext, FollowActivity.class);
                            intent.putExtra("WORKPLACE_FOLLOWERS", true);
                            intent.putExtra("WORKPLACE_FOLLOWERS_LIST", (Serializable) mMyProfileActivity.mFollowers);
                            mMyProfileActivity.startActivity(intent);
                            mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            }

            // Opens the following list with the last known location when the user follows at least
            // one account.
            if (workplace_following_area != null) {
                workplace_following_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMyProfileActivity.numberOfFollowing > 0) {
                            Intent intent = new Intent(mContext, FollowActivity.class);
                            intent.putExtra("WORKPLACE_FOLLOWERS", false);
                            intent.putExtra("WORKPLACE_FOLLOWERS_LIST", (Serializable) mMyProfileActivity.mFollowing);
                            // Add current location
                            intent.putExtra("latitude", ChatFindApplication.getLastlatitude());
                            intent.putExtra("longitude", ChatFindApplication.getLastlongitude());
                            mMyProfileActivity.startActivity(intent);
                            mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
            }

            // Opens the post editor in create mode without a preselected account.
            if (buttonpost != null) {
                buttonpost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PostsHostActivity.class);
                        intent.putExtra("EDIT_MODE", Constants.CREATE_POST);
                        mMyProfileActivity.startActivity(intent);
                        mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }

            // The business button depends on the local businesses table when the header is
            // created: no rows means add a business, and otherwise, including when no cursor is
            // returned, it opens the businesses list with EDIT_MODE 1.
            Cursor workplacesCursor = mMyProfileActivity.getContentResolver().query(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI, null, null, null, "mybusinesses_name");
            if (workplacesCursor != null && workplacesCursor.getCount() == 0) {
                // Create business button
                buttonbusiness.setText(R.string.myprofile_btn_add_biz);
                buttonbusiness.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open create biz screen
                        Intent intent = new Intent(mMyProfileActivity, CreateWorkplaceActivity.class);
                        mMyProfileActivity.startActivity(intent);
                        mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else {
                buttonbusiness.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open my businesses screen
                        Intent intent = new Intent(mMyProfileActivity, MyBusinessesActivity.class);
                        intent.putExtra("EDIT_MODE", 1);
                        mMyProfileActivity.startActivity(intent);
                        mMyProfileActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }
            // The cursor is only needed for its row count and is closed once the button is wired.
            if (workplacesCursor != null) {
                workplacesCursor.close();
            }

            // Location (address)
            String location = "";
            // Location label filled at creation time the same way as in fillMyProfileDetails.
            if (mMyProfileActivity.mMemberCity != null && mMyProfileActivity.mMemberCountry != null) {
                location = mMyProfileActivity.mMemberCity + ", " + mMyProfileActivity.mMemberCountry;
            } else if (mMyProfileActivity.mMemberCity != null) {
                location = mMyProfileActivity.mMemberCity;
            } else if (mMyProfileActivity.mMemberCountry != null) {
                location = mMyProfileActivity.mMemberCountry;
            }
            if (mMyProfileActivity.mMemberCity == null && mMyProfileActivity.mMemberCountry == null) {
                user_location.setVisibility(View.GONE);
            } else {
                user_location.setText(location);
                user_location.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for the no-posts row: a spinner, a message and one action button whose text and click
     * onBindViewHolder set for each host.
     */
    public class NoPostsViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar loading;
        private TextView noResultsText;
        private final TextView noResultsAction;

        public NoPostsViewHolder(View v) {
            super(v);
            loading = (ProgressBar) v.findViewById(R.id.loading);
            noResultsText = (TextView) v.findViewById(R.id.no_results);
            noResultsAction = (TextView) v.findViewById(R.id.no_results_action);
        }
    }

    /**
     * Holder for a grid row of three thumbnail cells, each with its own spinner.
     */
    public class PostsGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_1;
        private ProgressBar loading_1;
        private ImageView image_2;
        private ProgressBar loading_2;
        private ImageView image_3;
        private ProgressBar loading_3;

        public PostsGridViewHolder(View view) {
            super(view);
            image_1 = (ImageView) view.findViewById(R.id.image_1);
            loading_1 = (ProgressBar) view.findViewById(R.id.loading_1);
            image_2 = (ImageView) view.findViewById(R.id.image_2);
            loading_2 = (ProgressBar) view.findViewById(R.id.loading_2);
            image_3 = (ImageView) view.findViewById(R.id.image_3);
            loading_3 = (ProgressBar) view.findViewById(R.id.loading_3);
        }
    }

    /**
     * Header holder for a business profile. Its constructor wires the map, view toggle, new post,
     * search, endorsement, endorse, message and followers controls against
     * WorkPlaceProfileActivity, so it assumes mWorkplaceActivity is set; the edit button is wired
     * later by fillWorkplaceDetails.
     */
    public class WorkplaceDetailsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mUserDetailsArea;
        private CircleImageView profileImageView;
        private LinearLayout location_area;
        private TextView biz_map_distance;
        private TextView biz_map_address;
        private LinearLayout buttonsEndorseMessageContainer;
        private View buttonendorse;
        private View buttonendorsed;
        private View buttonchat;
        private LinearLayout buttonsPostEditContainer;
        private Button new_post;
        private Button editprofile;
        private TextView business_description;
        private FlowLayout tags_list;
        private LinearLayout endorsementcontainer;
        private TextView endorsementcount;
        private LinearLayout workplace_followers_area;
        private TextView followerscount;
        private TextView postscount;
        private TextView postsCountLabel;
        private TextView postscountTop;
        private TextView likecount;
        private TextView viewscount;
        private ImageView posts_view_toggle;
        private LinearLayout search_box;
        private TextView search_box_text;

        public WorkplaceDetailsViewHolder(View v) {
            super(v);
            mUserDetailsArea = (LinearLayout) v.findViewById(R.id.user_details_area);
            profileImageView = (CircleImageView) v.findViewById(R.id.profileImageView);
            location_area = (LinearLayout) v.findViewById(R.id.location_area);
            biz_map_distance = (TextView) v.findViewById(R.id.biz_map_distance);
            biz_map_address = (TextView) v.findViewById(R.id.biz_map_address);
            buttonsEndorseMessageContainer = (LinearLayout) v.findViewById(R.id.buttonsEndorseMessageContainer);
            buttonendorse = v.findViewById(R.id.endorse);
            buttonendorsed = v.findViewById(R.id.endorsed);
            buttonchat = (Button) v.findViewById(R.id.message);
            buttonsPostEditContainer = (LinearLayout) v.findViewById(R.id.buttonsPostEditContainer);
            new_post = (Button) v.findViewById(R.id.new_post);
            editprofile = (Button) v.findViewById(R.id.editprofile);
            business_description = (TextView) v.findViewById(R.id.business_description);
            tags_list = (FlowLayout) v.findViewById(R.id.tags_list);
            endorsementcontainer = (LinearLayout) v.findViewById(R.id.endorsementcontainer);
            endorsementcount = (TextView) v.findViewById(R.id.endorsementcount);
            workplace_followers_area = (LinearLayout) v.findViewById(R.id.workplace_followers_area);
            followerscount = (TextView) v.findViewById(R.id.followerscount);
            postscount = (TextView) v.findViewById(R.id.postscount);
            postsCountLabel = (TextView) v.findViewById(R.id.postsCountLabel);
            postscountTop = (TextView) v.findViewById(R.id.postscountTop);
            likecount = (TextView) v.findViewById(R.id.likecount);
            viewscount = (TextView) v.findViewById(R.id.viewscount);
            posts_view_toggle = (ImageView) v.findViewById(R.id.posts_view_toggle);
            search_box = (LinearLayout) v.findViewById(R.id.search_box);
            search_box_text = (TextView) v.findViewById(R.id.search_box_text);
            // Opens the map screen. With no mWorkplaceInfo the display name stands in for both
            // address and name and no coordinates are sent; otherwise address, name, latitude and
            // longitude come from it. The distance is sent either way.
            location_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mWorkplaceActivity.getApplicationContext(), WorkplaceProfileMapActivity.class);
                    Bundle bundle = new Bundle();
                    if (mWorkplaceActivity.mWorkplaceInfo == null) {
                        bundle.putString("workplace_address", mWorkplaceActivity.mWorkplaceDisplayName);
                        bundle.putString("workplace_name", mWorkplaceActivity.mWorkplaceDisplayName);
                        bundle.putString("distance", mWorkplaceActivity.mWorkplaceDistance);
                    } else {
                        bundle.putString("workplace_address", mWorkplaceActivity.mWorkplaceInfo.getWorkplace_address());
                        bundle.putString("workplace_name", mWorkplaceActivity.mWorkplaceInfo.getWorkplace_name());
                        bundle.putDouble("latitude", mWorkplaceActivity.mWorkplaceInfo.getWorkplace_lat());
                        bundle.putDouble("longitude", mWorkplaceActivity.mWorkplaceInfo.getWorkplace_lng());
                        bundle.putString("distance", mWorkplaceActivity.mWorkplaceDistance);
                    }
                    intent.putExtras(bundle);
                    mWorkplaceActivity.startActivity(intent);
                    mWorkplaceActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // Same toggle as the member header, flipping the business host's gridMode.
            posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
            posts_view_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWorkplaceActivity.gridMode = !mWorkplaceActivity.gridMode;
                    if (mWorkplaceActivity.gridMode) {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_list);
                    } else {
                        posts_view_toggle.setImageResource(R.drawable.ic_posts_grid);
                    }
                    notifyDataSetChanged();
                }
            });
            // The new-post button creates a post already tied to this business.
            if (new_post != null) {
                new_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createPostForBusiness();
                    }
                });
            }
            search_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same search start as the member header, against the business host's search
                    // bar.
                    mWorkplaceActivity.mTopSearchText.setText("");
                    mWorkplaceActivity.mQuerySearch = "";
                    mWorkplaceActivity.gridMode = true;
                    mWorkplaceActivity.mToolbar.setVisibility(View.GONE);
                    mWorkplaceActivity.mTopSearch.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWorkplaceActivity.mTopSearchText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mWorkplaceActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mWorkplaceActivity.mTopSearchText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 500);
                    mSearchMode = true;
                    // Search begins from the business's current posts.
                    postsSearchDataList = postsDataList;
                    notifyDataSetChanged();
                }
            });

            endorsementcontainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the endorsements list when there is at least one endorsement.
                    if (mWorkplaceActivity.numberOfEndorsements > 0) {
                        Intent intent = new Intent(mContext, ContactProfileEndorsementsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("numberOfEndorsements", mWorkplaceActivity.numberOfEndorsements);
                        bundle.putSerializable("endorsersList", mWorkplaceActivity.mEndorsersList);
                        intent.putExtras(bundle);
                        mWorkplaceActivity.startActivity(intent);
                        mWorkplaceActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

            if (buttonendorse != null) {
                buttonendorse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Endorsing a business needs the host's logged-in id; otherwise a login
                        // prompt is shown.
                        if (mWorkplaceActivity.mLoggedInUserId == null || mWorkplaceActivity.mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mWorkplaceActivity,
                                    "Login",
                                    "You must login to endorse a post",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        // The buttons and count change at once, then the host is called to send
                        // the endorsement; it acts only while the host says not yet endorsed.
                        if (!mWorkplaceActivity.isEndorsed) {
                            buttonendorse.setVisibility(View.GONE);
                            buttonendorsed.setVisibility(View.VISIBLE);
                            mWorkplaceActivity.numberOfEndorsements += 1;
                            mWorkplaceActivity.endorseWorksplace();
                            endorsementcount.setText(String.valueOf(mWorkplaceActivity.numberOfEndorsements));
                        }
                    }
                });
            }
            if (buttonendorsed != null) {
                buttonendorsed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mWorkplaceActivity.mLoggedInUserId == null || mWorkplaceActivity.mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mWorkplaceActivity,
                                    "Login",
                                    "You must login to endorse a post",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        // Mirror of endorse: acts only while endorsed, lowers the count and calls
                        // the host to withdraw.
                        if (mWorkplaceActivity.isEndorsed) {
                            buttonendorse.setVisibility(View.VISIBLE);
                            buttonendorsed.setVisibility(View.GONE);
                            mWorkplaceActivity.numberOfEndorsements -= 1;
                            mWorkplaceActivity.unEndorseWorkplace();
                            endorsementcount.setText(String.valueOf(mWorkplaceActivity.numberOfEndorsements));
                        }
                    }
                });
            }
            if (buttonchat != null) {
                buttonchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button checks the adapter's logged-in id, while the endorse buttons
                        // check the host's.
                        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
                            AlertDialog alertDialog = Utils.alert(mWorkplaceActivity,
                                    "Login",
                                    "You must login to send a message",
                                    "Login",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.openLoginScreen(mContext);
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                        // Without an address the tap does nothing.
                        if (mWorkplaceActivity.sendEmailTo == null) {
                            return;
                        }
                        // The same bool resource as on a member profile decides whether to confirm
                        // first.
                        if (Utils.bool(R.bool.show_email_message_popup)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mWorkplaceActivity)
                                    .setTitle(R.string.send_email_alert_title)
                                    .setMessage(R.string.send_email_alert_message)
                                    .setPositiveButton(R.string.send_email_alert_button, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent i = new Intent(Intent.ACTION_SENDTO);
                                            i.setData(Uri.parse("mailto:" + mWorkplaceActivity.sendEmailTo + "?subject=Message via " + Utils.string(R.string.app_name)));
                                            mWorkplaceActivity.startActivity(i);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    AlertDialog returnDialog = (AlertDialog) dialog;
                                    returnDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mWorkplaceActivity.getResources().getColor(R.color.masala));
                                    returnDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mWorkplaceActivity.getResources().getColor(R.color.masala));
                                }
                            });
                            alertDialog.show();
                        } else {
                            Intent i = new Intent(Intent.ACTION_SENDTO);
                            i.setData(Uri.parse("mailto:" + mWorkplaceActivity.sendEmailTo + "?subject=Message via " + Utils.string(R.string.app_name)));
                            mWorkplaceActivity.startActivity(i);
                        }
                    }
                });
            }
            // Business headers have only a followers area; it opens the list when the count is
            // above zero.
            workplace_followers_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWorkplaceActivity.numberOfFollowers > 0) {
                        Intent intent = new Intent(mContext, FollowActivity.class);
                        intent.putExtra("WORKPLACE_FOLLOWERS", true);
                        intent.putExtra("WORKPLACE_FOLLOWERS_LIST", (Serializable) mWorkplaceActivity.mFollowers);
                        mWorkplaceActivity.startActivity(intent);
                        mWorkplaceActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });
        }
    }
}
