/*
 * Shows another person's profile: a header with follow, follower and endorsement stats, then that
 * person's posts, loaded page by page, with a delayed search over their posts and actions to
 * follow, endorse, block and report. onCreate builds the API services, then initView creates the
 * list, adapter and search bar, then processIntent reads the extras, which either carry the full
 * profile or only an id that fetchPersonDetails completes from the server. bindView sets the
 * toolbar, the endless-scroll listener and the delete-post receiver, and onResume loads the first
 * page while the list is empty. The adapter shows either postsDataList or postsSearchDataList,
 * whichever populateList last handed it, and mSearchEnabled decides whether scrolling loads more
 * posts or more search results.
 */
package com.elvatec.chatfind.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.adapters.profile.AccountProfileAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.accounts.AccountBlock;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserReportPayload;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostSearchApiEndpoint;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.FreshFollowingEvent;
import com.elvatec.chatfind.helpers.APIHelper;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that displays a contact's profile and their posts.
 */
public class ContactProfileActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Held so code inside anonymous callbacks can reach the activity as a Context, as the
     * permission toasts do.
     */
    private final ContactProfileActivity _this = this;
    /**
     * Read from preferences with "" as default, so an empty value means no one is logged in. That
     * case blocks the block and unblock actions, picks the shorter getPostsByAccountNew call, and
     * leaves the user id out of the search payload.
     */
    public String mLoggedInUserId;
    public String[] mTags;
    public String mMemberDisplayName;
    public String mMemberFirstName;
    public String mMemberLastName;
    public String mMemberCompany;
    public String mMemberPosition;
    public String mMemberCity;
    public String mMemberCountry;
    public String mMemberProfileImg;
    public String mBusinessProfileImg;
    public String mBusinessName;
    public String mBusinessId;
    /**
     * Id of the profile being shown. It is used as the account for the posts query, the stats
     * call, the search filter, the block calls and the report.
     */
    public String mMemberRecipientId;
    /**
     * The four userAccount fields describe the logged-in user, read from the local profile row by
     * isFollowingAccount. They stay null until that query finds a row, and the follow, unfollow
     * and endorse payloads send them as the acting user.
     */
    public String userAccountID;
    public String userAccountName;
    public String userAccountImage;
    public String[] userAccountTags;
    /**
     * The five following fields describe the shown person as the followed side of a Follow
     * payload. processIntent or fetchPersonDetails copies them from the member fields, with the
     * type fixed to PERSONAL.
     */
    public String followingname;
    public String followingaccountid;
    public String followingavatar;
    public String[] followingaccounttags;
    public String followingaccounttype;
    /**
     * Filled from the stats reply in getStats.
     */
    public List<Follow> mFollowing;
    public List<Follow> mFollowers;
    public Endorse[] mEndorsersList;
    /**
     * Changed only by successful endorse or unendorse replies. A failed call leaves it as it was.
     */
    public boolean isEndorsed;
    /**
     * The three counts start at 0, and getStats puts them back to 0 when reading the matching stat
     * throws.
     */
    public int numberOfEndorsements = 0;
    public int numberOfFollowers = 0;
    public int numberOfFollowing = 0;
    /**
     * True when the extras hold only the id, picture and display name, so the rest must be
     * fetched.
     */
    public boolean fetchContactProfile;
    public static final String BUNDLE_OPEN_CHAT = "BUNDLE_OPEN_CHAT";
    /**
     * Key of the boolean extra that chooses between the two ways processIntent reads a profile.
     */
    public static final String FETCH_CONTACT_PROFILE = "FETCH_CONTACT_PROFILE";
    /**
     * Refreshed from the local blocked list each time the options menu is prepared.
     */
    private boolean isContactBlocked = false;
    /**
     * Set from the server in isFollowingAccount. The follow and unfollow actions also flip it
     * right away, before their requests return.
     */
    public boolean followingAccount = false;
    /**
     * Shown while a block or unblock request runs, and dismissed by closeProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    private RecyclerView mContent;
    private AccountProfileAdapter mProfileAdapter;
    public Toolbar mToolbar;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private GPSService mGPSService;
    private HashMap<String, String> pages;
    private PostsService mPostsService;
    /**
     * Paging state from the last successful posts reply. While it is null, onLoadMore in post mode
     * makes no request.
     */
    private APIHelper.PaginationData pagination;
    private ImageView mNoPostsFollowButton;
    /**
     * Rebuilt for every post that is read. Each post keeps its own instance, so this field only
     * holds the last one built.
     */
    private PostsHeaderItem header;
    /**
     * The profile's own posts, added to page by page. A new list replaces it whenever the profile
     * must reload from page 0.
     */
    private List<Post> postsDataList;
    /**
     * Results for the current search. It is cleared whenever a new query fires and then grows as
     * more scroll pages arrive.
     */
    private List<Post> postsSearchDataList;
    private AccountsService mAccountService;
    public boolean gridMode = true;
    public LinearLayout mTopSearch;
    /**
     * Delay timer for the search box. Each edit cancels the pending one.
     */
    private Timer mTimer;
    public EditText mTopSearchText;
    public ImageView mTopSearchBack;
    /**
     * Page size for every posts request.
     */
    private int PER_PAGE = 15;
    private SupernovaService mSupernovaService;
    /**
     * Position marker returned by the search service for continuing a query. It is set to null
     * before each new query so results start from the top.
     */
    private String mScrollidSearch;
    /**
     * Last query whose reply matched. onLoadMore in search mode repeats it to fetch the next
     * scroll page.
     */
    public String mQuerySearch;
    /**
     * isLoading is set true before a posts request and false once it is handled, and the adapter
     * is notified after each change. isSearching marks that search results are on screen.
     */
    public boolean isSearching = false, isLoading = false;
    /**
     * Chooses what onLoadMore fetches: more search results when true, the next posts page when
     * false.
     */
    private boolean mSearchEnabled = false;
    private BroadcastReceiver mDeletePostReceiver;
    /**
     * Set by getEmail from the account reply.
     */
    public String sendEmailTo;
    public String mIsghost;
    public String mMemberRecipientEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_profile);

        // GPS lookup starts here and is closed in onDestroy.
        this.mGPSService = new GPSService(this);
        this.mGPSService.getLocation();

        mProgressDialog = new ProgressDialog(this);

        // The services must exist before processIntent runs, because both of its branches start
        // requests straight away.
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        mPostsService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);
        Log.v(TAG, "mLoggedInUserId=" + mLoggedInUserId);

        // initView must run first: it creates mContent, mToolbar and the adapter that bindView and
        // populateList use.
        initView();
        processIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes onMessageEvent while the activity is started. Unregistering in onStop keeps
        // the pair balanced, since EventBus refuses to register the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the member fields from the intent and then binds the view. An intent without extras
     * leaves everything as it was and skips bindView.
     */
    private void processIntent(Intent intent) {
        if (intent.getExtras() != null) {

            Bundle extras = intent.getExtras();

            // getBoolean returns false when the key is missing, so an intent without this flag is
            // read as a full profile.
            fetchContactProfile = extras.getBoolean(FETCH_CONTACT_PROFILE);

            // only the basic contact info is passed
            if(fetchContactProfile) {
                // Only these three values come from the extras. The title set in bindView uses the
                // passed display name until fetchPersonDetails replaces it.
                mMemberRecipientId = extras.getString("member_user_id");
                mMemberProfileImg = extras.getString("member_profile_img");
                mMemberDisplayName = extras.getString("member_display_name");

                // fetch profile details from remote api
                fetchPersonDetails(mMemberRecipientId);
            }
            // the full contact info is passed in the extras
            else {

                mTags = extras.getStringArray("tags");
                mMemberRecipientId = extras.getString("member_user_id");
                mMemberProfileImg = extras.getString("member_profile_img");
                mMemberDisplayName = extras.getString("member_display_name");
                mBusinessProfileImg = extras.getString("business_profile_img");
                mBusinessName = extras.getString("business_name");
                mBusinessId = extras.getString("business_id");
                mMemberCompany = extras.getString("member_company");
                mMemberPosition = extras.getString("member_position");
                mMemberCity = extras.getString("member_city");
                mMemberCountry = extras.getString("member_country");
                mMemberFirstName = extras.getString("member_first_name");
                mMemberLastName = extras.getString("member_last_name");

                // The followed side of any follow payload must describe this person, and
                // isFollowingAccount needs followingaccountid to be set before it asks the server.
                followingaccounttags = mTags;
                followingavatar = mMemberProfileImg;
                followingname = mMemberDisplayName;
                followingaccountid = mMemberRecipientId;
                followingaccounttype = AccountType.PERSONAL.name();

                isFollowingAccount();

                try {
                    mMemberRecipientEmail = extras.getString("member_user_email");
                } catch (Exception e) {

                }

                try {
                    mIsghost = extras.getString("isghost");
                } catch (Exception e) {

                }

                // Fetches the account once more, only to fill sendEmailTo.
                getEmail(mMemberRecipientId);
            }

            // Runs in both branches, so in fetch mode the toolbar and list are ready before the
            // remote details arrive.
            bindView();
        }
    }

    private void initView() {
        // Setup Toolbar
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mContent = (RecyclerView) findViewById(R.id.content);
        // The adapter receives the activity as well as the application context.
        mProfileAdapter = new AccountProfileAdapter(this, getApplicationContext());
        mContent.setItemAnimator(new DefaultItemAnimator());
        mContent.setAdapter(mProfileAdapter);

        mTopSearch = (LinearLayout) findViewById(R.id.top_search);
        mTopSearchBack = (ImageView) findViewById(R.id.top_search_back);
        mTopSearchText = (EditText) findViewById(R.id.top_search_text);
        // Leaves search mode: cancels any pending query, hides the keyboard and search bar, shows
        // the toolbar again and puts the profile posts back in the adapter.
        mTopSearchBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mTimer != null) {
                    mTimer.cancel();
                }
                isSearching = false;
                mProfileAdapter.notifyDataSetChanged();

                mTopSearchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTopSearchText.getWindowToken(), 0);

                mTopSearch.setVisibility(View.GONE);
                populateList(postsDataList);

                mToolbar.setVisibility(View.VISIBLE);
                mSearchEnabled = false;
                mProfileAdapter.disableSearch();
            }
        });

        // Turns typing into delayed searches. onTextChanged cancels the pending timer and
        // afterTextChanged schedules a new one.
        mTopSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every newline from the text. The scan runs from the end so that deleting
                // one character does not shift the positions still to be checked. Example: "ab\nc"
                // has length 4; index 4 checks "c", index 3 finds the newline and removes it, and
                // "ab" stays, giving "abc".
                int length = s.length();
                int index = length;

                while (index > 0) {
                    if (s.subSequence(index - 1, index).toString().equals("\n"))
                        s.replace(index - 1, index, "");
                    index--;
                }
                final String query = s.toString();
                // A search starts only from 3 characters, 500 ms after the last edit.
                // onTextChanged cancels the pending timer on every edit, so fast typing sends
                // only the final query.
                if (query.length() >= 3) {
                    mTimer = new Timer();
                    // The TimerTask runs on the Timer's background thread, so the list and adapter
                    // changes are posted to the UI thread.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mScrollidSearch = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("### Search", query);
                                    isSearching = true;
                                    mSearchEnabled = true;
                                    if (postsSearchDataList == null) {
                                        postsSearchDataList = new ArrayList<>();
                                    }
                                    // The search list is emptied and shown at once, so old results
                                    // vanish before the new reply is added.
                                    postsSearchDataList.clear();
                                    populateList(postsSearchDataList);
                                    postsSearch(query);
                                }
                            });
                        }
                    }, 500);
                }
            }
        });
    }


    /**
     * Sends one page of post search for this profile and appends the matching posts to
     * postsSearchDataList. The new-query path and onLoadMore both call it, and mScrollidSearch
     * tells them apart.
     */
    private void postsSearch(final String query) {

        SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
        searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
        searchPayload.setSearchterm(query);

        // With a scroll id set, the request continues the earlier result set. Without one, it
        // starts from the first results.
        if (mScrollidSearch != null) {
            searchPayload.setScrollid(mScrollidSearch);
        }

        searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
        // Limits the results to posts of the shown account.
        searchPayload.setAccountidfilter(new String[]{mMemberRecipientId});

        if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
            searchPayload.setUserid(mLoggedInUserId);
        }

        Call<SupernovaSearchResult> supernovaSearchResultCall = mSupernovaService.searchGlobalSearch(searchPayload);

        supernovaSearchResultCall.enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                if (response.body() != null) {
                    SupernovaSearchResult searchResults = response.body();

                    // The reply is used only if it echoes the same search term. A late reply for
                    // an older query such as "cof", arriving after "coffee" was sent, is dropped
                    // instead of being mixed into the new results.
                    if (searchResults != null && searchResults.getRawdatalist() != null &&
                            searchResults.getSearchquerypayload() != null && searchResults.getSearchquerypayload().getSearchterm() != null &&
                            query.equals(searchResults.getSearchquerypayload().getSearchterm())) {
                        // Set only on a matching reply, so onLoadMore continues a query that has
                        // already returned results.
                        mQuerySearch = query;

                        // check for another scroll
                        if (searchResults.getScrollid() != null) {
                            // If the reply has no scroll id, the previous value stays, and the
                            // next onLoadMore sends that value again.
                            mScrollidSearch = searchResults.getScrollid();
                        }

                        if (postsSearchDataList == null) {
                            postsSearchDataList = new ArrayList<>();
                        }

                        for (SupernovaRawData raw : searchResults.getRawdatalist()) {
                            if (raw.getPost() != null) {
                                // Each raw post is turned into its string form and parsed by Gson
                                // into a Post.
                                String p = raw.getPost().toString();

                                Gson gson = new Gson();
                                Post post = gson.fromJson(p, Post.class);

                                Log.d("### Post", "ok");

                                LatLng[] lastLatLongToLookFor = post.getLocations();

                                // Finds the nearest of the post's locations to the last known
                                // device position. Locations missing a coordinate are skipped.
                                // Example: distances of 1200 and 300 leave 300. With no usable
                                // location, the starting 1,000,000,000 is what gets formatted.
                                float shortestDistance = 1_000_000_000;
                                for (int a = 0; lastLatLongToLookFor != null && a < lastLatLongToLookFor.length; a++) {
                                    if (lastLatLongToLookFor[a].getLongitude() != null && lastLatLongToLookFor[a].getLatitude() != null) {
                                        float distFound = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude(),
                                                lastLatLongToLookFor[a].getLatitude(), lastLatLongToLookFor[a].getLongitude());
                                        if (shortestDistance > distFound) {
                                            shortestDistance = distFound;
                                        }
                                    }
                                }

                                String distanceStr = Utils.formatDistance(shortestDistance);
                                post.setEntityDistance(distanceStr);

                                // construct header object
                                header = new PostsHeaderItem(post.getAssociateAccountId(),
                                        post.getAssociateAccountAvatar(), post.getAssociateAccountName(),
                                        post.getAssociateAccountType());
                                post.setHeader(header);

                                postsSearchDataList.add(post);
                            }
                        }

                        // The same list object is handed to the adapter again, followed by an
                        // extra notify.
                        populateList(postsSearchDataList);
                        mProfileAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                Log.d("### Error", "Search Posts");
                t.printStackTrace();
            }
        });
    }

    /**
     * Called when the only extra button in the action sheet, "Unfollow", is pressed, so index is
     * not checked. The icon and the flag change before the unfollow reply arrives.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        mNoPostsFollowButton.setImageResource(R.drawable.ic_follow);
        unfollowAccount();
        followingAccount = false;

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * If already following, asks for confirmation in an action sheet whose choice reaches
     * onOtherButtonClick through this activity as listener. If not, it follows at once and sets
     * the icon and flag before the reply.
     */
    private void toggleFollowAccount() {
        if (followingAccount) {
            // The activity theme is switched so the action sheet built next takes the sheet style.
            setTheme(R.style.ActionSheetStyleiOS7);

            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles("Unfollow")
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        } else {
            mNoPostsFollowButton.setImageResource(R.drawable.ic_following);
            followAccount();
            followingAccount = true;
        }
    }

    /**
     * Loads the logged-in user's details from the first local profile row, then asks the server
     * whether that user follows followingaccountid. Nothing is requested when the row is missing.
     */
    private void isFollowingAccount() {
        Cursor c = ChatFindApplication.getContext().getContentResolver().query(
                ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                null,
                null,
                null,
                null
        );
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            userAccountID = c.getString(c.getColumnIndexOrThrow("myprofile_contact_id"));
            userAccountName = c.getString(c.getColumnIndexOrThrow("myprofile_first_name"))
                    + " " + c.getString(c.getColumnIndexOrThrow("myprofile_last_name"));
            userAccountImage = c.getString(c.getColumnIndexOrThrow("myprofile_profile_img"));

            String stringtags = c.getString(c.getColumnIndexOrThrow("myprofile_tags"));

            // Tags are stored as a bracketed list. The brackets are removed and the rest is split
            // on commas: "[news,food]" becomes "news,food" and then {"news", "food"}. A null
            // value, the text "null" and "[]" each give an empty array.
            if (stringtags != null && !stringtags.equals("null") && !stringtags.equals("[]")) {
                stringtags = stringtags.substring(1, stringtags.length() - 1);
                userAccountTags = stringtags.split(",");
            } else {
                userAccountTags = new String[0];
            }

            // The answer comes back later, so followingAccount keeps its old value until then.
            // Failures leave it unchanged.
            mAccountService.isFollowingAccount(userAccountID, followingaccountid).enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    if (response.isSuccessful()) {
                        followingAccount = response.body();
                    }
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                }
            });

            c.close();
        }
    }

    /**
     * Sends a follow with the shown person as the followed account and the logged-in user as
     * follower. The userAccount fields come from isFollowingAccount, so they are null if that
     * query found no local row.
     */
    private void followAccount() {
        Follow follow = new Follow();
        follow.setFollowedaccounttags(followingaccounttags);
        follow.setFollowedaccountavatar(followingavatar);
        follow.setFollowedaccountname(followingname);
        follow.setFollowedaccountid(followingaccountid);
        follow.setFollowedaccounttype(followingaccounttype);

        follow.setUserid(userAccountID);
        follow.setUseraccountavatar(userAccountImage);
        follow.setUseraccounttype(AccountType.PERSONAL);
        follow.setUseraccountname(userAccountName);
        follow.setUseraccounttags(userAccountTags);

        mAccountService.follow(follow).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Sends an unfollow with the same payload shape that followAccount builds.
     */
    private void unfollowAccount() {

        Follow follow = new Follow();
        follow.setFollowedaccounttags(followingaccounttags);
        follow.setFollowedaccountavatar(followingavatar);
        follow.setFollowedaccountname(followingname);
        follow.setFollowedaccountid(followingaccountid);
        follow.setFollowedaccounttype(followingaccounttype);

        follow.setUserid(userAccountID);
        follow.setUseraccountavatar(userAccountImage);
        follow.setUseraccounttype(AccountType.PERSONAL);
        follow.setUseraccountname(userAccountName);
        follow.setUseraccounttags(userAccountTags);

        mAccountService.unfollow(follow).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    AWSApiError apiError = AWSApiErrorUtils.parseError(response);
                    if (apiError != null && apiError.getErrors() != null) {
                        for (String e : apiError.getErrors()) {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * getSupportActionBar only returns a bar after setSupportActionBar in bindView, and
     * fetchPersonDetails calls this again once the real name is known.
     */
    private void setActionBarTitle() {
        // Set the title
        if (mMemberDisplayName != null) {
            getSupportActionBar().setTitle(mMemberDisplayName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load data only while the list is empty
        if (postsDataList == null || postsDataList.size() == 0) {
            postsDataList = new ArrayList<>();
            populateList(postsDataList);
            queryPostsApi(mMemberRecipientId, 0, PER_PAGE);
        }

        if (mProfileAdapter != null) {
            mProfileAdapter.notifyDataSetChanged();
        }

    }

    private void bindView() {
        // Set the back button in Toolbar and set title
        setSupportActionBar(mToolbar);
        setActionBarTitle();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow closes the activity with the same slide animation as the back
        // button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactProfileActivity.this.finish();
                ContactProfileActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // The stats are shown in the list's header, so they are asked for once the list is laid out.
        mContent.post(() -> getStats(mMemberRecipientId));

        // A linear layout manager whose vertical scrolling is always allowed.
        linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        // Load the next page of posts or search results on scroll
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Log.d("### Scroll", "onLoadMore");
                // In post mode another page is requested while pagination.page differs from a
                // non-zero total. Example: page 2 of total 5 requests page 3. When page equals
                // total, or total is 0, nothing is fetched and the listener's previous total is
                // set back to 0.
                if (!mSearchEnabled) {
                    if (pagination != null) {
                        if (pagination.page != pagination.total && pagination.total != 0) {
                            queryPostsApi(mMemberRecipientId, pagination.page + 1, PER_PAGE);
                        } else {
                            mScrollListener.resetPreviousTotal(0);
                        }
                    }
                } else {
                    // In search mode the last matching query is sent again, and mScrollidSearch
                    // carries it on to the next page.
                    if (mQuerySearch != null && !mQuerySearch.isEmpty()) {
                        postsSearch(mQuerySearch);
                    }
                }
            }
        };

        mContent.setLayoutManager(linearLayoutManager);
        mContent.addOnScrollListener(mScrollListener);

        // A deleted post resets search mode and reloads the profile posts from the first page. The
        // receiver from an earlier bindView call is replaced.
        if (mDeletePostReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletePostReceiver);
        }
        mDeletePostReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {

                        mTopSearchText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mTopSearchText.getWindowToken(), 0);

                        mTopSearch.setVisibility(View.GONE);
                        isSearching = false;
                        // A new list, not a cleared one, so the adapter gets a fresh reference
                        // before page 0 is requested.
                        postsDataList = new ArrayList<>();
                        populateList(postsDataList);
                        mToolbar.setVisibility(View.VISIBLE);
                        mSearchEnabled = false;
                        mProfileAdapter.disableSearch();
                        queryPostsApi(mMemberRecipientId, 0, PER_PAGE);
                    }
                };
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeletePostReceiver,
                new IntentFilter("BROADCAST_ACTION_DELETE_POST"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a block dialog still open when the activity leaves the foreground. A later
        // callback that calls closeProgressDialog again does nothing, because it checks isShowing.
        closeProgressDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in bindView.
        if (mDeletePostReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletePostReceiver);
        }
        // GPS is closed with or without a location.
        if (mGPSService != null) {
            this.mGPSService.closeGPS();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list is emptied before the new intent is read, so the next onResume loads the new
        // profile's posts from page 0.
        if (postsDataList == null) {
            postsDataList = new ArrayList<>();
        }
        postsDataList.clear();
        processIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu item's title records whether the contact is blocked, and onOptionsItemSelected
        // compares that title to choose block or unblock. It is rebuilt from the local blocked
        // list each time the menu is prepared.
        MenuItem menuItemBlockUnblock = menu.findItem(R.id.action_block_unblock_user);
        isContactBlocked = isContactBlocked();
        if (isContactBlocked) {
            menuItemBlockUnblock.setTitle(R.string.unblock_contact);
        } else {
            menuItemBlockUnblock.setTitle(R.string.block_contact);
        }
        menu.findItem(R.id.action_report_user);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_profile_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Dialogs for these actions are built on a context wrapped in the base app theme.
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.AppTheme_Base);

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        switch (item.getItemId()) {
            case R.id.action_block_unblock_user:
                // A title equal to "block" means the contact is not blocked yet. That path asks
                // for confirmation first, and the unblock path below sends at once.
                if (item.getTitle().equals(getString(R.string.block_contact))) {

                    // The break skips the dialog, and the method still returns true.
                    if (mLoggedInUserId == null || TextUtils.isEmpty(mLoggedInUserId)) {
                        Toast.makeText(getApplicationContext(), "You need to login", Toast.LENGTH_LONG).show();
                        break;
                    }

                    builder.setTitle(R.string.alertdialog_block_contact_title);
                    builder.setMessage(R.string.alertdialog_block_contact_message);
                    builder.setPositiveButton(R.string.alertdialog_block_contact_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mProgressDialog.show();

                            // The final "true" asks the server to block. The reply is the whole
                            // blocked list, which replaces the local copy.
                            mAccountService.toggleblockAccount(mMemberRecipientId, mLoggedInUserId, "true").enqueue(new Callback<List<AccountBlock>>() {
                                @Override
                                public void onResponse(Call<List<AccountBlock>> call, Response<List<AccountBlock>> response) {
                                    item.setTitle(R.string.unblock_contact);
                                    ArrayList<String> arrayOfBlockedContacts = new ArrayList<>();

                                    // Only entries with an account id are kept. A null body gives
                                    // an empty list, and that empty list is what gets stored.
                                    if (response.body() != null) {
                                        for (AccountBlock blockedAccount : response.body()) {
                                            if (blockedAccount.getAccountid() != null) {
                                                arrayOfBlockedContacts.add(blockedAccount.getAccountid());
                                            }
                                        }
                                    }

                                    updateBlockedContacts(arrayOfBlockedContacts);

                                    closeProgressDialog();

                                    // After blocking, the posts are reloaded from page 0 into a
                                    // new list, which drops what was shown before.
                                    postsDataList = new ArrayList<>();
                                    populateList(postsDataList);
                                    queryPostsApi(mMemberRecipientId, 0, PER_PAGE);
                                    if (mProfileAdapter != null) {
                                        mProfileAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<AccountBlock>> call, Throwable t) {
                                    closeProgressDialog();
                                    Toast.makeText(ContactProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(R.string.alertdialog_block_contact_negative_button, null);
                    builder.show();

                } else {
                    if (mLoggedInUserId == null || TextUtils.isEmpty(mLoggedInUserId)) {
                        Toast.makeText(getApplicationContext(), "You need to login", Toast.LENGTH_LONG).show();
                        break;
                    }

                    mProgressDialog.show();

                    // The final "false" asks the server to unblock. Handling of the reply matches
                    // the block path.
                    mAccountService.toggleblockAccount(mMemberRecipientId, mLoggedInUserId, "false").enqueue(new Callback<List<AccountBlock>>() {
                        @Override
                        public void onResponse(Call<List<AccountBlock>> call, Response<List<AccountBlock>> response) {
                            item.setTitle(R.string.block_contact);

                            ArrayList<String> arrayOfBlockedContacts = new ArrayList<>();

                            if (response.body() != null) {
                                for (AccountBlock blockedAccount : response.body()) {
                                    if (blockedAccount.getAccountid() != null) {
                                        arrayOfBlockedContacts.add(blockedAccount.getAccountid());
                                    }
                                }
                            }

                            updateBlockedContacts(arrayOfBlockedContacts);

                            closeProgressDialog();

                            postsDataList = new ArrayList<>();
                            populateList(postsDataList);
                            queryPostsApi(mMemberRecipientId, 0, PER_PAGE);
                            if (mProfileAdapter != null) {
                                mProfileAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<AccountBlock>> call, Throwable t) {
                            closeProgressDialog();
                            Toast.makeText(ContactProfileActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                break;
            case R.id.action_report_user:
                builder.setTitle(R.string.alertdialog_report_contact_title);
                builder.setMessage(R.string.alertdialog_report_contact_message);
                builder.setPositiveButton(R.string.alertdialog_report_contact_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The report carries the current time in milliseconds, a fixed
                        // description, and both user ids. No login check is made here, and the
                        // reply is only logged.
                        UserReportPayload u = new UserReportPayload();
                        u.setCreatetimestamp(new Date().getTime());
                        u.setDescription("Report user");
                        u.setReportinguserid(mLoggedInUserId);
                        u.setReporteduserid(mMemberRecipientId);
                        mAccountService.reportUser(u).enqueue(new Callback<LinkedTreeMap>() {
                            @Override
                            public void onResponse(Call<LinkedTreeMap> call, Response<LinkedTreeMap> response) {
                                Log.d("### Report", "Success");
                            }

                            @Override
                            public void onFailure(Call<LinkedTreeMap> call, Throwable t) {
                                Log.d("### Report", "Error");
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.alertdialog_report_contact_negative_button, null);
                builder.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Endorses the shown person on behalf of the logged-in user. The userAccount fields come from
     * isFollowingAccount, and isEndorsed turns true only on a successful reply.
     */
    public void endorsePerson() {
        final Endorse ei = new Endorse(mMemberRecipientId, mMemberDisplayName, mTags, AccountType.PERSONAL.name(), mMemberProfileImg,
                userAccountImage, userAccountName, userAccountTags, AccountType.PERSONAL.name(), mLoggedInUserId
        );

        mAccountService.endorse(ei).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    isEndorsed = true;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

    }

    /**
     * Withdraws the endorsement with the same payload as endorsePerson, and clears isEndorsed only
     * on a successful reply.
     */
    public void unEndorsePerson() {
        final Endorse ei = new Endorse(mMemberRecipientId, mMemberDisplayName, mTags, AccountType.PERSONAL.name(), mMemberProfileImg,
                userAccountImage, userAccountName, userAccountTags, AccountType.PERSONAL.name(), mLoggedInUserId
        );

        mAccountService.unEndorse(ei).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    isEndorsed = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Tells the user whether photos can be shared after the permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 4001 is handled. Results for other codes are ignored.
        switch (requestCode) {
            case 4001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        Toast.makeText(_this, "Now you can share photos", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }

                } else {

                    try {
                        Toast.makeText(_this, "You can't share photos.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }

                }
                return;
            }
        }
    }

    /**
     * Reads the blocked-users column of the first local profile row as a JSON array and checks it
     * for the shown id. Example: "[\"a1\",\"b2\"]" with id "b2" gives true. With no row, or a null
     * column (which Gson turns into null), it gives false.
     */
    private boolean isContactBlocked() {
        List<String> mBlockedContacts = null;

        Cursor c = getContentResolver().query(
                ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_blocked_users"},
                null,
                null,
                null
        );
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            String blockedUsers = c.getString(c.getColumnIndexOrThrow("myprofile_blocked_users"));
            mBlockedContacts = new Gson().fromJson(blockedUsers, ArrayList.class);
            c.close();
        }

        if (mBlockedContacts != null && mBlockedContacts.contains(mMemberRecipientId)) {
            return true;
        } else {
            return false;
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Saves the blocked list as a JSON array into the logged-in user's profile row. The provider
     * update runs on a new thread, so the callback on the main thread does not wait for it, and
     * isContactBlocked may still read the old list until it finishes.
     */
    private void updateBlockedContacts(final ArrayList<String> blockedUsers) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("myprofile_blocked_users", new Gson().toJson(blockedUsers));
                getContentResolver().update(
                        ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                        values,
                        "myprofile_contact_id" + "= ?",
                        new String[]{mLoggedInUserId}
                );
            }
        });

        thread.start();
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the toolbar up arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fetches the person's follow and endorsement stats, keeps the lists and counts, and passes
     * the whole stats object to the adapter.
     */
    private void getStats(final String personId) {
        mAccountService.getpeopleaccountstats(personId).enqueue(new Callback<Stat>() {
            @Override
            public void onResponse(Call<Stat> call, Response<Stat> response) {
                if (response.isSuccessful()) {
                    Stat responseAccount = response.body();
                    if (responseAccount != null) {
                        // Each count is read in its own try block, so a failure reading one sets
                        // only that count to 0 and leaves the others.
                        try {
                            mFollowing = responseAccount.getFollowing();
                            numberOfFollowing = (int) responseAccount.getFollowingcount();
                        } catch (Exception e) {
                            numberOfFollowing = 0;
                        }
                        try {
                            mFollowers = responseAccount.getFollowers();
                            numberOfFollowers = (int) responseAccount.getFollowerscount();
                        } catch (Exception e) {
                            numberOfFollowers = 0;
                        }
                        try {
                            numberOfEndorsements = (int) responseAccount.getEndorsersCount();
                        } catch (Exception e) {
                            numberOfEndorsements = 0;
                        }

                        // The adapter receives the full stats object and the logged-in user's id,
                        // which tells whether they endorsed this person.
                        mProfileAdapter.updateStats(responseAccount, mLoggedInUserId);
                    }
                } else {
                    AWSApiError apiError = AWSApiErrorUtils.parseError(response);
                    if (apiError != null && apiError.getErrors() != null) {
                        for (String e : apiError.getErrors()) {

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Stat> call, Throwable t) {

            }
        });
    }

    /**
     * Gives the adapter the list object itself, not a copy. Posts added to that list later appear
     * after the next notify.
     */
    private void populateList(List<Post> postsDataList) {
        mProfileAdapter.setPostsDataList(postsDataList);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of the person's posts and appends it to postsDataList. Callers that want a
     * fresh list must replace or clear postsDataList first, as onResume, onNewIntent, the block
     * replies and the delete receiver do.
     */
    private void queryPostsApi(String accountId, int page, int size) {

        // isLoading is set before the adapter is notified, so the adapter sees the loading state
        // as the request starts.
        if (mProfileAdapter != null) {
            isLoading = true;
            mProfileAdapter.notifyDataSetChanged();
        }

        // The query map is reused and refilled each time. Example: page 0 and size 15 give
        // {"page": "0", "size": "15"}.
        if (pages == null) {
            pages = new HashMap<>();
            pages.put("page", String.valueOf(page));
            pages.put("size", String.valueOf(size));
        } else {
            pages.clear();
            pages.put("page", String.valueOf(page));
            pages.put("size", String.valueOf(size));
        }


        Call<PostSearchApiEndpoint> endpointCall;
        // A logged-in user's id is sent with the request. Without one, the call takes only the
        // account and the paging map.
        if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
            endpointCall = mPostsService.getPostsByAccountNew(accountId, mLoggedInUserId, pages);
        } else {
            endpointCall = mPostsService.getPostsByAccountNew(accountId, pages);
        }

        endpointCall.enqueue(new Callback<PostSearchApiEndpoint>() {
            @Override
            public void onResponse(Call<PostSearchApiEndpoint> call, Response<PostSearchApiEndpoint> response) {
                if (response.isSuccessful()) {
                    try {
                        PostSearchApiEndpoint endpoint = response.body();
                        // The paging data is stored before the posts are read, so onLoadMore
                        // decides from the newest reply.
                        pagination = APIHelper.getPaginationData(endpoint.getNumber(), endpoint.getTotalPages(), endpoint.getTotalElements());
                        if (postsDataList == null) {
                            postsDataList = new ArrayList<>();
                        }
                        // Same distance and header handling as in search results. If the reply
                        // cannot be read, the catch below keeps the posts already loaded.
                        for (Post post : endpoint.getContent()) {
                            LatLng[] lastLatLongToLookFor = post.getLocations();

                            float shortestDistance = 1_000_000_000;
                            for (int a = 0; lastLatLongToLookFor != null && a < lastLatLongToLookFor.length; a++) {
                                if (lastLatLongToLookFor[a].getLongitude() != null && lastLatLongToLookFor[a].getLatitude() != null) {
                                    float distFound = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude(),
                                            lastLatLongToLookFor[a].getLatitude(), lastLatLongToLookFor[a].getLongitude());
                                    if (shortestDistance > distFound) {
                                        shortestDistance = distFound;
                                    }
                                }
                            }

                            String distanceStr = Utils.formatDistance(shortestDistance);
                            post.setEntityDistance(distanceStr);

                            // construct header object
                            header = new PostsHeaderItem(post.getAssociateAccountId(),
                                    post.getAssociateAccountAvatar(), post.getAssociateAccountName(),
                                    post.getAssociateAccountType());
                            post.setHeader(header);

                            postsDataList.add(post);
                        }
                        isLoading = false;
                        populateList(postsDataList);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to read posts page", e);
                        if (postsDataList == null) {
                            postsDataList = new ArrayList<>();
                        }
                        isLoading = false;
                        populateList(postsDataList);
                    }
                }
            }

            @Override
            public void onFailure(Call<PostSearchApiEndpoint> call, Throwable t) {
                // A failed request clears the loading state and keeps whatever posts are already
                // in the list.
                if (mProfileAdapter != null) {
                    isLoading = false;
                    mProfileAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Completes a profile opened with only an id: fills the member fields, updates the title,
     * copies them into the following fields, then checks the follow state and fetches the email.
     */
    private void fetchPersonDetails(final String userid) {
        mAccountService.getUserAccount(userid).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                if (response.body() != null) {
                    UserAccount userAccount = response.body();

                    mTags = userAccount.getPersonaltags();

                    // The account reply has no company or position here, so both are set to empty
                    // strings.
                    mMemberCompany = "";
                    mMemberPosition = "";

                    mMemberCity = userAccount.getCity();
                    mMemberCountry = userAccount.getCountry();
                    mMemberFirstName = userAccount.getFirstname();
                    mMemberLastName = userAccount.getSurname();
                    mMemberRecipientEmail = userAccount.getEmail();
                    mMemberProfileImg = userAccount.getAvatar();
                    // The display name is the first name and surname joined by one space. Example:
                    // "A" and "B" give "A B".
                    mMemberDisplayName = mMemberFirstName + " " + mMemberLastName;

                    setActionBarTitle();

                    followingaccounttags = mTags;
                    followingavatar = mMemberProfileImg;
                    followingname = mMemberDisplayName;
                    followingaccountid = mMemberRecipientId;
                    followingaccounttype = AccountType.PERSONAL.name();

                    isFollowingAccount();

                    getEmail(userid);

                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the account once more and keeps only its email in sendEmailTo. A failure is only
     * logged.
     */
    private void getEmail(final String userid) {
        mAccountService.getUserAccount(userid).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                if (response.body() != null) {
                    UserAccount userAccount = response.body();
                    Log.d("### " + ChatFindApplication.TAG, "Fetch profile: success");
                    sendEmailTo = userAccount.getEmail();
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                Log.d("### " + ChatFindApplication.TAG, "Fetch profile: error");
            }
        });
    }

    /**
     * On a FreshFollowingEvent, delivered on the main thread, the current posts list is handed to
     * the adapter again so it redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FreshFollowingEvent event) {
        Log.d("### Event", "Success");
        if (postsDataList == null) {
            postsDataList = new ArrayList<>();
        }
        populateList(postsDataList);
    }

}
