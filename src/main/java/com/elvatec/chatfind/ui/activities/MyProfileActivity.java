/*
 * Shows the signed-in user's profile header and their posts. It loads the posts page by page from
 * the posts service and searches among them through the Supernova search service. onCreate reads
 * the stored profile row and wires the views. onResume loads the first page when the list is empty
 * and asks for the account statistics, and the endless scroll listener then asks for further pages
 * or further search batches. Two lists are kept: postsDataList for the paged posts and
 * postsSearchDataList for search hits. mSearchEnabled decides which list the adapter shows and
 * which request a scroll triggers.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.adapters.profile.AccountProfileAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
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
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's own profile: the header from the stored profile (MYPROFILE table) with the
 * account statistics, and the user's posts as a list or grid, with a search inside them. The header
 * opens the profile editor (MyProfileEditActivity) through editmyprofile.
 */
public class MyProfileActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request code matched in onActivityResult to reload the profile after the editor returns.
     */
    private static final int CODE_EDIT_PROFILE = 1201;

    public String mLoggedInUserId;
    public String displayName;
    public String mMemberFirstName;
    public String mMemberLastName;
    public String mMemberEmail;
    public String mMemberProfileImg;
    public String mMemberCity;
    public String mMemberCountry;
    public String mMemberCompany;
    public String mMemberPosition;
    public String mMemberHidden;
    public String[] mTagsData;
    public List<Follow> mFollowing;
    public List<Follow> mFollowers;
    public int numberOfEndorsements = 0;
    public int numberOfFollowers = 0;
    public int numberOfFollowing = 0;
    public boolean gridMode = true;
    /**
     * isSearching is true only while a search request is outstanding, and each search reply or
     * failure clears it. isLoading covers a page request the same way.
     */
    public boolean isSearching = false, isLoading = false;
    public Toolbar mToolbar;
    public LinearLayout mTopSearch;
    public EditText mTopSearchText;
    public ImageView mTopSearchBack;
    public String mQuerySearch;

    private RecyclerView mContent;
    private AccountProfileAdapter mProfileAdapter;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private HashMap<String, String> pages;
    private APIHelper.PaginationData pagination;
    private List<Post> postsDataList;
    private List<Post> postsSearchDataList;
    private AccountsService mAccountService;
    private PostsService mPostsService;
    private SupernovaService mSupernovaService;
    private Timer mTimer;
    private String mScrollidSearch;
    /**
     * Stays true from the first search until closeSearch. While it is true, page results are
     * appended without being shown, and scrolling asks for more search hits instead of pages.
     */
    private boolean mSearchEnabled = false;
    /**
     * Page size for every posts request, both the first page and later ones.
     */
    private int PER_PAGE = 15;

    /**
     * A deleted post ends the search and reloads the posts from the first page.
     */
    private BroadcastReceiver mDeletePostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeSearch();
            // A new empty list is needed because queryPostsApi appends to postsDataList; reusing
            // the old one would keep the deleted post.
            postsDataList = new ArrayList<>();
            populateList(postsDataList);
            queryPostsApi(0, PER_PAGE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        mPostsService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);
        // The user id is both the account whose posts are listed and the viewer passed to the
        // posts and search services.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // A caller may pass the name it shows (a search result); the stored profile replaces it.
        if (getIntent().getExtras() != null) {
            displayName = getIntent().getExtras().getString("member_display_name");
        }

        // initView must run first, because loadMyProfile only fills fields and bindView needs the
        // toolbar and RecyclerView found by initView.
        initView();
        loadMyProfile();
        bindView();

        // Registered here and unregistered in onDestroy, so a deletion made in another screen is
        // seen even while this activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeletePostReceiver,
                new IntentFilter("BROADCAST_ACTION_DELETE_POST"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus delivery is paired with onStart and onStop, so follow events reach
        // onMessageEvent only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load the posts only while the list is empty
        if (postsDataList == null || postsDataList.size() == 0) {
            postsDataList = new ArrayList<>();
            populateList(postsDataList);
            queryPostsApi(0, PER_PAGE);
        }
        // The stats are shown in the list's header, so they are asked for once the list is laid out.
        mContent.post(this::getStats);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletePostReceiver);
        super.onDestroy();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mContent = (RecyclerView) findViewById(R.id.content);
        mProfileAdapter = new AccountProfileAdapter(this, getApplicationContext());
        mContent.setItemAnimator(new DefaultItemAnimator());
        mContent.setAdapter(mProfileAdapter);

        mTopSearch = (LinearLayout) findViewById(R.id.top_search);
        mTopSearchBack = (ImageView) findViewById(R.id.top_search_back);
        mTopSearchText = (EditText) findViewById(R.id.top_search_text);
        mTopSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeSearch only resets state and the header; the paged list must be handed back
                // to the adapter separately.
                closeSearch();
                populateList(postsDataList);
            }
        });

        mTopSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit cancels the pending search, so only the last edit within 500 ms starts
                // one. For example, typing "abc" then "d" 200 ms later drops the "abc" search and
                // runs "abcd" 500 ms after the "d".
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Newlines are removed so the search box stays on one line.
                int index = s.length();
                // The loop walks backwards so that removing a character does not shift the
                // positions still to be checked.
                while (index > 0) {
                    if (s.subSequence(index - 1, index).toString().equals("\n"))
                        s.replace(index - 1, index, "");
                    index--;
                }
                final String query = s.toString();
                // A search starts from 3 characters, 500 ms after the last edit.
                if (query.length() >= 3) {
                    // A new Timer is made each time because a cancelled Timer cannot schedule
                    // again. Queries under 3 characters schedule nothing, and the earlier timer
                    // was already cancelled in onTextChanged.
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A new query starts from the first batch, so the scroll id of the
                            // previous query is dropped.
                            mScrollidSearch = null;
                            // TimerTask runs on the Timer's own thread, so the adapter and views
                            // are touched only on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isSearching = true;
                                    mSearchEnabled = true;
                                    if (postsSearchDataList == null) {
                                        postsSearchDataList = new ArrayList<>();
                                    }
                                    // The same list object is cleared and handed to the adapter at
                                    // once, so the list is blank while the search runs, and
                                    // postsSearch then appends to it.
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

    private void closeSearch() {
        if (mTimer != null) {
            // Cancels a search still waiting out its 500 ms delay, so it cannot switch the list
            // back to search results after closing.
            mTimer.cancel();
        }
        isSearching = false;
        mSearchEnabled = false;
        mTopSearchText.clearFocus();
        // The keyboard is hidden through the focused view's window token; with nothing focused
        // there is no token to use.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        mTopSearch.setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);
        mProfileAdapter.disableSearch();
    }

    /**
     * Reads the header fields from the stored profile row.
     */
    private void loadMyProfile() {
        Cursor c = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null,
                "myprofile_contact_id= ?", new String[]{mLoggedInUserId}, null);
        // If the query returns no row, every field keeps its previous value, and displayName stays
        // as passed in the intent extras.
        if (c != null) {
            if (c.moveToFirst()) {
                mMemberFirstName = c.getString(c.getColumnIndexOrThrow("myprofile_first_name"));
                mMemberLastName = c.getString(c.getColumnIndexOrThrow("myprofile_last_name"));
                mMemberEmail = c.getString(c.getColumnIndexOrThrow("myprofile_email"));
                mMemberProfileImg = c.getString(c.getColumnIndexOrThrow("myprofile_profile_img"));
                mMemberCity = c.getString(c.getColumnIndexOrThrow("myprofile_city_name"));
                mMemberCountry = c.getString(c.getColumnIndexOrThrow("myprofile_country_name"));
                mMemberCompany = c.getString(c.getColumnIndexOrThrow("myprofile_company"));
                mMemberPosition = c.getString(c.getColumnIndexOrThrow("myprofile_position"));
                mMemberHidden = c.getString(c.getColumnIndexOrThrow("myprofile_hidden"));
                displayName = mMemberFirstName + " " + mMemberLastName;

                // Tags are stored in Arrays.toString form, "[a, b]"; null, "null" and "[]" mean
                // none.
                String tags = c.getString(c.getColumnIndexOrThrow("myprofile_tags"));
                // The length check keeps a one-character value from reaching substring. For
                // example, "[java, kotlin]" becomes "java, kotlin", splits into "java" and "
                // kotlin", and the trim gives "java" and "kotlin".
                if (tags != null && !tags.equals("null") && !tags.equals("[]") && tags.length() > 1) {
                    String[] split = tags.substring(1, tags.length() - 1).split(",");
                    for (int i = 0; i < split.length; i++) {
                        split[i] = split[i].trim();
                    }
                    mTagsData = split;
                } else {
                    mTagsData = new String[0];
                }
            }
            c.close();
        }
    }

    private void bindView() {
        setSupportActionBar(mToolbar);
        // With no stored row and no extra, displayName is null and the toolbar keeps its default
        // title.
        if (displayName != null) {
            getSupportActionBar().setTitle(displayName);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the same slide animation as onBackPressed.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // While searching, a scroll never asks for a posts page, even though the paged
                // list is not shown.
                if (!mSearchEnabled) {
                    if (pagination != null) {
                        // Loads the page after the last one received. For example, with page 2 and
                        // total 5 it asks for page 3; when page equals total, or total is 0, only
                        // the scroll listener is reset.
                        if (pagination.page != pagination.total && pagination.total != 0) {
                            queryPostsApi(pagination.page + 1, PER_PAGE);
                        } else {
                            mScrollListener.resetPreviousTotal(0);
                        }
                    }
                } else if (mQuerySearch != null && !mQuerySearch.isEmpty()) {
                    // The scroll id of the last reply asks for the next batch.
                    postsSearch(mQuerySearch);
                }
            }
        };
        mContent.setLayoutManager(linearLayoutManager);
        mContent.addOnScrollListener(mScrollListener);
    }

    /**
     * Opens the profile editor with the stored values. The editor saves each change in the stored
     * profile as it is made and returns "updated" false, so the profile is read again whenever the
     * editor returns.
     */
    public void editmyprofile() {
        Intent intent = new Intent(this, MyProfileEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("first_name", mMemberFirstName);
        bundle.putString("last_name", mMemberLastName);
        bundle.putString("email", mMemberEmail);
        bundle.putString("profile_img", mMemberProfileImg);
        bundle.putStringArray("tags", mTagsData);
        bundle.putString("hidden", mMemberHidden);
        bundle.putString("company", mMemberCompany);
        bundle.putString("position", mMemberPosition);
        // Joins city and country when both are present. For example, "Paris" and "France" give
        // "Paris, France"; with only one present that one is sent, and with neither the value is
        // null.
        String location = mMemberCity != null && mMemberCountry != null ? mMemberCity + ", " + mMemberCountry
                : mMemberCity != null ? mMemberCity : mMemberCountry;
        bundle.putString("locationToShow", location);
        intent.putExtras(bundle);
        startActivityForResult(intent, CODE_EDIT_PROFILE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the profile is reread even when the editor is
        // cancelled.
        if (requestCode == CODE_EDIT_PROFILE) {
            loadMyProfile();
            if (displayName != null) {
                getSupportActionBar().setTitle(displayName);
            }
            // The header is bound again from the reloaded fields.
            mProfileAdapter.notifyDataSetChanged();
        }
    }

    private void getStats() {
        mAccountService.getpeopleaccountstats(mLoggedInUserId).enqueue(new Callback<Stat>() {
            @Override
            public void onResponse(Call<Stat> call, Response<Stat> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Stat stat = response.body();
                    // Each count is read in its own try, so a failure in one leaves the other
                    // counts set. On failure the count falls back to 0, but the list read just
                    // before it may already have been assigned.
                    try {
                        mFollowing = stat.getFollowing();
                        // The counts are cast to int for display.
                        numberOfFollowing = (int) stat.getFollowingcount();
                    } catch (Exception e) {
                        numberOfFollowing = 0;
                    }
                    try {
                        mFollowers = stat.getFollowers();
                        numberOfFollowers = (int) stat.getFollowerscount();
                    } catch (Exception e) {
                        numberOfFollowers = 0;
                    }
                    try {
                        numberOfEndorsements = (int) stat.getEndorsersCount();
                    } catch (Exception e) {
                        numberOfEndorsements = 0;
                    }
                    // The adapter gets the whole Stat object; the counts kept in this activity are
                    // set before it is called.
                    mProfileAdapter.updateStats(stat, mLoggedInUserId);
                }
            }

            @Override
            public void onFailure(Call<Stat> call, Throwable t) {
            }
        });
    }

    private void populateList(List<Post> posts) {
        // The adapter is given the list object itself, so posts later appended to that list appear
        // after the next notify without another call here.
        mProfileAdapter.setPostsDataList(posts);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Gives the post its distance from the last known position and its header.
     */
    private void preparePost(Post post) {
        LatLng[] locations = post.getLocations();
        // A post with no usable coordinates keeps this starting value of 1,000,000,000, and that
        // value is what gets formatted. With locations at 3 and 7 in the distance unit, the
        // shortest, 3, is kept.
        float shortestDistance = 1_000_000_000;
        if (locations != null) {
            for (LatLng location : locations) {
                if (location.getLongitude() != null && location.getLatitude() != null) {
                    // Distances are measured from the last position stored in ChatFindApplication,
                    // not from a fresh fix.
                    float distFound = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude(),
                            location.getLatitude(), location.getLongitude());
                    if (shortestDistance > distFound) {
                        shortestDistance = distFound;
                    }
                }
            }
        }
        post.setEntityDistance(Utils.formatDistance(shortestDistance));
        post.setHeader(new PostsHeaderItem(post.getAssociateAccountId(), post.getAssociateAccountAvatar(),
                post.getAssociateAccountName(), post.getAssociateAccountType()));
    }

    private void queryPostsApi(int page, int size) {
        isLoading = true;
        // The list is rebound with isLoading already set, before the request goes out.
        mProfileAdapter.notifyDataSetChanged();

        if (pages == null) {
            pages = new HashMap<>();
        }
        // One map is reused for every request, so it is cleared before the new page and size are
        // put in.
        pages.clear();
        pages.put("page", String.valueOf(page));
        pages.put("size", String.valueOf(size));

        mPostsService.getPostsByAccountNew(mLoggedInUserId, mLoggedInUserId, pages).enqueue(new Callback<PostSearchApiEndpoint>() {
            @Override
            public void onResponse(Call<PostSearchApiEndpoint> call, Response<PostSearchApiEndpoint> response) {
                // isLoading is cleared before the success check, so an unsuccessful reply also
                // ends the loading state.
                isLoading = false;
                if (response.isSuccessful() && response.body() != null) {
                    PostSearchApiEndpoint endpoint = response.body();
                    // Pagination is replaced by each reply and read by onLoadMore to pick the next
                    // page.
                    pagination = APIHelper.getPaginationData(endpoint.getNumber(), endpoint.getTotalPages(), endpoint.getTotalElements());
                    if (postsDataList == null) {
                        postsDataList = new ArrayList<>();
                    }
                    if (endpoint.getContent() != null) {
                        for (Post post : endpoint.getContent()) {
                            preparePost(post);
                            postsDataList.add(post);
                        }
                    }
                }
                // While a search is shown, new pages are stored in postsDataList but only the
                // adapter is refreshed, so the search results stay on screen.
                if (!mSearchEnabled) {
                    populateList(postsDataList);
                } else {
                    mProfileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<PostSearchApiEndpoint> call, Throwable t) {
                isLoading = false;
                mProfileAdapter.notifyDataSetChanged();
            }
        });
    }

    private void postsSearch(final String query) {
        SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
        searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
        searchPayload.setSearchterm(query);
        // A scroll id from the previous reply to this query continues from where that batch ended;
        // without it the search starts over.
        if (mScrollidSearch != null) {
            searchPayload.setScrollid(mScrollidSearch);
        }
        // Limits hits to post documents belonging to the signed-in account.
        searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
        searchPayload.setAccountidfilter(new String[]{mLoggedInUserId});
        searchPayload.setUserid(mLoggedInUserId);

        mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                // An unsuccessful reply has a null body and is skipped, and in that case
                // isSearching is not cleared.
                SupernovaSearchResult searchResults = response.body();
                // Only a reply to the current query is used, so a late reply to a shorter query
                // does not mix in.
                if (searchResults != null && searchResults.getRawdatalist() != null
                        && searchResults.getSearchquerypayload() != null
                        && query.equals(searchResults.getSearchquerypayload().getSearchterm())) {
                    mQuerySearch = query;
                    if (searchResults.getScrollid() != null) {
                        mScrollidSearch = searchResults.getScrollid();
                    }
                    if (postsSearchDataList == null) {
                        postsSearchDataList = new ArrayList<>();
                    }
                    for (SupernovaRawData raw : searchResults.getRawdatalist()) {
                        if (raw.getPost() != null) {
                            // Each raw post is turned back into JSON text with toString and then
                            // parsed into a Post with Gson.
                            Post post = new Gson().fromJson(raw.getPost().toString(), Post.class);
                            preparePost(post);
                            postsSearchDataList.add(post);
                        }
                    }
                    isSearching = false;
                    // Handing the list to the adapter again makes it show the search results and
                    // not the paged posts.
                    populateList(postsSearchDataList);
                }
            }

            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                Log.d(TAG, "Search posts failed");
                isSearching = false;
                mProfileAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A follow change elsewhere redraws the posts (their follow buttons).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FreshFollowingEvent event) {
        // An empty list is created first so the adapter never gets null.
        if (postsDataList == null) {
            postsDataList = new ArrayList<>();
        }
        if (!mSearchEnabled) {
            populateList(postsDataList);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open search and restores the paged posts; only a second
        // press leaves the activity.
        if (mTopSearch.getVisibility() == View.VISIBLE) {
            closeSearch();
            populateList(postsDataList);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
