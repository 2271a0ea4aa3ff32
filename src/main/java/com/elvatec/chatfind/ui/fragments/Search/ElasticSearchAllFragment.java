/*
 * Shows one paged list that mixes people, workplaces and posts returned by the Supernova search
 * service, and opens the matching profile or post screen when a row is tapped. onCreateView builds
 * the list and sends a first request with the default term. newSearch and newSearchTypeahead reset
 * the paging state (scroll id, pData and the scroll listener) and then query again, while endless
 * scrolling asks queryAllElasticSearchApi for the next page of the stored searchQuery. Each reply
 * is checked against searchQuery so stale replies are dropped, and its scroll id is kept for the
 * next page. parseSearchResponse appends converted items to the shared pData list, and
 * populateList hands the adapter a copy of it.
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
import com.elvatec.chatfind.adapters.PeopleInformation;
import com.elvatec.chatfind.adapters.PostInformation;
import com.elvatec.chatfind.adapters.SearchCombinedAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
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
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;
import com.elvatec.chatfind.ui.fragments.TabFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ElasticSearchAllFragment extends TabFragment implements FlexibleAdapter.OnItemClickListener {

    // Constants
    public static final int OPEN_VIEW_POST = 9999;


    private String mScrollidAutocomplete = null;
    /**
     * Scroll id from the latest reply, sent with the next request so the server returns the
     * following page; null asks for the first page, and both new-search methods reset it to null.
     */
    private String mScrollidSearch = null;

    /**
     * Every item loaded so far for the current term, across all pages, in arrival order; replaced
     * by a new list on each new search and edited in place when an opened post comes back changed.
     */
    private List<AbstractFlexibleItem> pData = new ArrayList<>();
    private View mGpsErrorMessageContainer;
    private View loadingMore;
    private RelativeLayout mNoResultsMessageContainer;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private SearchCombinedAdapter mCombinedAdapter;
    /**
     * Last reply body kept by processResponse; onLoadMore compares its total with the number of
     * loaded items to decide whether another page exists.
     */
    private SupernovaSearchResult mSearchResult;

    private SupernovaService mSupernovaService;

    private EndlessRecyclerOnScrollListener mScrollListener;

    /**
     * Request code used by checkLocationPermissionGranted for its permission request.
     */
    private int CODE_PERMISSION_ACCESS_COARSE_LOCATION = 125;

    private HashMap<String, String> mQuery;

    /**
     * Overwritten with the distance of each person parsed, so it holds the value of the last
     * person in the latest page.
     */
    private int currentDistance = -9999;

    private int mListIndex = 0;

    /**
     * When the term equals this value, queryAllElasticSearchApi calls the browse endpoint with no
     * term instead of the search endpoint; parseSearchResponse compares against the same literal
     * to skip tag reordering.
     */
    private String defaultQuery ="%22";
    /**
     * Term of the most recent request; each callback compares its own term with this field and
     * ignores the reply if a newer search has started. It starts as the default value, so the
     * first load is a browse.
     */
    private String searchQuery ="%22";

    /**
     * Read once when the fragment instance is created; it falls back to an empty string when no
     * user id is stored, and the request then goes out without a user id.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

    public ElasticSearchAllFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.search_people, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.people_list);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        loadingMore = rootView.findViewById(R.id.loadingMore);
        mGpsErrorMessageContainer = rootView.findViewById(R.id.gps_error_message_container);
        // Both message panels start hidden; populateList decides which one to show once a reply
        // arrives.
        mGpsErrorMessageContainer.setVisibility(View.GONE);

        mNoResultsMessageContainer = (RelativeLayout) rootView.findViewById(R.id.no_results_message_container);
        mNoResultsMessageContainer.setVisibility(View.GONE);

        // The fragment is passed in, and it implements FlexibleAdapter's item-click callback,
        // onItemClick.
        mCombinedAdapter = new SearchCombinedAdapter(this);

        mRecyclerView.setAdapter(mCombinedAdapter);


        // Must run after mRecyclerView is assigned, because it sets the layout manager and scroll
        // listener on that view.
        recyclerViewSetup();

        // On down and up it asks the parents not to intercept, so an enclosing scrolling container
        // does not steal the list's gestures; other actions give interception back. Returning
        // false leaves the event to the RecyclerView's own handling.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });

        // The service must exist before the first query, because both query methods do nothing
        // while mSupernovaService is null.
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);

        // searchQuery still holds the default value here, so this loads the first browse page.
        queryAllElasticSearchApi(searchQuery);

        return rootView;
    }

    /**
     * Creates a new LinearLayoutManager each time, and the endless-scroll listener is built around
     * that manager, so the two are always replaced together.
     */
    private void recyclerViewSetup() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        if (mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                // Loads another page unless the last result's total equals the number of items
                // already held. For example, a total of 45 with 40 loaded fetches more, while 45
                // of 45 stops. Before any reply, mSearchResult is null, so a request is always
                // sent. The request reuses searchQuery, so the page continues the current term.
                if(mSearchResult==null
                        || pData==null
                        || mSearchResult.getTotalresults()!=pData.size()) {
                    showLoadingMore(true);
                    queryAllElasticSearchApi(searchQuery);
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
        Log.v("ElasticAll", "onResume");
    }

    public void queryLocation() {

    }

    /**
     * Requests fine location, external storage and camera together under a single request code
     * when a permission check reports one of them as not granted.
     */
    private void checkLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {

            requestPermissions( new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, CODE_PERMISSION_ACCESS_COARSE_LOCATION );
            return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the host activity to rebuild its options menu once this fragment is being
        // destroyed.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Stores the term as the current one before sending, so replies for any earlier term are
     * ignored. The payload carries the page size, the last known device position, the sort order
     * from resources, the current scroll id and, when stored, the user id.
     */
    public void queryAllElasticSearchApi(final String query) {
        this.searchQuery = query;
        if (mSupernovaService != null) {
            SupernovaSearchPayload payload = new SupernovaSearchPayload();
            payload.setSize(SupernovaClient.SEARCH_SIZE);
            SupernovaSearchPayload.SearchLocation locationModel = new SupernovaSearchPayload.SearchLocation();
            locationModel.setLat(ChatFindApplication.getLastlatitude());
            locationModel.setLon(ChatFindApplication.getLastlongitude());
            payload.setLocation(locationModel);
            payload.setSortbylocationsortorder(Utils.string(R.string.search_location_sort_order));
            payload.setSearchterm(query);
            payload.setScrollid(mScrollidSearch);

            if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                payload.setUserid(mLoggedInUserId);
            }

            // The default term goes to the browse endpoint with the search term cleared; any other
            // term uses the search endpoint. Both reply paths share processResponse.
            if(!query.equals(defaultQuery)) {
                mSupernovaService.searchGlobalSearch(payload).enqueue(new Callback<SupernovaSearchResult>() {
                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call,
                                           Response<SupernovaSearchResult> response) {
                        processResponse(response,query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable throwable) {
                        // On failure the footer spinner is hidden, and the current list is
                        // re-rendered only if this term is still current, which also hides the
                        // full-screen progress bar.
                        showLoadingMore(false);
                        throwable.printStackTrace();
                        if (query.equals(searchQuery)) {
                            populateList(pData);
                        }
                    }
                });
            } else {
                payload.setSearchterm(null);
                mSupernovaService.searchGlobalBrowse(payload).enqueue(new Callback<SupernovaSearchResult>() {
                    @Override
                    public void onResponse(Call<SupernovaSearchResult> call,
                                           Response<SupernovaSearchResult> response) {
                        processResponse(response, query);
                    }

                    @Override
                    public void onFailure(Call<SupernovaSearchResult> call, Throwable throwable) {
                        showLoadingMore(false);
                        throwable.printStackTrace();
                        if (query.equals(searchQuery)) {
                            populateList(pData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the footer for every reply, even a stale one, before dropping replies whose term is no
     * longer current. A scroll id is stored only when the server sends one, so a reply without it
     * leaves the previous id for the next page. Retrofit gives a null body for unsuccessful
     * responses; that case re-renders the existing items.
     */
    private void processResponse(Response<SupernovaSearchResult> response, String searchTerm) {
        showLoadingMore(false);
        if (!searchTerm.equals(searchQuery)) {
            return;
        }
        if (response.body() != null) {
            SupernovaSearchResult body = response.body();
            mSearchResult = body;

            if (body.getScrollid() != null)
            {
                mScrollidSearch = body.getScrollid();
            }
            SupernovaRawData[] data = body.getRawdatalist();
            parseSearchResponse(data, searchTerm);
        } else {
            Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
            populateList(pData);
        }
    }

    /**
     * A request to show the footer is ignored while the full-screen progress bar is visible, as it
     * is during a new search's first page; hiding always applies.
     */
    public void showLoadingMore(boolean show) {
        if (show && mProgressBar.getVisibility() == View.VISIBLE)
            return;

        loadingMore.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Like queryAllElasticSearchApi, but it always uses the search endpoint with a fixed ascending
     * location sort. The reply is handled inline: mSearchResult is not updated and the footer is
     * not hidden, so onLoadMore still compares against the previous stored result.
     */
    public void queryAllElasticSearchApiTypeahead(final String query, String filter) {
        this.searchQuery =query;

        if (mSupernovaService != null) {
            SupernovaSearchPayload payload = new SupernovaSearchPayload();
            payload.setScrollid(mScrollidSearch);
            payload.setSize(SupernovaClient.SEARCH_SIZE);
            payload.setSearchterm(query);
            SupernovaSearchPayload.SearchLocation locationModel = new SupernovaSearchPayload.SearchLocation();
            locationModel.setLat(ChatFindApplication.getLastlatitude());
            locationModel.setLon(ChatFindApplication.getLastlongitude());
            payload.setLocation(locationModel);
            payload.setSortbylocationsortorder("ASC");

            if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                payload.setUserid(mLoggedInUserId);
            }

            mSupernovaService.searchGlobalSearch(payload).enqueue(new Callback<SupernovaSearchResult>() {
                @Override
                public void onResponse(Call<SupernovaSearchResult> call,
                                       Response<SupernovaSearchResult> response) {
                    // Drops replies for a term that has since been replaced by a newer search.
                    if (!query.equals(searchQuery)) {
                        return;
                    }
                    if (response.body() != null) {
                        SupernovaSearchResult body = response.body();
                        if (body.getScrollid() != null) {
                            mScrollidSearch = body.getScrollid();
                        }

                        SupernovaRawData[] data = body.getRawdatalist();

                        parseSearchResponse(data, query);
                    } else {
                        Log.d(ChatFindApplication.TAG, "post: search !isSuccessful() ");
                        populateList(pData);
                    }
                }

                @Override
                public void onFailure(Call<SupernovaSearchResult> call, Throwable throwable) {
                    throwable.printStackTrace();
                    if (query.equals(searchQuery)) {
                        populateList(pData);
                    }
                }
            });
        }
    }


    /**
     * Converts each raw entry into one list item, checking people first, then business, then post;
     * an entry with none of the three is skipped. All new items are appended to pData, and the
     * whole list is rendered once at the end.
     */
    private void parseSearchResponse(SupernovaRawData[] data, String searchTerm) {
        for (SupernovaRawData r : data) {
            if (r.getPeople() != null) {
                final SupernovaRawData.People people = r.getPeople();
                PeopleInformation people_data = new PeopleInformation();

                // A missing profile image is replaced by the placeholder contact image.
                String profileImageUrl = people.getProfile_img() == null ?
                        Constants.placeholder_contact_img :
                        people.getProfile_img();
                people_data.setProfileImage(profileImageUrl);
                people_data.setFirstName(people.getFirst_name());
                people_data.setLastName(people.getLast_name());
                people_data.setDisplayName(people.getName());

                String[] tags = null;
                if (people.getTags()==null) {
                    tags = null;
                } else {
                    tags = people.getTags();
                }

                // Move tags matching the search term to the front
                if(tags!=null && tags.length>0 && !searchTerm.equalsIgnoreCase("%22")) {
                    ArrayList<String> sortedTags = new ArrayList<>();
                    for(String tag: tags) {
                        if(tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                            sortedTags.add(tag);
                        }
                    }

                    for(String tag: tags) {
                        if(!sortedTags.contains(tag)) {
                            sortedTags.add(tag);
                        }
                    }

                    if(sortedTags.size()>0) {
                        tags = sortedTags.toArray(new String[0]);
                    }

                }

                people_data.setTags(tags);

                people_data.setPerson_id(people.getDocumentid());
                // Position and company are set to empty strings, and onItemClick forwards these
                // values to the contact profile.
                people_data.setPosition("");
                people_data.setCompany("");

                people_data.setEmail(people.getEmail());

                // A zero latitude or longitude is treated as no location. The distance is computed
                // only when the device position is known, where -1 marks an unknown coordinate;
                // otherwise the item keeps its default distance.
                if (people.getLatitude() != 0 && people.getLongitude() != 0) {
                    double lastlatitude = ChatFindApplication.getLastlatitude();
                    double lastlongitude = ChatFindApplication.getLastlongitude();

                    if (lastlatitude!=-1 && lastlongitude!=-1) {
                        // The person's coordinates are passed as strings, and the result is
                        // truncated to an int.
                        double distanceKm = Utils.calculateDistanceMetresOrMiles(lastlatitude, lastlongitude,
                                String.valueOf(people.getLatitude()), String.valueOf(people.getLongitude()));

                        people_data.setDistance((int) distanceKm);
                    }
                }

                people_data.setCity(people.getCity_name());
                people_data.setCountry(people.getCountry_name());
                currentDistance = people_data.getDistance();
                pData.add(people_data);
            } else if (r.getBusiness() != null) {
                final SupernovaRawData.Business business = r.getBusiness();
                WorkplaceInformation workplaceData = new WorkplaceInformation();

                workplaceData.setWorkplace_id(business.getDocumentid());
                workplaceData.setProfileImage(business.getProfile_img());
                workplaceData.setWorkplace_name(business.getName());
                workplaceData.setWorkplace_number(business.getNumber());
                workplaceData.setWorkplace_address(business.getStreet1());
                workplaceData.setWorkplace_tags((business.getTags()));
                workplaceData.setCategory(business.getCategory());

                if (business.getLatitude() != 0 && business.getLongitude() != 0) {
                    workplaceData.setWorkplace_lat(business.getLatitude());
                    workplaceData.setWorkplace_lng(business.getLongitude());
                }

                // The label switches to metres below 1. For example, 0.35 becomes 350 and gives
                // "350m away", while 2.8 keeps kilometres and truncates to "2km away".
                double distance = business.getDistance();
                String distanceString;
                String measuringUnit = distance < 1.0 ? "m away" : "km away";
                distance = distance < 1.0 ? distance * 1000 : distance;
                distanceString = (int) distance + measuringUnit;

                workplaceData.setWorkplace_direction(distanceString);
                // The numeric distance is truncated from the raw value, separately from the label,
                // so 0.35 is stored as 0.
                workplaceData.setDistance((int) business.getDistance());
                pData.add(workplaceData);
            } else if(r.getPost() != null) {
                final SupernovaRawData.Post post = r.getPost();
                PostInformation postInformation = new PostInformation();

                postInformation.setPostid(post.getPostid());
                postInformation.setTitle(post.getTitle());
                postInformation.setDescription(post.getDescription());
                postInformation.setImageurls(post.getImageurls());
                postInformation.setAssociateaccountid(post.getAssociateaccountid());
                postInformation.setAssociateaccountname(post.getAssociateaccountname());
                postInformation.setAssociateaccountavatar(post.getAssociateaccountavatar());
                postInformation.setAssociateaccounttype(post.getAssociateaccounttype());
                postInformation.setPostedbyaccountid(post.getPostedbyaccountid());
                postInformation.setPostedbyaccountavatar(post.getPostedbyaccountavatar());
                postInformation.setPostedbyaccountname(post.getPostedbyaccountname());
                postInformation.setPostedbyaccounttype(post.getPostedbyaccounttype());
                postInformation.setLocations(post.getLocations());
                // The creation timestamp and the impression count are stored as strings.
                postInformation.setCreateAt(String.valueOf(post.getCreatetimestamp()));
                postInformation.setDealDiscountTitle(post.getDiscounttitle());
                postInformation.setDealVoucherCode(post.getVouchercode());
                postInformation.setDiscountExpiryTimestamp(post.getDiscountexpirytimestamp());

                postInformation.setCategories(post.getCategories());
                postInformation.setLikes(post.getLikes());
                postInformation.setImpressioncount(String.valueOf(post.getImpressioncount()));

                postInformation.setProducts(post.getProducts());
                // Post tags default to an empty array rather than null; null tags and a null term
                // are skipped during matching, and the reordering follows the same rule as for
                // people.
                String[] tags = new String[0];
                if (post.getTags() != null) {
                    tags = post.getTags();
                    if(tags.length>0  && !searchTerm.equalsIgnoreCase("%22")) {
                        ArrayList<String> sortedTags = new ArrayList<>();
                        for(String tag: tags) {
                            if(tag!=null && searchTerm!=null && tag.toLowerCase().contains(searchTerm.toLowerCase())) {
                                sortedTags.add(tag);
                            }
                        }

                        for(String tag: tags) {
                            if(!sortedTags.contains(tag)) {
                                sortedTags.add(tag);
                            }
                        }

                        if(sortedTags.size()>0) {
                            tags = sortedTags.toArray(new String[0]);
                        }
                    }
                }

                postInformation.setTags(tags);

                pData.add(postInformation);
            }
        }

        // Called once per page with the full accumulated list, not only the items from this page.
        populateList(pData);
    }

    /**
     * An empty list hides the RecyclerView and shows the no-results panel. Otherwise both message
     * panels are hidden, and the adapter gets a fresh copy of pData together with its size as the
     * server list size. Every caller in this class passes pData, and the full-screen progress bar
     * is hidden in both cases.
     */
    private void populateList(List<AbstractFlexibleItem> filtered_list) {
        if (filtered_list.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoResultsMessageContainer.setVisibility(View.VISIBLE);
        } else {
            mGpsErrorMessageContainer.setVisibility(View.GONE);
            mNoResultsMessageContainer.setVisibility(View.GONE);
            // A copy is passed so that later pages appended to pData do not change the adapter's
            // list under it.
            mCombinedAdapter.updateDataSet(new ArrayList<AbstractFlexibleItem>(pData));
            mCombinedAdapter.setServerListSize(pData.size());
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Resets the scroll id and replaces pData before querying, so the new term's first page is not
     * appended to the old results. The list stays hidden behind the full-screen progress bar until
     * populateList runs. This relies on onCreateView having run, since recyclerViewSetup uses
     * mRecyclerView.
     */
    public void newSearch(String searchText) {
        mScrollidSearch = null;
        pData = new ArrayList<>();
        // This replaces the earlier endless-scroll listener with a fresh one, so only one
        // listener fires onLoadMore on a scroll.
        recyclerViewSetup();

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.smoothScrollToPosition(0);
        }

        if (mRecyclerView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        queryAllElasticSearchApi(searchText);
    }

    /**
     * Performs the same reset as newSearch, then queries through the typeahead path, passing site
     * as the filter.
     */
    public void newSearchTypeahead(String searchText, String site) {
        mScrollidSearch = null;
        pData = new ArrayList<>();
        recyclerViewSetup();

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.smoothScrollToPosition(0);
        }

        if (mRecyclerView != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        queryAllElasticSearchApiTypeahead(searchText, site);
    }

    /**
     * The runtime type of the tapped item picks the target screen. A person whose id matches the
     * logged-in user opens the user's own profile with only the display name; any other person
     * opens the contact profile with every field. Workplaces and posts open their own screens. The
     * method returns false in every case.
     */
    @Override
    public boolean onItemClick(int position) {
        if (mCombinedAdapter.getItemCount() > 0) {
            Intent intent;
            Bundle data;

            AbstractFlexibleItem launchData = mCombinedAdapter.getItem(position);

            if ( launchData instanceof PeopleInformation) {
                PeopleInformation peopleData = (PeopleInformation) launchData;

                // The user id is read from preferences again at click time rather than taken from
                // mLoggedInUserId.
                String loggedInUserId = UserPreferences.getInstance().readFromPreferences( "user_id", "");

                if(loggedInUserId.equals(peopleData.getPerson_id())) {
                    //Logged in user
                    data = new Bundle();
                    data.putString("member_display_name", peopleData.getDisplayName());

                    intent = new Intent(getActivity(), MyProfileActivity.class);
                    intent.putExtras(data);
                } else {
                    //Contact profile
                    intent = new Intent(getActivity(), ContactProfileActivity.class);

                    data = new Bundle();
                    data.putString("member_profile_img", peopleData.getProfileImage());
                    data.putString("member_user_id", peopleData.getPerson_id());
                    data.putStringArray("tags", peopleData.getTags());
                    data.putString("member_display_name",peopleData.getDisplayName());
                    data.putString("member_company", peopleData.getCompany());
                    data.putString("member_position", peopleData.getPosition());
                    data.putString("member_city", peopleData.getCity());
                    data.putString("member_country", peopleData.getCountry());
                    data.putString("member_first_name", peopleData.getFirstName());
                    data.putString("member_last_name", peopleData.getLastName());
                    data.putString("member_user_email",peopleData.getEmail());
                    data.putString("isghost", peopleData.getGhost());
                    data.putBoolean("FETCH_CONTACT_PROFILE", false);

                    intent.putExtras(data);
                }

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (launchData instanceof WorkplaceInformation) {
                intent = new Intent(getActivity(), WorkPlaceProfileActivity.class);
                intent.putExtra("FETCH_WORKPLACE_PROFILE", false);

                // Builds a new workplace object with selected fields copied over. Direction and
                // distance are recomputed from the current device position only when it is known,
                // so otherwise the copy leaves them unset.
                WorkplaceInformation original_workplace_data = (WorkplaceInformation) launchData;
                WorkplaceInformation filtered_workplace_data = new WorkplaceInformation();
                filtered_workplace_data.setWorkplace_id(original_workplace_data.getWorkplace_id());
                filtered_workplace_data.setProfileImage(original_workplace_data.getProfileImage());
                filtered_workplace_data.setWorkplace_name(original_workplace_data.getWorkplace_name());
                filtered_workplace_data.setWorkplace_number(original_workplace_data.getWorkplace_number());
                filtered_workplace_data.setWorkplace_address(original_workplace_data.getWorkplace_address());
                filtered_workplace_data.setWorkplace_tags((original_workplace_data.getWorkplace_tags()));
                filtered_workplace_data.setCategory(original_workplace_data.getCategory());
                filtered_workplace_data.setWorkplace_lat(original_workplace_data.getWorkplace_lat());
                filtered_workplace_data.setWorkplace_lng(original_workplace_data.getWorkplace_lng());

                double currentLatitude = ChatFindApplication.getLastlatitude();
                double currentLongitude = ChatFindApplication.getLastlongitude();

                if (currentLatitude!=-1 && currentLongitude!=-1) {
                    filtered_workplace_data.setWorkplace_direction(Utils.formatDistance(
                            Utils.calculateDistanceMetresOrMiles(currentLatitude, currentLongitude,
                                    ""+original_workplace_data.getWorkplace_lat(), ""+original_workplace_data.getWorkplace_lng())));

                    filtered_workplace_data.setDistance((int) Utils.calculateDistanceMetresOrMiles(currentLatitude, currentLongitude,
                            ""+original_workplace_data.getWorkplace_lat(), ""+original_workplace_data.getWorkplace_lng()));
                }

                intent.putExtra("workplaceDetails", filtered_workplace_data);

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if(launchData instanceof PostInformation) {
                PostInformation post = (PostInformation) launchData;
                intent = new Intent(getActivity(), SinglePostActivity.class);
                intent.putExtra("post", post);
                // The fragment's own startActivityForResult is used so the result comes back to
                // this fragment's onActivityResult, where an edited post can replace the listed
                // one.
                startActivityForResult(intent, OPEN_VIEW_POST);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for the post request are applied; the returned intent carries the post
        // as the serializable extra "post".
        if(requestCode == OPEN_VIEW_POST && getActivity().RESULT_OK == resultCode) {
            PostInformation updatedPost = (PostInformation) data.getSerializableExtra("post");
            updatePostLocalData(updatedPost);
        }
    }

    /**
     * Replaces every pData entry that has the same post id with the updated object, keeping its
     * position. The index counts all items, not only posts, so it matches positions in pData. set
     * does not change the list's size, so the for-each loop can continue. The list is re-rendered
     * only if something was replaced.
     */
    private void updatePostLocalData(PostInformation updatedPost) {
        boolean updated = false;
        int index = 0;
        for(AbstractFlexibleItem item: pData) {
            if(item instanceof PostInformation) {
                PostInformation post = (PostInformation) item;
                if(post.getPostid().equals(updatedPost.getPostid())) {
                    pData.set(index,updatedPost);
                    updated = true;
                }
            }
            index ++;
        }
        if(updated) {
            populateList(pData);
        }
    }
}
