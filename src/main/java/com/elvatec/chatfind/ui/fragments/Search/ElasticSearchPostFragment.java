/*
 * Shows a scrolling list of product-category posts from the Supernova service, ordered by distance
 * from the application's last known latitude and longitude. A query equal to the default value is
 * sent to the browse endpoint with no search term, any other query goes to the search endpoint,
 * and the typeahead path always searches. Each response is turned into PostInformation items
 * appended to the shared pData list, and populateList hands the adapter a copy of that list. An
 * endless-scroll listener asks for the next page using the scroll id kept from the last response.
 * newSearch and newSearchTypeahead reset the list and the scroll id and bump a generation counter,
 * so late responses from an earlier search are dropped; tapping a post opens SinglePostActivity,
 * and its returned post replaces the matching entry.
 */
package com.elvatec.chatfind.ui.fragments.Search;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostInformation;
import com.elvatec.chatfind.adapters.SearchPostAdapter;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.fragments.TabFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElasticSearchPostFragment extends TabFragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * Request code passed to startActivityForResult in onItemClick and matched in onActivityResult
     * to tell a returning post screen apart from other results.
     */
    public static final int OPEN_VIEW_POST = 9999;
    /**
     * Paging token from the last response that carried one; it is sent with the next request so
     * the server continues from there, and it is set to null whenever a new search starts so
     * paging restarts at the first page.
     */
    private String mScrollidSearch = null;
    //vars
    private List<AbstractFlexibleItem> pData = new ArrayList<>();
    private SearchPostAdapter mPostAdapter;
    private int CODE_PERMISSION_ACCESS_COARSE_LOCATION = 125;
    private RecyclerView mRecyclerView;
    private View mGpsErrorMessageContainer;
    private RelativeLayout mNoResultsMessageContainer;
    private View loadingMore;
    private int currentDistance = -9999;
    private int mListIndex = 0;
    /**
     * Query value that selects the browse endpoint instead of search; searchQuery starts equal to
     * it, so the first load in onCreateView is a browse.
     */
    private String defaultQuery = "%22";
    /**
     * Last query sent by either query method; the load-more listener reuses it so later pages
     * follow the current search.
     */
    private String searchQuery = "%22";
    private ProgressBar mProgressBar;
    private SupernovaService mSupernovaService;

    /**
     * Read once when the fragment is constructed, with an empty default; it is only added to the
     * payload when non-empty.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    /**
     * Last body handled by processResponse; onLoadMore compares its total with pData's size to
     * decide whether more pages exist. The typeahead path does not set it.
     */
    private SupernovaSearchResult mSearchResult;
    private HashMap<String, String> mQuery;
    /**
     * Incremented by each new search; every request captures the value at send time, and its
     * callbacks return early if the value has moved on.
     */
    private int mSearchGeneration = 0;
    /**
     * Kept so recyclerViewSetup can remove the old listener before adding a new one, leaving only
     * one listener on the list at a time.
     */
    private EndlessRecyclerOnScrollListener mScrollListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view ids are looked up in this layout, and the two message containers start hidden
        // until populateList decides what to show.
        View view = inflater.inflate(R.layout.search_people, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.people_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        loadingMore = view.findViewById(R.id.loadingMore);
        mGpsErrorMessageContainer = view.findViewById(R.id.gps_error_message_container);
        mGpsErrorMessageContainer.setVisibility(View.GONE);
        mNoResultsMessageContainer = (RelativeLayout) view.findViewById(R.id.no_results_message_container);
        mNoResultsMessageContainer.setVisibility(View.GONE);
        // The fragment is the adapter's click listener, so taps reach onItemClick.
        mPostAdapter = new SearchPostAdapter(this);
        mRecyclerView.setAdapter(mPostAdapter);

        recyclerViewSetup();
        // On press and release the parent is asked not to take over the gesture; on any other
        // action, such as a move, the parent may intercept it again. Returning false leaves the
        // RecyclerView to handle the event as usual.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // The service is created before the first query; both query methods do nothing while it is
        // still null.
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);

        queryPostsElasticSearchApi(searchQuery);

        return view;
    }

    /**
     * A fresh layout manager and listener are installed each time, so the listener's page state
     * starts over for every new search.
     */
    private void recyclerViewSetup() {
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Adds scroll listener to RecyclerView, to load more items
        // when required.
        if (mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(final int currentPage) {
                // Only fetch more while not all results have been loaded
                if (mSearchResult == null || pData == null ||
                        mSearchResult.getTotalresults() != pData.size()) {
                    showLoadingMore(true);
                    queryPostsElasticSearchApi(searchQuery);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void checkLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA},
                    CODE_PERMISSION_ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().invalidateOptionsMenu();
    }

    public void queryLocation() {

    }

    /**
     * Builds a request for one page of posts in the products category, sorted by location and
     * continuing from mScrollidSearch. The default query goes to the browse endpoint with its
     * search term set back to null; any other query goes to search.
     */
    public void queryPostsElasticSearchApi(final String query) {
        searchQuery = query;
        if (mSupernovaService != null) {
            SupernovaSearchPayload mSupernovaSearchPayload = new SupernovaSearchPayload();
            // Captured when the request is built. Example: a search sent at generation 0, followed
            // by newSearch raising it to 1, reaches onResponse with 0 not equal to 1 and is
            // ignored, so its posts never mix into the new list.
            final int generation = mSearchGeneration;
            mSupernovaSearchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            SupernovaSearchPayload.SearchLocation mSearchLocation = new SupernovaSearchPayload.SearchLocation();
            mSearchLocation.setLat(ChatFindApplication.getLastlatitude());
            mSearchLocation.setLon(ChatFindApplication.getLastlongitude());
            mSupernovaSearchPayload.setLocation(mSearchLocation);
            mSupernovaSearchPayload.setSortbylocationsortorder(Utils.string(R.string.search_location_sort_order));
            mSupernovaSearchPayload.setSearchterm(query);
            mSupernovaSearchPayload.setScrollid(mScrollidSearch);
            mSupernovaSearchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
            mSupernovaSearchPayload.setPostcategoryidfilter(new String[]{Constants.CATEGORY_PRODUCTS_ID});
            if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                mSupernovaSearchPayload.setUserid(mLoggedInUserId);
            }
            if (!query.equals(defaultQuery)) {
                // The search and browse callbacks are identical: success goes through
                // processResponse, and failure hides the footer spinner and shows the list as it
                // already is.
                mSupernovaService.searchGlobalSearch(mSupernovaSearchPayload).enqueue(new Callback<SupernovaSearchResult>() {
                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        if (generation != mSearchGeneration) return;
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        if (generation != mSearchGeneration) return;
                        showLoadingMore(false);
                        populateList(pData);
                        t.printStackTrace();
                    }
                });
            } else {
                mSupernovaSearchPayload.setSearchterm(null);
                mSupernovaService.searchGlobalBrowse(mSupernovaSearchPayload).enqueue(new Callback<SupernovaSearchResult>() {
                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        if (generation != mSearchGeneration) return;
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        if (generation != mSearchGeneration) return;
                        showLoadingMore(false);
                        populateList(pData);
                        t.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Handles a response from either endpoint of queryPostsElasticSearchApi. The footer spinner is
     * hidden first, then a body updates the stored result and the scroll id and has its posts
     * appended; a null body only redraws the current list.
     */
    private void processResponse(Response<SupernovaSearchResult> response, String query) {
        showLoadingMore(false);
        if (response.body() != null) {
            SupernovaSearchResult mSearchResult = response.body();
            this.mSearchResult = mSearchResult;
            // A missing scroll id keeps the previous token rather than clearing it.
            if (mSearchResult.getScrollid() != null) {
                mScrollidSearch = mSearchResult.getScrollid();
            }
            SupernovaRawData[] rawDataList = mSearchResult.getRawdatalist();
            parseSearchResponse(rawDataList, query);
        } else {
            Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
            populateList(pData);
        }
    }

    /**
     * Same payload as queryPostsElasticSearchApi except the sort order is fixed and the search
     * endpoint is always used, even for the default query. The categories argument is not read,
     * and this path neither updates mSearchResult nor hides the footer spinner.
     */
    public void queryAllElasticSearchApiTypeahead(final String query, String categories) {
        searchQuery = query;
        if (mSupernovaService != null) {
            SupernovaSearchPayload mSupernovaSearchPayload = new SupernovaSearchPayload();
            mSupernovaSearchPayload.setScrollid(mScrollidSearch);
            mSupernovaSearchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            mSupernovaSearchPayload.setSearchterm(query);
            SupernovaSearchPayload.SearchLocation mSearchLocation = new SupernovaSearchPayload.SearchLocation();
            mSearchLocation.setLat(ChatFindApplication.getLastlatitude());
            mSearchLocation.setLon(ChatFindApplication.getLastlongitude());
            mSupernovaSearchPayload.setLocation(mSearchLocation);
            mSupernovaSearchPayload.setSortbylocationsortorder("ASC");
            mSupernovaSearchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
            mSupernovaSearchPayload.setPostcategoryidfilter(new String[]{Constants.CATEGORY_PRODUCTS_ID});
            if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                mSupernovaSearchPayload.setUserid(mLoggedInUserId);
            }
            final int generation = mSearchGeneration;
            mSupernovaService.searchGlobalSearch(mSupernovaSearchPayload).enqueue(new Callback<SupernovaSearchResult>() {
                @Override
                public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                    if (generation != mSearchGeneration) return;
                    if (response.body() != null) {
                        SupernovaSearchResult mSearchResult = response.body();
                        if (mSearchResult.getScrollid() != null) {
                            mScrollidSearch = mSearchResult.getScrollid();
                        }
                        SupernovaRawData[] rawDataList = mSearchResult.getRawdatalist();
                        parseSearchResponse(rawDataList, query);
                    } else {
                        Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
                        populateList(pData);
                    }
                }

                @Override
                public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                    if (generation != mSearchGeneration) return;
                    populateList(pData);
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Converts each raw entry that holds a post into a PostInformation, appends it to pData and
     * redraws once at the end; entries without a post are skipped, so a page may add fewer items
     * than its length.
     */
    private void parseSearchResponse(SupernovaRawData[] rawDataList, final String query) {
        for (SupernovaRawData mSupernovaRawData: rawDataList){
            if (mSupernovaRawData.getPost() != null) {
                SupernovaRawData.Post mPost = mSupernovaRawData.getPost();
                PostInformation mPostInformation = new PostInformation();
                mPostInformation.setPostid(mPost.getPostid());
                mPostInformation.setTitle(mPost.getTitle());
                mPostInformation.setDescription(mPost.getDescription());
                mPostInformation.setImageurls(mPost.getImageurls());
                mPostInformation.setAssociateaccountid(mPost.getAssociateaccountid());
                mPostInformation.setAssociateaccountname(mPost.getAssociateaccountname());
                mPostInformation.setAssociateaccountavatar(mPost.getAssociateaccountavatar());
                mPostInformation.setAssociateaccounttype(mPost.getAssociateaccounttype());
                mPostInformation.setPostedbyaccountid(mPost.getPostedbyaccountid());
                mPostInformation.setPostedbyaccountavatar(mPost.getPostedbyaccountavatar());
                mPostInformation.setPostedbyaccountname(mPost.getPostedbyaccountname());
                mPostInformation.setPostedbyaccounttype(mPost.getPostedbyaccounttype());
                mPostInformation.setLocations(mPost.getLocations());
                // Creation time and impression count are stored as their String.valueOf text.
                mPostInformation.setCreateAt(String.valueOf(mPost.getCreatetimestamp()));
                mPostInformation.setDealDiscountTitle(mPost.getDiscounttitle());
                mPostInformation.setDealVoucherCode(mPost.getVouchercode());
                mPostInformation.setDiscountExpiryTimestamp(mPost.getDiscountexpirytimestamp());
                mPostInformation.setCategories(mPost.getCategories());
                mPostInformation.setLikes(mPost.getLikes());
                mPostInformation.setImpressioncount(String.valueOf(mPost.getImpressioncount()));
                mPostInformation.setProducts(mPost.getProducts());
                // Tags matching the query are moved to the front
                String[] tagsFiltered = {};
                if (mPost.getTags() != null) {
                    tagsFiltered = mPost.getTags();
                    if (tagsFiltered.length > 0 && !query.equalsIgnoreCase("%22")) {
                        List<String> filteredList = new ArrayList<>();
                        for (String tag : tagsFiltered) {
                            if (tag != null && query != null && tag.toLowerCase().contains(query.toLowerCase())) {
                                filteredList.add(tag);
                            }
                        }
                        // Non-matching tags are appended only if not yet present, so repeated tag
                        // strings appear once after reordering.
                        for (String tag : tagsFiltered) {
                            if (!filteredList.contains(tag)) {
                                filteredList.add(tag);
                            }
                        }
                        if (filteredList.size() > 0)
                            tagsFiltered = filteredList.toArray(new String[0]);
                    }
                }
                mPostInformation.setTags(tagsFiltered);
                mPostInformation.setStorelisting(mPost.getStorelisting());
                pData.add(mPostInformation);
            }
        }
        populateList(pData);
    }

    /**
     * An empty list hides the RecyclerView and shows the no-results message. Otherwise the adapter
     * gets a new copy of pData, so later appends to pData do not change the adapter's list until
     * the next call, and the server list size is set to the same count. The full-screen progress
     * bar is hidden in both cases.
     */
    private void populateList(List<AbstractFlexibleItem> data) {
        if (data.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultsMessageContainer.setVisibility(View.VISIBLE);
        } else {
            mNoResultsMessageContainer.setVisibility(View.GONE);
            mPostAdapter.updateDataSet(new ArrayList<>(pData));
            mPostAdapter.setServerListSize(pData.size());
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Order matters: the generation is bumped before the new request captures it, and the scroll
     * id is cleared so the first page is fetched.
     */
    public void newSearch(String query) {
        mScrollidSearch = null;
        mSearchGeneration++;
        // A fresh list is created rather than clearing the old one, so that the adapter's earlier
        // copy is not touched. The listener is also set up again for the new search. The
        // previous listener is removed before the new one is added.
        pData = new ArrayList<>();
        recyclerViewSetup();
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.smoothScrollToPosition(0);
        }
        if (mRecyclerView != null) {
            // Shows the full-screen progress bar while the list is hidden; populateList hides it
            // again once any response or failure arrives.
            mProgressBar.setVisibility(View.VISIBLE);
        }
        queryPostsElasticSearchApi(query);
    }

    /**
     * Same reset as newSearch, ending in the typeahead request instead.
     */
    public void newSearchTypeahead(String query, String categories) {
        pData = new ArrayList<>();
        mScrollidSearch = null;
        mSearchGeneration++;
        recyclerViewSetup();
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.smoothScrollToPosition(0);
        }
        if (mRecyclerView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        queryAllElasticSearchApiTypeahead(query, categories);
    }

    /**
     * Header items are ignored; any other item is taken to be a PostInformation and sent to
     * SinglePostActivity under the "post" extra, with a slide transition.
     */
    @Override
    public boolean onItemClick(int position) {
        if (mPostAdapter.getItemCount() > 0) {
            AbstractFlexibleItem item = mPostAdapter.getItem(position);
            if (!(item instanceof IHeader)) {
                PostInformation mPostInformation = (PostInformation) item;
                Intent mPostPageIntent = new Intent(getActivity(), SinglePostActivity.class);
                mPostPageIntent.putExtra("post", mPostInformation);
                startActivityForResult(mPostPageIntent, OPEN_VIEW_POST);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_VIEW_POST:
                if (getActivity().RESULT_OK == resultCode) {
                    PostInformation clickedPostInfo = (PostInformation) data.getSerializableExtra("post");
                    updatePostLocalData(clickedPostInfo);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Compares post ids with equals, so each match is replaced in place. List.set does not change
     * the list's size, so the loop can keep iterating pData while it writes. The list is redrawn
     * only if at least one entry matched.
     */
    private void updatePostLocalData(PostInformation clickedPostInfo) {
        Boolean isPostNeedsUpdate = false;
        int index = 0;
        for (AbstractFlexibleItem mAbstractFlexibleItem : pData) {
            if (mAbstractFlexibleItem instanceof PostInformation) {
                if (((PostInformation) mAbstractFlexibleItem).getPostid().equals(clickedPostInfo.getPostid())) {
                    pData.set(index, clickedPostInfo);
                    isPostNeedsUpdate = true;
                }
            }
            index++;
        }
        if (isPostNeedsUpdate)
            populateList(pData);
    }

    /**
     * Toggles the footer spinner shown while another page loads; processResponse and both failure
     * callbacks of queryPostsElasticSearchApi hide it.
     */
    public void showLoadingMore(boolean showLoadingMore) {
        loadingMore.setVisibility(showLoadingMore ? View.VISIBLE : View.GONE);
    }
}
