/*
 * Shows a scrolling list of workplaces fetched from the Supernova search service, ordered by the
 * device's last known location. onCreateView builds the views and adapter, then sends a first
 * browse request with the default query; newSearch and newSearchTypeahead first clear the gathered
 * items and the scroll id, then query again. Each request carries the stored scroll id so the
 * server returns the next page, and each response appends WorkplaceInformation items to pData,
 * which populateList hands to the adapter. searchQuery holds the latest query, and callbacks for
 * any other query are dropped so a late response cannot overwrite newer results. Tapping a result
 * opens WorkPlaceProfileActivity with that workplace's data.
 */
package com.elvatec.chatfind.ui.fragments.Search;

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
import com.elvatec.chatfind.adapters.SearchWorkplaceAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;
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

/**
 * Lists workplaces found through the Supernova search API.
 */

public class ElasticSearchWorkplaceFragment extends TabFragment implements FlexibleAdapter.OnItemClickListener {

    private HashMap<String, String> mQuery;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private RelativeLayout mNoResultsMessageContainer;
    private View mGpsErrorMessageContainer;
    // SEARCH by Location
    private SupernovaService mSupernovaService;
    /**
     * Scroll id from the last response, sent with the next request so the server continues from
     * where the previous page ended; null means start from the first page, and both new-search
     * methods reset it to null.
     */
    private String mScrollidSearch= null;
    /**
     * Kept so recyclerViewSetup can detach the old listener before attaching a new one, leaving
     * only one listener to trigger page loads.
     */
    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Last result stored by processResponse; onLoadMore compares its total count with the number
     * of items held to decide whether another page is needed.
     */
    private SupernovaSearchResult mSearchResult;
    private SearchWorkplaceAdapter mWorkplaceAdapter;
    /**
     * Items gathered across all pages of the current search; each page is appended here, and a new
     * search replaces it with a fresh list instead of clearing the old one.
     */
    private List<AbstractFlexibleItem> pData = new ArrayList<>();

    /**
     * Request code passed to requestPermissions for the combined permission request.
     */
    private int CODE_PERMISSION_ACCESS_COARSE_LOCATION = 125;

    private int currentDistance = -9999;

    private int mListIndex = 0;

    /**
     * Marker query: when the query equals this value, queryWorkplacesElasticSearchApi calls the
     * browse endpoint with no search term instead of the search endpoint.
     */
    private String defaultQuery = "%22"; // set default query if not set.

    /**
     * Footer view shown while a next page is loading and hidden when its response or failure
     * arrives.
     */
    private View loadingMore;

    // Set search query value as you type:
    private String searchQuery = defaultQuery;

    /**
     * Read once when the fragment instance is created, with an empty default; an empty id means
     * requests carry no user id.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ElasticSearchWorkplaceFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mRootView = inflater.inflate(R.layout.search_people, container, false);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.people_list);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
        mGpsErrorMessageContainer = mRootView.findViewById(R.id.gps_error_message_container);
        // Both message containers start hidden and are only shown by later state changes.
        mGpsErrorMessageContainer.setVisibility(View.GONE);
        mNoResultsMessageContainer = (RelativeLayout) mRootView.findViewById(R.id.no_results_message_container);
        mNoResultsMessageContainer.setVisibility(View.GONE);

        mWorkplaceAdapter = new SearchWorkplaceAdapter(this);
        mRecyclerView.setAdapter(mWorkplaceAdapter);

        // Sets the layout manager and the endless-scroll listener; the listener needs the layout
        // manager created there.
        recyclerViewSetup();
        // On down and up the parent is told not to intercept touches, so an enclosing scroll
        // container does not take gestures from the list; any other action, such as a move, lets
        // the parent intercept again.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still handles
                // its own scrolling and clicks.
                return false;
            }
        });
        // Must be created before the first query, because the query methods send nothing while
        // mSupernovaService is null.
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);
        loadingMore = mRootView.findViewById(R.id.loadingMore);
        // searchQuery still holds defaultQuery here, so the first load goes to the browse
        // endpoint.
        queryWorkplacesElasticSearchApi(searchQuery);

        return mRootView;
    }

    /**
     * Each call makes a new LinearLayoutManager and a new scroll listener bound to it.
     */
    private void recyclerViewSetup() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        if (mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page when nothing has been received yet, or when the server's
                // total differs from the items held; for example a total of 45 with 20 items held
                // fetches again, and 45 held stops.
                if (mSearchResult == null
                        || pData == null
                        || mSearchResult.getTotalresults() != pData.size()) {
                    showLoadingMore(true);
                    // Uses searchQuery and the stored scroll id, so the next page follows the
                    // latest query from its last position.
                    queryWorkplacesElasticSearchApi(searchQuery);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests fine location, external storage write and camera permissions together in one dialog
     * under CODE_PERMISSION_ACCESS_COARSE_LOCATION.
     */
    private void checkLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23 &&
                (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, CODE_PERMISSION_ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes the host activity rebuild its options menu once this fragment is gone.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds one request from the page size, the last known location, the sort order from
     * resources, the query, the stored scroll id and the business document type, then sends it
     * asynchronously.
     */
    private void queryWorkplacesElasticSearchApi(String query) {

        // Set search query value as you type:
        searchQuery = query;

        // Before onCreateView creates the service nothing is sent, though searchQuery has already
        // been updated.
        if (mSupernovaService != null) {
            SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
            searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
            location.setLat(ChatFindApplication.getLastlatitude());
            location.setLon(ChatFindApplication.getLastlongitude());

            searchPayload.setSortbylocationsortorder(Utils.string(R.string.search_location_sort_order));
            searchPayload.setLocation(location);
            searchPayload.setSearchterm(query);
            searchPayload.setScrollid(mScrollidSearch);
            searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_business)});

            // A user id is attached only when one was saved; otherwise the field stays unset.
            if (mLoggedInUserId!= null && !TextUtils.isEmpty(mLoggedInUserId)) {
                searchPayload.setUserid(mLoggedInUserId);
            }

            // A real query goes to the search endpoint; the marker query goes to the browse
            // endpoint further down.
            if (!query.equals(defaultQuery)) {
                mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        // The query this request was sent with is passed along so processResponse
                        // can tell whether it is still current.
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        // The footer is hidden first; the list is redrawn only if this query is
                        // still current, which also hides the progress bar and shows either the
                        // existing items or the no-results message.
                        showLoadingMore(false);
                        t.printStackTrace();
                        if (query.equals(searchQuery)) {
                            populateList(pData);
                        }
                    }

                });
            } else {
                // Browse requests send no search term, so the marker value never reaches the
                // server.
                searchPayload.setSearchterm(null);
                mSupernovaService.searchGlobalBrowse(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        showLoadingMore(false);
                        t.printStackTrace();
                        if (query.equals(searchQuery)) {
                            populateList(pData);
                        }
                    }

                });
            }
        }
    }

    /**
     * Hides the footer before the staleness check, so a late response still clears it. Example:
     * the user searches "ca" then "cab"; the "ca" response arrives after searchQuery became "cab"
     * and is ignored.
     */
    private void processResponse(Response<SupernovaSearchResult> response, String query) {
        showLoadingMore(false);
        if (!query.equals(searchQuery)) {
            return;
        }
        if (response.body() != null) {

            SupernovaSearchResult result = response.body();
            mSearchResult = result;

            // A response without a scroll id keeps the previous one rather than clearing it.
            if (result.getScrollid() != null) {
                mScrollidSearch = result.getScrollid();
            }

            SupernovaRawData[] rawdatalist = result.getRawdatalist();

            parseSearchResponse(rawdatalist, query);
        } else {
            // Not successful but server responded
            Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
            // A response with no body keeps the current items and redraws them, ending the loading
            // state.
            populateList(pData);
        }
    }

    /**
     * Search for stuff in Elasic Search using the GLOBAL search APi
     *
     * @param typeaheadQuery
     */
    public void queryAllElasticSearchApiTypeahead(String typeaheadQuery, String type) {
        // Set search query value as you type:
        searchQuery = typeaheadQuery;

        // Same payload as queryWorkplacesElasticSearchApi except the sort order is fixed to "ASC",
        // and it always uses the search endpoint, even for the marker query.
        if (mSupernovaService != null) {
            SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
            searchPayload.setScrollid(mScrollidSearch);
            searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            searchPayload.setSearchterm(typeaheadQuery);
            SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
            location.setLat(ChatFindApplication.getLastlatitude());
            location.setLon(ChatFindApplication.getLastlongitude());
            searchPayload.setLocation(location);
            searchPayload.setSortbylocationsortorder("ASC");
            searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_business)});
            if (mLoggedInUserId!= null && !TextUtils.isEmpty(mLoggedInUserId)) {
                searchPayload.setUserid(mLoggedInUserId);
            }
            mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                @Override
                public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                    // Responses for an older typeahead query are dropped, so only the latest input
                    // fills the list.
                    if (!typeaheadQuery.equals(searchQuery)) {
                        return;
                    }
                    if (response.body() != null) {

                        SupernovaSearchResult result = response.body();

                        // keep the scroll id for the next page
                        if (result.getScrollid() != null) {
                            mScrollidSearch = result.getScrollid();
                        }

                        SupernovaRawData[] rawdatalist = result.getRawdatalist();
                        // Results are appended to pData, so after a reset by newSearchTypeahead
                        // the list holds only this query's items.
                        parseSearchResponse(rawdatalist, typeaheadQuery);

                    } else {
                        // Not successful but server responded
                        Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
                        populateList(pData);
                    }

                }

                @Override
                public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                    t.printStackTrace();
                    // On failure the existing items are redrawn only while this query is still the
                    // current one.
                    if (typeaheadQuery.equals(searchQuery)) {
                        populateList(pData);
                    }
                }

            });
        }
    }

    /**
     * Turns each raw entry that has business data into a WorkplaceInformation, appends it to
     * pData, then redraws the whole list once; entries without business data are skipped.
     */
    private void parseSearchResponse(SupernovaRawData[] rawdatalist, String queryString) {

        // Loop through the datalist
        for (final SupernovaRawData work : rawdatalist) {

            if (work.getBusiness() != null) {
                SupernovaRawData.Business biz = work.getBusiness();
                WorkplaceInformation data = new WorkplaceInformation();
                data.setWorkplace_id(biz.getDocumentid());
                data.setProfileImage(biz.getProfile_img());
                data.setWorkplace_name(biz.getName());
                data.setWorkplace_number(biz.getNumber());
                data.setWorkplace_address(biz.getStreet1());
                data.setWorkplace_tags(biz.getTags());
                data.setCategory(biz.getCategory());

                // Coordinates are copied only when neither is 0.0, so a business at latitude or
                // longitude zero keeps the defaults of WorkplaceInformation.
                if (biz.getLatitude() != 0.0 && biz.getLongitude() != 0.0) {
                    data.setWorkplace_lat(biz.getLatitude());
                    data.setWorkplace_lng(biz.getLongitude());
                }

                // Distance set two times, either here in fragment via adapter or via activity fetch
                final double distanceInKilometers = biz.getDistance();
                String distanceFormatted;

                // Distances of 1 km or more are shown in whole kilometres, truncated: 3.7 gives
                // "3km away". Below that they are shown in truncated metres: 0.4567 km becomes
                // 456.7 and "456m away".
                if (distanceInKilometers >= 1) {
                    distanceFormatted = (int) distanceInKilometers + "km away";
                } else {
                    double distanceInMetres = distanceInKilometers * 1000;
                    distanceFormatted = (int) distanceInMetres + "m away";
                }

                data.setWorkplace_direction(distanceFormatted);
                // The stored distance is truncated kilometres, so anything under 1 km is stored as
                // 0.
                data.setDistance((int) distanceInKilometers);

                pData.add(data);
            }
        }

        populateList(pData);

    }

    /**
     * An empty list hides the RecyclerView and shows the no-results message; otherwise the adapter
     * gets a copy, so later appends to pData do not change its data until the next call. The
     * progress bar is hidden in both cases.
     */
    private void populateList(List<AbstractFlexibleItem> pData) {
        if (pData.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultsMessageContainer.setVisibility(View.VISIBLE);
        } else {
            mNoResultsMessageContainer.setVisibility(View.GONE);
            mWorkplaceAdapter.updateDataSet(new ArrayList<>(pData));
            mWorkplaceAdapter.setServerListSize(pData.size());
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the list and starts a new search.
     */
    public void newSearch(String query) {
        // A fresh list and a null scroll id make the server start again from the first page
        // without keeping old items.
        pData = new ArrayList<>();
        mScrollidSearch = null;

        // Replaces the endless-scroll listener with a fresh one each time a new search starts.
        recyclerViewSetup();

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            // Scrolls back to the top so the new results are shown from the first row.
            mRecyclerView.smoothScrollToPosition(0);
        }
        if (mRecyclerView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        queryWorkplacesElasticSearchApi(query);
    }

    /**
     * Clears the list and starts a new typeahead search.
     */
    public void newSearchTypeahead(String query, String type) {
        // Same reset as newSearch, ending in the typeahead query instead.
        pData = new ArrayList<>();
        mScrollidSearch = null;

        recyclerViewSetup();

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.smoothScrollToPosition(0);
        }
        if (mRecyclerView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        queryAllElasticSearchApiTypeahead(query, type);
    }

    @Override
    public boolean onItemClick(int position) {
        // Guards against clicks while the adapter holds no items.
        if (mWorkplaceAdapter.getItemCount() > 0) {
            AbstractFlexibleItem clickedItem = mWorkplaceAdapter.getItem(position);

            // Header rows are ignored; every other item is treated as a WorkplaceInformation.
            if (!(clickedItem instanceof IHeader)) {
                Intent startProfileIntent = new Intent(getActivity(), WorkPlaceProfileActivity.class);

                startProfileIntent.putExtra("FETCH_WORKPLACE_PROFILE", false); // We send all data no need to fetch over the network.

                // Set and forward clicked item details
                WorkplaceInformation data = new WorkplaceInformation();
                WorkplaceInformation clickedWorkplaceInfo = (WorkplaceInformation) clickedItem;

                data.setWorkplace_id(clickedWorkplaceInfo.getWorkplace_id());
                data.setProfileImage(clickedWorkplaceInfo.getProfileImage());
                data.setWorkplace_name(clickedWorkplaceInfo.getWorkplace_name());
                data.setWorkplace_number(clickedWorkplaceInfo.getWorkplace_number());
                data.setWorkplace_address(clickedWorkplaceInfo.getWorkplace_address());
                data.setWorkplace_tags(clickedWorkplaceInfo.getWorkplace_tags());
                data.setCategory(clickedWorkplaceInfo.getCategory());
                data.setWorkplace_lat(clickedWorkplaceInfo.getWorkplace_lat());
                data.setWorkplace_lng(clickedWorkplaceInfo.getWorkplace_lng());

                //getting user's lat and lng


                double lat = ChatFindApplication.getLastlatitude();
                double lng = ChatFindApplication.getLastlongitude();
                // Distance is recalculated from the user's last location only when neither
                // coordinate is -1; otherwise direction and distance stay unset. Workplace
                // coordinates are passed as strings built by concatenation.
                if(lat!=-1 && lng!=-1) {
                    data.setWorkplace_direction(Utils.formatDistance(Utils.calculateDistanceMetresOrMiles(lat, lng,
                            clickedWorkplaceInfo.getWorkplace_lat() + "", clickedWorkplaceInfo.getWorkplace_lng() + "")));

                    // The same distance is calculated again and truncated to an int for the
                    // numeric field.
                    data.setDistance((int) (Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(),
                            ChatFindApplication.getLastlongitude(), clickedWorkplaceInfo.getWorkplace_lat() + "", clickedWorkplaceInfo.getWorkplace_lng() + "")));
                }


                startProfileIntent.putExtra("workplaceDetails", data);

                getActivity().startActivity(startProfileIntent);

                // Called right after startActivity, so the slide animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        // Returns false in every case, whether or not a profile was opened.
        return false;
    }

    /**
     * Requires onCreateView to have run first, since loadingMore is only assigned there.
     */
    public void showLoadingMore(boolean showLoadMore) {
        loadingMore.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Intentionally empty.
     */
    public void queryLocation() {
        // nothing
    }
}
