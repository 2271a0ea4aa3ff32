/*
 * Shows people from the Supernova API as a paged list inside a tab. Each request sends the page
 * size, the device's last known position, the user id and the scroll id from the previous page.
 * The placeholder defaultQuery selects browsing instead of searching. People from each page are
 * added to pData, and the whole list is pushed to the adapter. An endless-scroll listener asks for
 * more pages until the server's total is reached. newSearch and newSearchTypeahead raise
 * mSearchGeneration and reset the paging state, so responses to older requests are dropped.
 * Tapping a person opens either their profile or the user's own.
 */
package com.elvatec.chatfind.ui.fragments.Search;

import android.content.Intent;
import android.os.Bundle;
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
import com.elvatec.chatfind.adapters.PeopleInformation;
import com.elvatec.chatfind.adapters.SearchPeopleAdapter;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.MyProfileActivity;
import com.elvatec.chatfind.ui.fragments.TabFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists people found through the Supernova search API.
 */

public class ElasticSearchPeopleFragment extends TabFragment implements FlexibleAdapter.OnItemClickListener {

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private RelativeLayout mNoResultsMessageContainer;
    /**
     * Hidden when the view is created.
     */
    private View mGpsErrorMessageContainer;
    // SEARCH by Location
    private SupernovaService mSupernovaService;
    /**
     * Null for the first page. It is replaced by each response that carries a scroll id and sent
     * with the next request so the server continues from there. New searches clear it.
     */
    private String mScrollidSearch= null;
    /**
     * Raised by every new search. Each request keeps the value it started with, and its callbacks
     * return early if the value has changed. For example, a request started at 3 whose reply
     * arrives after newSearch set 4 is dropped.
     */
    private int mSearchGeneration = 0;

    /**
     * The latest response; onLoadMore compares its total with the number of people already held.
     */
    private SupernovaSearchResult mSearchResult;
    private SearchPeopleAdapter mPeopleAdapter;
    /**
     * pData holds every person loaded so far for the current search, across all pages.
     */
    private List<AbstractFlexibleItem> pData = new ArrayList<>();

    /**
     * Compared for equality to choose the browse call over search and to skip tag reordering.
     */
    private String defaultQuery = "%22"; // set default query if not set.

    private View loadingMore;

    // Set search query value as you type:
    private String searchQuery = defaultQuery;

    /**
     * Read once when the fragment object is constructed.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

    public ElasticSearchPeopleFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mRootView = inflater.inflate(R.layout.search_people, container, false);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.people_list);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
        mGpsErrorMessageContainer = mRootView.findViewById(R.id.gps_error_message_container);
        mGpsErrorMessageContainer.setVisibility(View.GONE);
        mNoResultsMessageContainer = (RelativeLayout) mRootView.findViewById(R.id.no_results_message_container);
        // Both message containers start hidden; populateList shows the no-results one when the
        // list is empty.
        mNoResultsMessageContainer.setVisibility(View.GONE);

        // The adapter reports taps back to this fragment's onItemClick.
        mPeopleAdapter = new SearchPeopleAdapter(this);
        mRecyclerView.setAdapter(mPeopleAdapter);

        // The layout manager and scroll listener must be attached before the first page arrives.
        recyclerViewSetup();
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
                // Returning false leaves the event to the RecyclerView's normal handling; this
                // listener only changes whether the parent may intercept.
                return false;
            }
        });
        // The service is created before the first query, because queryPeopleElasticSearchApi does
        // nothing while it is null.
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);
        // Looked up here, before the query below starts; the query's callbacks toggle this row
        // through showLoadingMore.
        loadingMore = mRootView.findViewById(R.id.loadingMore);
        // Runs the current query; the placeholder query browses people near the user.
        queryPeopleElasticSearchApi(searchQuery);

        return mRootView;
    }

    /**
     * Each call installs a new layout manager and replaces any old scroll listener, which resets
     * its page count for a new search.
     */
    private void recyclerViewSetup() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A new search starts a new listener, so its page counting starts again.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page unless all of the server's results are already held.
                if (mSearchResult == null
                        || pData == null
                        || mSearchResult.getTotalresults() != pData.size()) {
                    showLoadingMore(true);
                    queryPeopleElasticSearchApi(searchQuery);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds one page request from the query, page size, location, sort order, scroll id and user
     * id. It sends the request to search or, for the placeholder query, to browse. Each callback
     * checks the generation before touching the list.
     */
    private void queryPeopleElasticSearchApi(String query) {

        // Set search query value as you type:
        searchQuery = query;

        if (mSupernovaService != null) {
            SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
            // Page size comes from SupernovaClient.SEARCH_SIZE.
            searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
            // Uses the last position stored by the application.
            location.setLat(ChatFindApplication.getLastlatitude());
            location.setLon(ChatFindApplication.getLastlongitude());

            searchPayload.setSortbylocationsortorder(Utils.string(R.string.search_location_sort_order));
            searchPayload.setLocation(location);
            searchPayload.setSearchterm(query);
            // A null scroll id asks for the first page.
            searchPayload.setScrollid(mScrollidSearch);
            searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_people)});

            // The user id is sent only when non-empty.
            if (mLoggedInUserId!= null && !TextUtils.isEmpty(mLoggedInUserId)) {
                searchPayload.setUserid(mLoggedInUserId);
            }

            // Captured now so the callbacks can tell whether a newer search has started meanwhile.
            final int generation = mSearchGeneration;
            // The placeholder query means "no search term": browse instead of search.
            if (!query.equals(defaultQuery)) {
                mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        // The original query is passed on so matching tags can be moved to the
                        // front.
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        // On failure the loading row is hidden and the people already held are
                        // shown again, or the no-results message if there are none.
                        showLoadingMore(false);
                        populateList(pData);
                        t.printStackTrace();
                    }

                });
            } else {
                // Browse is sent with no search term, overriding the placeholder set above.
                searchPayload.setSearchterm(null);
                mSupernovaService.searchGlobalBrowse(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        showLoadingMore(false);
                        populateList(pData);
                        t.printStackTrace();
                    }

                });
            }
        }
    }

    /**
     * Stores the reply as mSearchResult and keeps the previous scroll id when the reply has none.
     * It then turns the reply's records into list items. With no body, it shows again the people
     * already held.
     */
    private void processResponse(Response<SupernovaSearchResult> response, String query) {
        showLoadingMore(false);
        if (response.body() != null) {

            SupernovaSearchResult result = response.body();
            mSearchResult = result;

            // keep the scroll id for the next page
            if (result.getScrollid() != null) {
                mScrollidSearch = result.getScrollid();
            }

            SupernovaRawData[] rawdatalist = result.getRawdatalist();

            parseSearchResponse(rawdatalist, query);
        } else {
            // Not successful but server responded
            Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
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
            searchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_people)});
            if (mLoggedInUserId!= null && !TextUtils.isEmpty(mLoggedInUserId)) {
                searchPayload.setUserid(mLoggedInUserId);
            }
            final int generation = mSearchGeneration;
            mSupernovaService.searchGlobalSearch(searchPayload).enqueue(new Callback<SupernovaSearchResult>() {

                @Override
                public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                    if (generation != mSearchGeneration) {
                        return;
                    }
                    processResponse(response, typeaheadQuery);
                }

                @Override
                public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                    if (generation != mSearchGeneration) {
                        return;
                    }
                    showLoadingMore(false);
                    populateList(pData);
                    t.printStackTrace();
                }

            });
        }
    }

    /**
     * Turns each record that has a person into a PeopleInformation, adds it to pData and shows the
     * whole list; records without a person are skipped.
     */
    private void parseSearchResponse(SupernovaRawData[] rawdatalist, String queryString) {

        // Loop through the datalist
        for (final SupernovaRawData record : rawdatalist) {

            if (record.getPeople() != null) {
                final SupernovaRawData.People people = record.getPeople();
                PeopleInformation data = new PeopleInformation();

                // A missing profile image is replaced by the placeholder contact image.
                String profileImageUrl = people.getProfile_img() == null ?
                        Constants.placeholder_contact_img :
                        people.getProfile_img();
                data.setProfileImage(profileImageUrl);
                data.setFirstName(people.getFirst_name());
                data.setLastName(people.getLast_name());
                data.setDisplayName(people.getName());

                String[] tags = people.getTags();

                // Move tags matching the search term to the front
                if (tags != null && tags.length > 0 && !queryString.equalsIgnoreCase(defaultQuery)) {
                    ArrayList<String> sortedTags = new ArrayList<>();
                    for (String tag : tags) {
                        if (tag.toLowerCase().contains(queryString.toLowerCase())) {
                            sortedTags.add(tag);
                        }
                    }
                    for (String tag : tags) {
                        if (!sortedTags.contains(tag)) {
                            sortedTags.add(tag);
                        }
                    }
                    tags = sortedTags.toArray(new String[0]);
                }

                data.setTags(tags);
                data.setPerson_id(people.getDocumentid());
                // Position and company are not in the search data, so both are set to empty
                // strings.
                data.setPosition("");
                data.setCompany("");
                data.setEmail(people.getEmail());

                // Coordinates of 0 mean no position; a last location of -1 means the device
                // position is unknown.
                if (people.getLatitude() != 0 && people.getLongitude() != 0) {
                    double lastlatitude = ChatFindApplication.getLastlatitude();
                    double lastlongitude = ChatFindApplication.getLastlongitude();

                    if (lastlatitude != -1 && lastlongitude != -1) {
                        double distance = Utils.calculateDistanceMetresOrMiles(lastlatitude, lastlongitude,
                                String.valueOf(people.getLatitude()), String.valueOf(people.getLongitude()));
                        // The distance is truncated to an int, so 12.9 becomes 12; when either
                        // position is missing, no distance is set.
                        data.setDistance((int) distance);
                    }
                }

                data.setCity(people.getCity_name());
                data.setCountry(people.getCountry_name());

                // Items accumulate in pData across pages, and the whole list is handed to the
                // adapter each time.
                pData.add(data);
            }
        }

        // Runs even when no record had a person, so an empty first page shows the no-results
        // message.
        populateList(pData);

    }

    /**
     * An empty list hides the RecyclerView and shows the no-results message. Otherwise the adapter
     * gets a copy of the list, so later additions to pData do not change its data, and the loaded
     * count is given as the server list size. The progress bar is hidden in both cases.
     */
    private void populateList(List<AbstractFlexibleItem> pData) {
        if (pData.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultsMessageContainer.setVisibility(View.VISIBLE);
        } else {
            mNoResultsMessageContainer.setVisibility(View.GONE);
            mPeopleAdapter.updateDataSet(new ArrayList<>(pData));
            mPeopleAdapter.setServerListSize(pData.size());
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the list and starts a new search.
     */
    public void newSearch(String query) {
        // Raising the generation first makes replies to requests already in flight return early;
        // pData becomes a new list instead of being cleared.
        mSearchGeneration++;
        pData = new ArrayList<>();
        mScrollidSearch = null;
        mSearchResult = null;
        searchQuery = query;

        // Before the view exists, onCreateView runs the search with searchQuery.
        if (mRecyclerView == null) {
            return;
        }
        // A fresh scroll listener restarts page counting for the new query.
        recyclerViewSetup();
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.smoothScrollToPosition(0);
        mProgressBar.setVisibility(View.VISIBLE);

        // Called only when the view exists, so the callbacks can update the list.
        queryPeopleElasticSearchApi(query);
    }

    /**
     * Clears the list and starts a new typeahead search.
     */
    public void newSearchTypeahead(String query, String type) {
        // Same reset as newSearch, but the request goes through the typeahead search.
        mSearchGeneration++;
        pData = new ArrayList<>();
        mScrollidSearch = null;
        mSearchResult = null;
        searchQuery = query;

        // Before the view exists, onCreateView runs the search with searchQuery.
        if (mRecyclerView == null) {
            return;
        }
        recyclerViewSetup();
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.smoothScrollToPosition(0);
        mProgressBar.setVisibility(View.VISIBLE);

        queryAllElasticSearchApiTypeahead(query, type);
    }

    @Override
    public boolean onItemClick(int position) {
        // Ignores taps while the adapter is empty; only PeopleInformation items open a profile.
        if (mPeopleAdapter.getItemCount() > 0) {
            AbstractFlexibleItem clickedItem = mPeopleAdapter.getItem(position);

            if (clickedItem instanceof PeopleInformation) {
                PeopleInformation peopleData = (PeopleInformation) clickedItem;
                Intent intent;
                Bundle data = new Bundle();

                // Tapping your own result opens your profile instead of the contact screen.
                if (mLoggedInUserId.equals(peopleData.getPerson_id())) {
                    data.putString("member_display_name", peopleData.getDisplayName());
                    intent = new Intent(getActivity(), MyProfileActivity.class);
                } else {
                    intent = new Intent(getActivity(), ContactProfileActivity.class);
                    data.putString("member_profile_img", peopleData.getProfileImage());
                    data.putString("member_user_id", peopleData.getPerson_id());
                    data.putStringArray("tags", peopleData.getTags());
                    data.putString("member_display_name", peopleData.getDisplayName());
                    data.putString("member_company", peopleData.getCompany());
                    data.putString("member_position", peopleData.getPosition());
                    data.putString("member_city", peopleData.getCity());
                    data.putString("member_country", peopleData.getCountry());
                    data.putString("member_first_name", peopleData.getFirstName());
                    data.putString("member_last_name", peopleData.getLastName());
                    data.putString("member_user_email", peopleData.getEmail());
                    data.putString("isghost", peopleData.getGhost());
                    // Every contact detail goes in the bundle, and FETCH_CONTACT_PROFILE is set to
                    // false.
                    data.putBoolean("FETCH_CONTACT_PROFILE", false);
                }
                intent.putExtras(data);

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        // Returns false whichever branch ran.
        return false;
    }

    /**
     * Shows or hides the loading row at the end of the list.
     */
    public void showLoadingMore(boolean showLoadMore) {
        loadingMore.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
    }
}
