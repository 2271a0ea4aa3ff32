/*
 * Shows a business workplace's profile screen: a list of the workplace's posts with stats in its
 * header, paged loading, a delayed search limited to this workplace's posts, and call, edit,
 * follow and endorse actions. It starts in one of two modes chosen by the FETCH_WORKPLACE_PROFILE
 * extra: with only an id, image and display name, or with a parcelled WorkplaceInformation. In
 * both modes fetchWorkPlaceDetails and getEmail run, and bindView then sets up the toolbar, the
 * ownership check, the stats, the first page and the scroll listener. Most state lives in public
 * fields that asynchronous network callbacks fill in, and the AccountProfileAdapter, built with
 * this activity, is refreshed after each change through notifyDataSetChanged. isSearching decides
 * whether reaching the list's end loads the next page of posts or the next batch of search
 * results, and populateList switches the adapter between postsDataList and postsSearchDataList.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.adapters.profile.AccountProfileAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostSearchApiEndpoint;
import com.elvatec.chatfind.api.models.supernova.SupernovaPost;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchBusinessPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.APIHelper;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.fragments.BusinessCallFragment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the action sheet listener so that the Unfollow confirmation opened by
 * toggleFollowAccount reports its button press to onOtherButtonClick.
 */
public class WorkPlaceProfileActivity extends AppCompatActivity implements ActionSheet.ActionSheetListener {

    public static final String BUNDLE_OPEN_CHAT = "BUNDLE_OPEN_CHAT";
    /**
     * Intent extra key: when true the intent carries only workplace_id, workplace_profile_img and
     * workplace_display_name, and the full details are built later by fetchWorkPlaceDetails; when
     * false or absent a WorkplaceInformation parcel under "workplaceDetails" is required.
     */
    public static final String FETCH_WORKPLACE_PROFILE = "FETCH_WORKPLACE_PROFILE";
    public static final String WORKPLACE_DETAILS = "WORPLACE_DETAILS";
    public static final String WORKPLACE_FOLLOWERS_LIST = "WORKPLACE_FOLLOWERS_LIST";
    public static final String WORKPLACE_EMPLOYEES = "WORKPLACE_EMPLOYEES";
    public static final String IS_WORKPLACE_FOLLOWERS = "WORKPLACE_FOLLOWERS";
    /**
     * SharedPreferences key whose value is a JSON list of Workplace; bindView compares each
     * entry's id with this workplace to decide isMyBiz.
     */
    public static final String SP_MY_BIZ = "SP_MY_BIZ";
    private final String TAG = getClass().getSimpleName();
    /**
     * Lets anonymous listeners and callbacks pass the activity itself, where a bare this would
     * name the inner object.
     */
    private final WorkPlaceProfileActivity _this = this;
    /**
     * Filled from mWorkplaceInfo by updateMenu or from the business search result in
     * fetchWorkPlaceDetails, and put into the tel: URI for dialing or calling.
     */
    public String mWorkPlacePhoneNumber;
    /**
     * In parcel mode this comes from the intent; in fetch mode it stays null until
     * fetchWorkPlaceDetails builds it, and it is replaced each time that search returns.
     */
    public WorkplaceInformation mWorkplaceInfo;
    public String mWorkplaceProfileImg;
    public String mWorkplaceName;
    public String mWorkplaceDisplayName;
    /**
     * Set only in fetch mode; the other mode reads the id from mWorkplaceInfo instead, which is
     * why many lines pick between the two with fetchWorkplaceProfile.
     */
    public String mWorkplaceId;
    /**
     * Human-readable distance text, taken from the parcel in bindView or formatted from the search
     * result in fetchWorkPlaceDetails.
     */
    public String mWorkplaceDistance;
    /**
     * Read with "" as the default, so an empty string, not null, marks a user who is not logged
     * in.
     */
    public String mLoggedInUserId;
    public Toolbar mToolbar;
    public int numberOfEndorsements = 0;
    public int numberOfFollowers = 0;
    public Endorse[] mEndorsersList;
    public List<Follow> mFollowers;
    /**
     * Starts from the "isMyBiz" extra and is set to true by bindView when the stored business list
     * holds this workplace; nothing in this class sets it back to false.
     */
    public boolean isMyBiz = false;
    /**
     * Set true when getStats finds the logged-in user among the endorsers or an endorse call
     * succeeds, and false after a successful unendorse.
     */
    public boolean isEndorsed = false;
    /**
     * Built as street line or reverse-geocoded address line, then a space and the country or the
     * geocoded locality, e.g. "12 High St" plus " " plus the country name.
     */
    public String fullAddress;
    /**
     * Holds the email of the first associated person returned by getEmail; stays null if the
     * account has none or the call fails.
     */
    public String sendEmailTo;
    /**
     * The followed-account fields describe this business and are copied from mWorkplaceInfo;
     * followAccount and unfollowAccount send them unchanged in the Follow payload.
     */
    public String followingaccountid;
    public String[] followingaccounttags;
    public String followingaccounttype;
    public String followingavatar;
    public String followingname;
    /**
     * Local follow state: loaded from the server in isFollowingAccount and then flipped as soon as
     * a follow or unfollow request is sent, without waiting for its result.
     */
    public boolean followingAccount = false;
    /**
     * The user fields come from the first row of the local profile content provider in
     * isFollowingAccount and stay null until it has run with a non-empty cursor.
     */
    public String userAccountID;
    public String userAccountName;
    public String userAccountImage;
    public String[] userAccountTags;
    public boolean fetchWorkplaceProfile = false;
    public LinearLayout mTopSearch;
    public ImageView mTopSearchBack;
    public EditText mTopSearchText;
    /**
     * The last query whose search response matched; onLoadMore repeats it to fetch more results
     * while searching.
     */
    public String mQuerySearch;
    public boolean mSearchEnabled;
    public boolean gridMode = true;
    /**
     * Switches onLoadMore between paging the workplace's posts and continuing the current search.
     */
    public boolean isSearching = false;
    /**
     * Set while a page of posts is being requested and cleared when it arrives or fails, followed
     * by an adapter refresh.
     */
    public boolean isLoading = false;
    public Workplace myBiz;
    MenuItem editBiz;
    /**
     * Reused scratch field: every post built in a search or page load gets a fresh PostsHeaderItem
     * stored here before it is attached to the post.
     */
    private PostsHeaderItem header;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Request code matched in onRequestPermissionsResult to place a direct call.
     */
    private final int CODE_PERMISSION_CALL_PHONE = 13431;
    private AccountProfileAdapter mProfileAdapter;
    private RecyclerView mContent;
    private AccountsService mAccountService;
    private PostsService mPostsService;
    /**
     * Holds every page of the workplace's posts loaded so far; pages are appended, and bindView
     * and the delete-post receiver replace it with an empty list before reloading page 0.
     */
    private List<Post> postsDataList;
    /**
     * Query map for the posts endpoint, reused across requests and cleared before the new page and
     * size are put in.
     */
    private HashMap<String, String> pages;
    /**
     * Paging info from the last successful page; while it is null, onLoadMore in post mode
     * requests nothing.
     */
    private APIHelper.PaginationData pagination;
    /*
     * PAGINATION
     */
    private EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Page size for each posts request, 30 posts.
     */
    private int PER_PAGE = 30;

    /**
     * Kept from onPrepareOptionsMenu so network callbacks can show the call item once a phone
     * number is known.
     */
    private MenuItem callBiz;

    /**
     * Registered in bindView and unregistered in onDestroy.
     */
    private BroadcastReceiver mDeletePostReceiver;

    //Search
    private Timer mTimer;
    private SupernovaService mSupernovaService;
    /**
     * Search cursor from the last search response; the timer task resets it to null so a new query
     * starts from its first batch, and postsSearch sends it when present to get the following
     * batch.
     */
    private String mScrollidSearch;
    /**
     * Accumulates search results across batches; it is cleared when a new query fires.
     */
    private List<Post> postsSearchDataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_place_profile);

        // The services are created before initView and before any request, since onCreate's fetch
        // calls and bindView use them straight away.
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        mPostsService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);

        // initView must run before the extras are read because the details callback and bindView
        // use mProfileAdapter and the views it looks up.
        initView();

        // Without extras nothing is fetched and bindView never runs, so the toolbar, list layout
        // manager and posts stay unset.
        if (null != getIntent().getExtras()) {

            Bundle bundle = getIntent().getExtras();
            // getBoolean returns false when the key is missing, so an intent without the flag is
            // treated as parcel mode.
            fetchWorkplaceProfile = bundle.getBoolean(FETCH_WORKPLACE_PROFILE);
            isMyBiz = bundle.getBoolean("isMyBiz");
            if (fetchWorkplaceProfile) {
                mWorkplaceId = bundle.getString("workplace_id");
                mWorkplaceProfileImg = bundle.getString("workplace_profile_img");
                mWorkplaceDisplayName = bundle.getString("workplace_display_name");

                // Both requests are asynchronous; their callbacks fill mWorkplaceInfo, the title,
                // the menu and sendEmailTo later.
                fetchWorkPlaceDetails(mWorkplaceId);
                getEmail(mWorkplaceId);
            } else {
                // Parcel mode needs this extra: the following line reads tags from it directly.
                mWorkplaceInfo = bundle.getParcelable("workplaceDetails");
                followingaccounttags = mWorkplaceInfo.getWorkplace_tags();
                followingavatar = mWorkplaceInfo.getProfileImage();
                followingname = mWorkplaceInfo.getWorkplace_name();
                followingaccountid = mWorkplaceInfo.getWorkplace_id();
                followingaccounttype = AccountType.BUSINESS.name();

                // In parcel mode the follow state is checked at once; in fetch mode
                // fetchWorkPlaceDetails calls isFollowingAccount after it has set
                // followingaccountid.
                isFollowingAccount();
                // The details search also runs in parcel mode; its result replaces the parcelled
                // mWorkplaceInfo with fresh values.
                fetchWorkPlaceDetails(mWorkplaceInfo.getWorkplace_id());
                getEmail(mWorkplaceInfo.getWorkplace_id());
            }
            // onCreate already runs on the UI thread, so runOnUiThread executes bindView at once
            // rather than queuing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindView();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProfileAdapter != null) {
            // Redraws the list on return to the screen so flags such as isEndorsed or isLoading
            // changed meanwhile are shown.
            mProfileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_workplace_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu items are stored so that updateMenu and the details callback can change their
        // visibility after the menu is built.
        super.onPrepareOptionsMenu(menu);
        callBiz = menu.findItem(R.id.action_call);
        editBiz = menu.findItem(R.id.edit_business);

        updateMenu();


        return true;
    }

    private void updateMenu() {
        // updateMenu only ever shows the call item and copies the number into
        // mWorkPlacePhoneNumber; an item already shown stays visible.
        if (callBiz != null) {
            if (mWorkplaceInfo != null && !TextUtils.isEmpty(mWorkplaceInfo.getWorkplace_number())) {
                mWorkPlacePhoneNumber = mWorkplaceInfo.getWorkplace_number();
                callBiz.setVisible(true);
            }

        }
        if (editBiz != null) {
            boolean isBusinessOwner = false;
            if (mWorkplaceInfo != null) {
                // Without mWorkplaceInfo, as in fetch mode before details arrive, isBusinessOwner
                // stays false and the edit item is hidden.
                isBusinessOwner = Utils.canEditBusiness(mWorkplaceInfo.getWorkplace_id(), mWorkplaceInfo.getCategory());
            }

            // Edit is offered only when both the stored business list (isMyBiz) and
            // Utils.canEditBusiness agree.
            if (editBiz != null && isMyBiz && isBusinessOwner) {
                editBiz.setVisible(true);
            } else {
                editBiz.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_call:

                // With a known number the dialer is opened; if starting it throws, for example
                // when no app handles the intent, the BusinessCallFragment dialog is shown
                // instead. Without a number the dialog is shown directly.
                if (mWorkPlacePhoneNumber != null) {

                    try {
                        checkCallPermissionsGranted();
                    } catch (Exception e) {
                        Utils.hideKeyboard(getCurrentFocus());

                        // Any dialog still tagged "dialog" is removed in the same transaction so
                        // only one is shown, and adding it to the back stack lets Back dismiss it.
                        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        DialogFragment dialog = new BusinessCallFragment();
                        dialog.show(ft, "dialog");

                    }


                } else {

                    Utils.hideKeyboard(getCurrentFocus());

                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    DialogFragment dialog = new BusinessCallFragment();
                    dialog.show(ft, "dialog");
                }

                return true;

            case R.id.edit_business:
                if (mProfileAdapter != null) {
                    // Editing is handled by the adapter; before initView has run there is nothing
                    // to open.
                    mProfileAdapter.openEditBizScreen();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after the default back handling so it applies to the closing
        // transition.
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The action sheet has a single other button, Unfollow, so any index leads to unfollowing;
        // the flag is cleared without waiting for the server.
        unfollowAccount();
        followingAccount = false;


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_CALL_PHONE:
                // Only a granted first result places the call, using ACTION_CALL with the stored
                // number; a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // we have permissions.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mWorkPlacePhoneNumber));
                    startActivity(intent);

                }
                break;
            case 4001:
                // For request 4001 only a toast is shown; the empty catch blocks drop any failure
                // to display it.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Toast.makeText(this, "Now you can share photos", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }


                } else {
                    try {
                        Toast.makeText(this, "You can't share photos.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops LocalBroadcastManager delivering delete-post broadcasts to a
        // destroyed activity; the field is nulled so a repeat call skips it.
        if (mDeletePostReceiver != null) {
            LocalBroadcastManager.getInstance(_this).unregisterReceiver(mDeletePostReceiver);
            mDeletePostReceiver = null;
        }
        super.onDestroy();

    }

    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mContent = (RecyclerView) findViewById(R.id.content);

        // The adapter receives the activity itself as well as the application context, which is
        // how it can call back into this class.
        mProfileAdapter = new AccountProfileAdapter(this, getApplicationContext());

        mContent.setItemAnimator(new DefaultItemAnimator());
        mContent.setAdapter(mProfileAdapter);

        //Search Bar
        mTopSearch = (LinearLayout) findViewById(R.id.top_search);
        mTopSearchBack = (ImageView) findViewById(R.id.top_search_back);
        mTopSearchText = (EditText) findViewById(R.id.top_search_text);

        mTopSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the timer keeps a delayed search from firing and replacing the list
                // after the user has left search.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // isSearching is cleared before the list is restored so that later scrolling pages
                // posts again instead of continuing the search.
                isSearching = false;
                mProfileAdapter.notifyDataSetChanged();

                mTopSearchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTopSearchText.getWindowToken(), 0);

                mTopSearch.setVisibility(View.GONE);

                // Search disabled, show all posts
                populateList(postsDataList);

                mToolbar.setVisibility(View.VISIBLE);
                mSearchEnabled = false;
                mProfileAdapter.disableSearch();

            }
        });

        mTopSearchText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit cancels the pending search timer. Together with the 500 ms delay below, a
            // search starts only after typing pauses.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                if (mTimer != null) {
                    mTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Strip newline characters
                int len = editable.length();

                // Walks from the end so that deleting a character never shifts the indexes still
                // to be checked; for "ab\n" with length 3, i = 3 checks index 2, finds the newline
                // and removes it.
                for (int i = len; i > 0; i--) {
                    if (editable.subSequence(i - 1, i).toString().equals("\n")) {

                        editable.replace(i - 1, i, "");
                    }
                }

                final String query;
                query = editable.toString();
                // Queries shorter than 3 characters start no search and leave the current list
                // shown; "caf" is the shortest text that schedules one.
                if (query.length() >= 3) {

                    // A new Timer is made for each scheduled search, since a cancelled Timer
                    // cannot be reused; onTextChanged cancels the previous one.
                    mTimer = new Timer();


                    // The task runs on the Timer's own thread after 500 ms, so the adapter work is
                    // posted back to the UI thread.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mScrollidSearch = null;


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.d("### Search", query);


                                    isSearching = true;
                                    if (postsSearchDataList == null) {
                                        postsSearchDataList = new ArrayList<>();
                                    }
                                    // The old results are cleared and the empty list is shown at
                                    // once, so the screen does not show the previous query's posts
                                    // while the request runs.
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

    private void postsSearch(final String query) {

        // Builds a posts-only search restricted to this workplace's account; with a stored scroll
        // id the request asks for the batch after the previous one, otherwise the first batch.
        SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
        searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
        searchPayload.setSearchterm(query);

        if (mScrollidSearch != null) {
            searchPayload.setScrollid(mScrollidSearch);
        }

        searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});


        // The account filter uses mWorkplaceId in fetch mode and mWorkplaceInfo's id otherwise,
        // matching how the other requests pick the workplace id.
        searchPayload.setAccountidfilter(new String[]{fetchWorkplaceProfile ? mWorkplaceId : mWorkplaceInfo.getWorkplace_id()});

        if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {

            // The user id is added only for a logged-in user.
            searchPayload.setUserid(mLoggedInUserId);
        }

        mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {

                if (response.body() != null) {
                    SupernovaSearchResult supernovaSearchResult = response.body();
                    if (supernovaSearchResult != null) {

                        if (supernovaSearchResult.getRawdatalist() != null && supernovaSearchResult.getSearchquerypayload() != null) {
                            if (supernovaSearchResult.getSearchquerypayload().getSearchterm() != null) {

                                // Results are used only when the server echoes the same search
                                // term this call sent; any other response is ignored without
                                // touching the list.
                                if (query.equals(supernovaSearchResult.getSearchquerypayload().getSearchterm())) {
                                    //Search Term same as query
                                    mQuerySearch = query;
                                    // A response without a scroll id keeps the previous cursor, so
                                    // the next load-more call repeats that position.
                                    if (supernovaSearchResult.getScrollid() != null) {
                                        mScrollidSearch = supernovaSearchResult.getScrollid();
                                    }

                                    if (postsSearchDataList == null) {
                                        postsSearchDataList = new ArrayList<>();
                                    }

                                    for (SupernovaRawData rawData : supernovaSearchResult.getRawdatalist()) {
                                        if (rawData.getPost() != null) {
                                            // Each raw post is turned back into a Post by running
                                            // Gson over getPost().toString(), so this relies on
                                            // that string being JSON that maps onto Post.
                                            String json = rawData.getPost().toString();
                                            Gson gson = new Gson();
                                            Post post = gson.fromJson(json, Post.class);
                                            Log.d("### Post", "ok");

                                            LatLng[] locations = post.getLocations();
                                            // The nearest location wins: shortDistance starts at
                                            // 999999999 and each location with both coordinates
                                            // can lower it, so distances 1200 and 300 leave 300. A
                                            // post with no usable location keeps the starting
                                            // value, which is then formatted.
                                            float distance = 0, shortDistance = 999999999;
                                            for (int j = 0; locations != null && j < locations.length; j++) {
                                                LatLng loc = locations[j];
                                                if (loc.getLongitude() != null && loc.getLatitude() != null) {
                                                    distance = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(),
                                                            ChatFindApplication.getLastlongitude(), loc.getLatitude(), loc.getLongitude());

                                                    if (shortDistance > distance) {
                                                        shortDistance = distance;
                                                    }
                                                }
                                            }
                                            post.setEntityDistance(Utils.formatDistance(shortDistance));
                                            header = new PostsHeaderItem(post.getAssociateAccountId(),
                                                    post.getAssociateAccountAvatar(), post.getAssociateAccountName(),
                                                    post.getAssociateAccountType());

                                            post.setHeader(header);

                                            postsSearchDataList.add(post);


                                        }
                                    }
                                    // New results are appended to postsSearchDataList, so each
                                    // load-more batch adds to the list rather than replacing it.
                                    populateList(postsSearchDataList);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                // A failed search only logs; the list keeps whatever was shown.
                Log.d("### Error", "Search Posts");

                t.printStackTrace();

            }
        });


    }

    private void bindView() {
        // The toolbar becomes the action bar here, before setActionBarTitle, which calls
        // getSupportActionBar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up button closes the screen with the same slide animation as Back.
                _this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        mWorkplaceName = setActionBarTitle();

        // Defaults to an empty string when the display name is not known yet.
        if (null == mWorkplaceName) {
            mWorkplaceName = "";
        }


        // Taken once and captured by the stats lambda and the delete-post receiver, which
        // therefore keep using this id.
        String workpalce_id = fetchWorkplaceProfile ? mWorkplaceId : mWorkplaceInfo.getWorkplace_id();

        String mMyBizJson = UserPreferences.getInstance().readFromPreferences(SP_MY_BIZ, (String) null);

        if (mMyBizJson != null) {
            Type mBiztype = new TypeToken<List<Workplace>>() {
            }.getType();

            List<Workplace> mBizList = new Gson().fromJson(mMyBizJson, mBiztype);
            // Every stored business is checked, and updateMenu runs on each match so the edit item
            // can appear as soon as ownership is known.
            for (Workplace biz : mBizList) {

                if (biz.get_id().equals(workpalce_id)) {
                    isMyBiz = true;
                    myBiz = biz;
                    updateMenu();
                }
            }
        }

        // The stats are shown in the list's header, so they are asked for once the list is laid out.
        mContent.post(() -> getStats(workpalce_id));
        // A fresh empty list is shown before the first page is requested so the screen starts
        // empty with its header.
        postsDataList = new ArrayList<>();
        populateList(postsDataList);

        // Paging starts at page 0; onLoadMore requests the following pages.
        queryPostsApi(workpalce_id, 0, PER_PAGE);

        // Parcel mode fills the address and distance from the parcel here; in fetch mode
        // fetchWorkPlaceDetails builds them from the search result instead.
        if (!fetchWorkplaceProfile) {

            fullAddress = "";

            Geocoder geocoder = null;

            if (mWorkplaceInfo.getWorkplace_address() != null) {
                fullAddress = mWorkplaceInfo.getWorkplace_address();
            } else {


                // The Geocoder is created only when the parcel has no street address;
                // getFromLocation runs synchronously and asks for a single result.
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                try {
                    List<android.location.Address> addresses = geocoder.getFromLocation(mWorkplaceInfo.getWorkplace_lat(), mWorkplaceInfo.getWorkplace_lng(), 1);

                    if (addresses != null && addresses.size() > 0) {
                        String add = addresses.get(0).getAddressLine(0);
                        if (add != null) {
                            fullAddress = add;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // With a country in the parcel it is appended; otherwise the locality from reverse
            // geocoding is appended, reusing the Geocoder if one was already made.
            if (mWorkplaceInfo.getWorkplace_country() != null) {
                fullAddress = fullAddress + " " + mWorkplaceInfo.getWorkplace_country();
            } else {

                if (geocoder == null) {
                    geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                }

                try {

                    List<android.location.Address> addresses = geocoder.getFromLocation(mWorkplaceInfo.getWorkplace_lat(), mWorkplaceInfo.getWorkplace_lng(), 1);

                    if (addresses != null && addresses.size() > 0) {
                        String add = addresses.get(0).getLocality();
                        if (add != null) {
                            fullAddress = fullAddress + " " + add;
                        }
                    }
                } catch (Exception e) {

                }


            }


            mWorkplaceDistance = mWorkplaceInfo.getWorkplace_direction();

            mProfileAdapter.notifyDataSetChanged();
        }



        // The layout manager is set in bindView, so before bindView runs the RecyclerView has an
        // adapter but no layout manager.
        linearLayoutManager = new LinearLayoutManager(this) {

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        // listen to recycler view pagination
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                // Not searching: the next page of posts is asked for, using mWorkplaceId when it
                // is set and mWorkplaceInfo's id otherwise.
                if(!isSearching) {

                    String account_id;

                    if (!TextUtils.isEmpty(mWorkplaceId)) {
                        account_id = mWorkplaceId;

                    } else {
                        account_id = mWorkplaceInfo.getWorkplace_id();
                    }

                    Log.d("### onLoadMore", account_id);

                    if (pagination != null) {

                        Log.d("### Page", pagination.page + " of " + pagination.total);

                        // The next page is requested while the current page differs from the total
                        // and the total is non-zero; with page 2 of 5 it asks for page 3.
                        // Otherwise the listener's count is reset.
                        if (pagination.page != pagination.total && pagination.total != 0) {
                            // paginate the posts
                            queryPostsApi(account_id, pagination.page + 1, PER_PAGE);
                        } else {
                            mScrollListener.resetPreviousTotal(0);
                        }
                    }
                }else{
                    // Searching: the last matched query is sent again and postsSearch adds the
                    // stored scroll id to continue after the previous batch.
                    if(mQuerySearch != null && !mQuerySearch.isEmpty()){
                        postsSearch(mQuerySearch);
                    }
                }
            }
        };
        mContent.setLayoutManager(linearLayoutManager);
        mContent.addOnScrollListener(mScrollListener);
        mProfileAdapter.notifyDataSetChanged();

        // A post deleted elsewhere clears search and reloads page 0. The reload uses this
        // workplace's id as the account id. The receiver is registered on every bindView call.
        LocalBroadcastManager.getInstance(_this).registerReceiver(mDeletePostReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the back button, this handler replaces postsDataList with a fresh list,
                // so earlier pages are dropped before page 0 is loaded again.
                mTopSearchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTopSearchText.getWindowToken(), 0);

                mTopSearch.setVisibility(View.GONE);

                isSearching = false;

                postsDataList = new ArrayList<>();
                populateList(postsDataList);

                mToolbar.setVisibility(View.VISIBLE);
                mSearchEnabled = false;
                mProfileAdapter.disableSearch();
                queryPostsApi(workpalce_id, 0, PER_PAGE);
            }
        }, new IntentFilter("BROADCAST_ACTION_DELETE_POST"));
    }

    /**
     * When already following, a confirmation sheet is shown and unfollowing happens in
     * onOtherButtonClick; otherwise the follow request is sent and the flag set true at once.
     */
    private void toggleFollowAccount() {
        if (followingAccount) {
            //unfollow account
            setTheme(R.style.ActionSheetStyleiOS7);

            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles("Unfollow")
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();

        } else {
            // follow account
            followAccount();
            followingAccount = true;
        }


    }

    /**
     * Reads the logged-in user's profile from the first row of the local content provider, then
     * asks the server whether that user follows this business. With a null or empty cursor nothing
     * is read and followingAccount keeps its value.
     */
    private void isFollowingAccount() {
        ContentResolver cr = ChatFindApplication.getContext().getContentResolver();
        Uri uri = ChatFindContentProvider.MYPROFILE_CONTENT_URI;

        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userAccountID = cursor.getString(cursor.getColumnIndexOrThrow
                    ("myprofile_contact_id"));

            String firstname = cursor.getString(cursor.getColumnIndexOrThrow
                    ("myprofile_first_name"));
            String lastname = cursor.getString(cursor.getColumnIndexOrThrow
                    ("myprofile_last_name"));

            // Joined with a space; a null first or last name is concatenated as the text "null".
            userAccountName = firstname + " " + lastname;

            userAccountImage = cursor.getString(cursor.getColumnIndexOrThrow
                    ("myprofile_profile_img"));

            String tagsJsonString = cursor.getString(cursor.getColumnIndexOrThrow
                    ("myprofile_tags"));

            String[] accountTags = null;

            // Tags are stored as a bracketed list string: the brackets are stripped and the rest
            // split on commas, so "[a,b]" gives "a" and "b". Any quotes inside stay part of each
            // tag. Null, "null" and "[]" give an empty array.
            if (tagsJsonString != null && !tagsJsonString.equals("null") && !tagsJsonString.equals("[]")) {
                tagsJsonString = tagsJsonString.substring(1, tagsJsonString.length() - 1);
                accountTags = tagsJsonString.split(","); //result = tags array
            } else {
                accountTags = new String[0];
            }

            userAccountTags = accountTags;

            Call<Boolean> call = mAccountService.isFollowingAccount(userAccountID, followingaccountid);
            call.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {

                    if (response.isSuccessful()) {
                        // Only a successful response changes the flag; an error response or a
                        // failure leaves the current value.
                        followingAccount = response.body();
                    }
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {

                }
            });
            cursor.close();
        }
    }

    private void followAccount() {
        // The payload pairs the followed business fields with the user's own profile fields, which
        // are null if isFollowingAccount found no profile row.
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

        // The response is not acted on; the caller has already updated followingAccount.
        Call<Void> call = mAccountService.follow(follow);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // user successfully follow the account
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

    }

    private void unfollowAccount() {
        // Carries the same fields as followAccount's payload and is sent to the unfollow endpoint.
        Follow unfollow = new Follow();
        unfollow.setFollowedaccounttags(followingaccounttags);
        unfollow.setFollowedaccountavatar(followingavatar);
        unfollow.setFollowedaccountname(followingname);
        unfollow.setFollowedaccountid(followingaccountid);
        unfollow.setFollowedaccounttype(followingaccounttype);
        unfollow.setUserid(userAccountID);
        unfollow.setUseraccountavatar(userAccountImage);
        unfollow.setUseraccounttype(AccountType.PERSONAL);
        unfollow.setUseraccountname(userAccountName);
        unfollow.setUseraccounttags(userAccountTags);


        Call<Void> call = mAccountService.unfollow(unfollow);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // user successfully unfollow the account
                } else {
                    AWSApiError error = AWSApiErrorUtils.parseError(response);
                    if (error != null && error.getErrors() != null) {
                        for (String errorStr : error.getErrors()) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

    }


    private String setActionBarTitle() {
        // The title is the display name in fetch mode and the parcelled name otherwise; a null
        // name leaves the current title and is returned as null.
        String mWorkplaceDisplayNameFromListView = fetchWorkplaceProfile ? mWorkplaceDisplayName : mWorkplaceInfo.getWorkplace_name();
        if (null != mWorkplaceDisplayNameFromListView) {
            getSupportActionBar().setTitle(mWorkplaceDisplayNameFromListView);
        }
        return mWorkplaceDisplayNameFromListView;
    }

    /**
     * A null or empty mLoggedInUserId prompts for login.
     */
    public void endorseWorksplace() {

        // An empty id means no logged-in user, so a login prompt is shown instead of sending the
        // request.
        if (TextUtils.isEmpty(mLoggedInUserId)) {

            Utils.alert(_this, "Login", "You must login to endorse a post", "Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.openLoginScreen(_this);
                }
            }).show();
        } else {

            // The workplace id is the first argument, the workplace name the second and the
            // workplace avatar later, each taken from the fetch-mode fields or from
            // mWorkplaceInfo.
            String postId = fetchWorkplaceProfile ? mWorkplaceId : mWorkplaceInfo.getWorkplace_id();
            String numberofComments = fetchWorkplaceProfile ? mWorkplaceDisplayName : mWorkplaceInfo.getWorkplace_name();
            String avatar = fetchWorkplaceProfile ? mWorkplaceProfileImg : mWorkplaceInfo.getProfileImage();

            // Tags always come from mWorkplaceInfo, even in fetch mode, so there they are null
            // until fetchWorkPlaceDetails has completed.
            String[] accountTags = mWorkplaceInfo != null ? mWorkplaceInfo.getWorkplace_tags() : null;


            // The business side comes first, then the user's avatar, name and tags from the local
            // profile, and finally the logged-in user id.
            Endorse endorse = new Endorse(postId, numberofComments, accountTags, AccountType.BUSINESS.name(), avatar, userAccountImage,
                    userAccountName, userAccountTags, AccountType.PERSONAL.name(), mLoggedInUserId);

            Call<Void> call = mAccountService.endorse(endorse);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // user successfully endorsed the account
                        isEndorsed = true;

                    } 
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        }

    }

    /**
     * Sends the same payload as endorseWorksplace to the unendorse endpoint, without the login
     * check, and clears isEndorsed on success.
     */
    public void unEndorseWorkplace(){
        String postId = fetchWorkplaceProfile ? mWorkplaceId : mWorkplaceInfo.getWorkplace_id();
        String numberofComments = fetchWorkplaceProfile ? mWorkplaceDisplayName : mWorkplaceInfo.getWorkplace_name();
        String avatar = fetchWorkplaceProfile ? mWorkplaceProfileImg : mWorkplaceInfo.getProfileImage();

        String[] accountTags = mWorkplaceInfo != null ? mWorkplaceInfo.getWorkplace_tags() : null;


        Endorse unendorse = new Endorse(postId, numberofComments, accountTags, AccountType.BUSINESS.name(), avatar, userAccountImage,
                userAccountName, userAccountTags, AccountType.PERSONAL.name(), mLoggedInUserId);

        Call<Void> call = mAccountService.unEndorse(unendorse);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // user successfully removed the endorsement
                    isEndorsed = false;

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

    }

    private void checkCallPermissionsGranted() {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission; startActivity throws when no app can handle it, which onOptionsItemSelected
        // catches.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mWorkPlacePhoneNumber));
        startActivity(intent);
    }

    private void getStats(String account_id) {
        Log.v(TAG, "#STATS getStats(" + account_id + ")");

        // Stats come from the business stats endpoint for this account; a failed call leaves the
        // counts and adapter as they were.
        Call<Stat> call = mAccountService.getbusinessaccountstats(account_id);
        call.enqueue(new Callback<Stat>() {
            @Override
            public void onResponse(Call<Stat> call, Response<Stat> response) {
                Log.v(TAG, "#STATS getbusinessaccountstats Response success=" + response.isSuccessful());
                if (response.isSuccessful()) {
                    Stat stats = response.body();
                    // An empty body returns before the adapter is updated.
                    if (stats == null) {
                        return;
                    }
                    // Followers and endorsements each have their own try, so an error reading one
                    // still lets the other be read; a failure resets only that count to 0.
                    try {
                        mFollowers = stats.getFollowers();
                        numberOfFollowers = (int) stats.getFollowerscount();
                    } catch (Exception ex) {
                        numberOfFollowers = 0;
                    }

                    try {
                        numberOfEndorsements = (int) stats.getEndorsersCount();
                        mEndorsersList = stats.getEndorsers();

                        // isEndorsed is only ever set true here, when any endorser's user id
                        // equals the logged-in id; a null endorser list throws into the catch and
                        // the count becomes 0.
                        for (Endorse endorse : mEndorsersList) {
                            if (mLoggedInUserId != null && endorse.getUserid().equals(mLoggedInUserId)) {
                                isEndorsed = true;
                            }
                        }
                    } catch (Exception ex) {
                        numberOfEndorsements = 0;
                    }

                    // The adapter receives the whole stats object and the user id, then redraws.
                    mProfileAdapter.updateStats(stats, mLoggedInUserId);
                    mProfileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Stat> call, Throwable t) {

            }
        });
    }

    /**
     * Loads one page of this account's posts and appends them to postsDataList. isLoading drives
     * the adapter's progress row and is cleared on both success and failure. A failure while
     * reading a successful response also clears it.
     */
    private void queryPostsApi(String account_id, int page, int size) {

        // The progress flag is raised and shown before the request so the list displays loading
        // straight away.
        if (mProfileAdapter != null) {
            isLoading = true;
            mProfileAdapter.notifyDataSetChanged();
        }

        // The map holds exactly the requested page and size, e.g. page "1" and size "30" for the
        // second page.
        if (pages == null) {
            pages = new HashMap<>();
            pages.put("page", String.valueOf(page));
            pages.put("size", String.valueOf(size));
        } else {

            pages.clear();
            pages.put("page", String.valueOf(page));
            pages.put("size", String.valueOf(size));
        }

        // A logged-in user gets the variant of the endpoint that also receives their id; otherwise
        // only the account id and paging map are sent.
        Call<PostSearchApiEndpoint> call = mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId) ? mPostsService.getPostsByAccountNew(account_id, mLoggedInUserId, pages) : mPostsService.getPostsByAccountNew(account_id, pages);
        call.enqueue(new Callback<PostSearchApiEndpoint>() {@Override
        public void onResponse(Call<PostSearchApiEndpoint> call, Response<PostSearchApiEndpoint> response) {
            if (response.isSuccessful()) {
                try {
                    PostSearchApiEndpoint endpoint = response.body();
                    // The paging data comes from the response's current page number, total pages
                    // and total elements, and onLoadMore compares the first two.
                    pagination = APIHelper.getPaginationData(endpoint.getNumber(), endpoint.getTotalPages(), endpoint.getTotalElements());
                    if (postsDataList == null) {
                        postsDataList = new ArrayList<>();
                    }
                    // Each post gets its nearest-location distance from the last known position,
                    // starting from 999999999 and lowered by each location, before its header is
                    // attached and it is appended.
                    for (Post post : endpoint.getContent()) {
                        double currentLat = ChatFindApplication.getLastlatitude();
                        double currentLon = ChatFindApplication.getLastlongitude();
                        LatLng[] locations = post.getLocations();
                        float distance = 0, shortDistance = 999999999;
                        for (int j = 0; locations != null && j < locations.length; j++) {
                            distance = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(),
                                    ChatFindApplication.getLastlongitude(), locations[j].getLatitude(), locations[j].getLongitude());
                            if (shortDistance > distance) {
                                shortDistance = distance;
                            }
                        }
                        post.setEntityDistance(Utils.formatDistance(shortDistance));
                        if (currentLat != -1 && currentLon == -1) {
                            for (int j = 0; locations != null && j < locations.length; j++) {
                                distance = Utils.calculateDistanceMetresOrMiles(currentLat, currentLon, locations[j].getLatitude(), locations[j].getLongitude());
                                if (shortDistance > distance) {
                                    shortDistance = distance;
                                }
                            }
                            post.setEntityDistance(Utils.formatDistance(shortDistance));
                        }
                        header = new PostsHeaderItem(post.getAssociateAccountId(),
                                post.getAssociateAccountAvatar(), post.getAssociateAccountName(),
                                post.getAssociateAccountType());
                        post.setHeader(header);
                        postsDataList.add(post);
                    }

                    // The flag is cleared before populateList so the refresh that shows the new
                    // posts also hides the progress row.
                    isLoading = false;
                    populateList(postsDataList);
                } catch (Exception ex) {
                    // Any exception while reading the body, such as a null body, still clears the
                    // flag and redraws the posts already loaded.
                    ex.printStackTrace();
                    isLoading = false;
                    if (postsDataList != null) {
                        populateList(postsDataList);
                    }
                }
            }
        }

            @Override
            public void onFailure(Call<PostSearchApiEndpoint> call, Throwable t) {

                t.printStackTrace();

                // A failed request only clears the flag and redraws; pagination and postsDataList
                // stay unchanged.
                if (mProfileAdapter != null) {
                        isLoading = false;
                        mProfileAdapter.notifyDataSetChanged();
                    }

            }
        });
    }

    private void populateList(List<Post> postList) {
        // Hands the given list to the adapter and redraws; posts and search results share this one
        // path, which is how the shown list switches between them.
        mProfileAdapter.setPostsDataList(postList);
        mProfileAdapter.notifyDataSetChanged();
    }

    private void fetchWorkPlaceDetails(String id) {


        // Searches for the business by id, sending the last known location and an ascending
        // location sort so each result carries its distance from the user.
        SupernovaSearchBusinessPayload payload = new SupernovaSearchBusinessPayload();
        payload.setBusinessid(id);
        SupernovaPost.Location location = new SupernovaPost.Location();
        location.setLat(ChatFindApplication.getLastlatitude());
        location.setLon(ChatFindApplication.getLastlongitude());
        payload.setLocation(location);
        payload.setSortbylocationsortorder("ASC");

        mSupernovaService.searchBusiness(payload).enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                Log.d("### Success", "");

                if (response.body() != null) {
                    SupernovaSearchResult supernovaSearchResult = response.body();
                    if (supernovaSearchResult.getRawdatalist() != null) {
                        for (SupernovaRawData temp : supernovaSearchResult.getRawdatalist()) {
                            // Each business entry in the results rebuilds all workplace fields, so
                            // with several entries the last one wins.
                            if (temp.getBusiness() != null) {
                                SupernovaRawData.Business business = temp.getBusiness();
                                WorkplaceInformation info = null;

                                double distance = business.getDistance();

                                // Distances of 1 or more are shown with up to two decimals and "km
                                // away", smaller ones in whole metres: 1.5 gives "1.5km away" and
                                // 0.25 gives "250m away".
                                String distanceStr = distance >= 1 ? new DecimalFormat("#.##").format(distance) + "km away" : (int) (distance * 1000) + "m away";
                                mWorkplaceDistance = distanceStr;
                                // The address is built the same way as in bindView: street or
                                // geocoded address line, then country or geocoded locality.
                                fullAddress = "";

                                Geocoder geocoder = null;
                                if (business.getStreet1() != null) {
                                    fullAddress = business.getStreet1();
                                } else {
                                    geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                                    try {
                                        List<Address> addresses = geocoder.getFromLocation(business.getLatitude(), business.getLongitude(), 1);
                                        if (addresses != null && addresses.size() > 0) {
                                            String add = addresses.get(0).getAddressLine(0);
                                            if (add != null) {
                                                fullAddress = add;
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (business.getCountry() != null) {
                                    fullAddress = fullAddress + " " + business.getCountry();
                                } else {

                                    if(geocoder == null){
                                        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                                    }
                                    try {

                                        List<Address> addresses = geocoder.getFromLocation(business.getLatitude(), business.getLongitude(), 1);
                                        if (addresses != null && addresses.size() > 0) {
                                            String add = addresses.get(0).getLocality();
                                            if (add != null) {
                                                fullAddress = fullAddress + " " + add;
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                }

                                // The display name is updated before setActionBarTitle so fetch
                                // mode shows the business name once it is known.
                                mWorkplaceProfileImg = business.getProfile_img();
                                mWorkplaceDisplayName = business.getName();
                                setActionBarTitle();

                                // Stays empty when no distance text exists, e.g. "1.5km away"
                                // becomes "1.5km away from your location".
                                String replaceString = "";
                                if (!TextUtils.isEmpty(mWorkplaceDistance)) {
                                    replaceString = mWorkplaceDistance + " from your location";
                                }


                                info = new WorkplaceInformation();

                                // A missing profile image is replaced by the placeholder, and the
                                // followed-account avatar copied below inherits it.
                                info.setProfileImage(business.getProfile_img() == null ? Constants.placeholder_biz_img : business.getProfile_img());
                                info.setWorkplace_name(business.getName());
                                info.setWorkplace_id(business.getDocumentid());
                                info.setCategory(business.getCategory());
                                info.setWorkplace_number(business.getNumber());
                                info.setWorkplace_direction(replaceString);
                                info.setWorkplace_tags(business.getTags());
                                info.setWorkplace_address(business.getStreet1());
                                info.setWorkplace_lat(business.getLatitude());
                                info.setWorkplace_lng(business.getLongitude());
                                info.setDistance((int) distance);
                                // The freshly built info replaces mWorkplaceInfo in both modes, so
                                // every later reader sees the search result rather than the
                                // parcel.
                                mWorkplaceInfo = info;
                                mWorkplaceInfo.setWorkplace_lat(business.getLatitude());
                                mWorkplaceInfo.setWorkplace_lng(business.getLongitude());


                                // The call item is shown right away if the menu has been prepared;
                                // otherwise updateMenu shows it from mWorkplaceInfo once
                                // onPrepareOptionsMenu runs.
                                if(!TextUtils.isEmpty(business.getNumber())){
                                    mWorkPlacePhoneNumber = business.getNumber();
                                    if(callBiz != null){
                                        callBiz.setVisible(true);
                                    }
                                }


                                // The followed-account fields are refreshed from the new info
                                // before isFollowingAccount, which sends followingaccountid to the
                                // server.
                                followingaccounttags = mWorkplaceInfo.getWorkplace_tags();
                                followingavatar = mWorkplaceInfo.getProfileImage();
                                followingname = mWorkplaceInfo.getWorkplace_name();
                                followingaccountid = mWorkplaceInfo.getWorkplace_id();
                                followingaccounttype = AccountType.BUSINESS.name();

                                isFollowingAccount();
                                mProfileAdapter.notifyDataSetChanged();

                            }
                        }

                        // Runs after the loop even when no business entry was found, so the edit
                        // item is re-evaluated with whatever mWorkplaceInfo now holds.
                        updateMenu();
                    }
                }
            }

            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                t.printStackTrace();
            }
        });



    }

    private void getEmail(String workplace_id) {
        // Builds its own accounts service instance rather than using mAccountService.
        AccountsService accounts = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        Call<Business> call = accounts.getBusinessAccount(workplace_id);
        call.enqueue(new Callback<Business>() {
            @Override
            public void onResponse(Call<Business> call, Response<Business> response) {
                Log.v("WorkplaceProfile", "success");
                if (response.body() != null && response.body().getAssociatedpeople() != null) {
                    Business.AssociatedPeople[] emails = response.body().getAssociatedpeople();
                    // Only the first associated person's email is kept; an empty array leaves
                    // sendEmailTo unchanged.
                    if (emails != null && emails.length > 0) {
                        String bizEmail = emails[0].getEmail();
                        sendEmailTo = bizEmail;
                    }
                }
            }

            @Override
            public void onFailure(Call<Business> call, Throwable t) {
                Log.v("WorkplaceProfile", "Error");
            }
        });
    }
}
