/*
 * Shows a paged feed of posts from a search service, filtered by the category id passed in the
 * arguments, inside a swipe-to-refresh list. onCreate reads the location and the following list,
 * builds the adapter and listeners, and sends the first request; onViewCreated then attaches those
 * objects to the inflated layout. fetchPostsFromServer builds a search payload once per refresh
 * and reuses it for later pages. Each response's scroll id is stored on that payload so the
 * endless-scroll listener can ask for the next page. Each response becomes Post items with header
 * items, appended to the adapter, skipping the post id passed to init.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostsAdapter;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.databinding.FragmentSearchPostsBinding;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.EndlessRecyclerOnScrollListener;
import com.elvatec.chatfind.helpers.LocationHelperInterface;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.ui.activities.PostsHostActivity;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostsListFragment extends TabFragment implements FlexibleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Account ids used as the account filter when the category is "0x1bc12"; it starts as an empty
     * array so the filter is never null.
     */
    private String[] followingList = new String[0];
    private String categoryId;
    private FragmentSearchPostsBinding mBinding;
    private PostsAdapter mPostsAdapter;
    /**
     * Search state shared across pages: null means the next fetch builds a new search, otherwise
     * it carries the scroll id of the last page; the response callback also compares against it by
     * identity.
     */
    private SupernovaSearchPayload supernovaSearchPayload;
    /**
     * Taken from the application's last fix or from preferences; -1 in either coordinate marks the
     * location as unknown.
     */
    private double latitude, longitude;
    /**
     * Read once when the fragment object is constructed; the empty string means no stored user.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    /**
     * Post id to leave out of results, set by init; a later init with a null id keeps the earlier
     * value.
     */
    private String deletedPostID=null;
    private LocationHelperInterface locationHelperInterface;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The location is read before any request so the first payload can include it.
        getLocation();
		if(getArguments()!=null) {
			categoryId = getArguments().getString("POST_CATEGORY_ID", "");
			// For this category the feed is filtered by followed accounts: the "FOLLOWING"
			// argument list if it is non-empty, else the single team account constant if that is
			// non-empty, else the empty array.
			if ("0x1bc12".equals(categoryId)) {
				ArrayList<String> mRecipients = getArguments().getStringArrayList("FOLLOWING");
				if (mRecipients != null && mRecipients.size() > 0) {
					String[] x = new String[mRecipients.size()];
					followingList = mRecipients.toArray(x);
				} else if (Constants.TEAM_CHATFIND_ACCOUNT_ID_PROD.length() > 0) {
					followingList = new String[]{Constants.TEAM_CHATFIND_ACCOUNT_ID_PROD};
				}
			}
		}
        // The adapter and listeners must exist before init, which clears the adapter, and before
        // onViewCreated attaches them to the views.
        initialiseDataStructures();
        initialiseListeners();
        init(null);
    }

    /**
     * Restarts the feed: records the post id to hide, empties the adapter and drops the payload so
     * fetchPostsFromServer builds a fresh search. An exception while clearing is printed and the
     * fetch still runs.
     */
    @Override
    public void init(String id){
        if(id!=null){
           deletedPostID=id;
        }
        try {
            mPostsAdapter.updateDataSet(new ArrayList<>());
            supernovaSearchPayload=null;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        fetchPostsFromServer();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(false);
        // The binding is kept for onViewCreated and for the response callback, which turns off the
        // refresh spinner through it.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_posts, container, false);
        return mBinding.getRoot();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The location helper is set only when the host is MainActivity; otherwise it stays null
        // and both places that use it skip the call.
        if (context instanceof MainActivity) {
            locationHelperInterface=(MainActivity)context;
        }
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mBinding.swiperefresh.setOnRefreshListener(this);
        mBinding.addBusiness.setOnClickListener(addBusinessListener);
        mBinding.postsList.setLayoutManager(linearLayoutManager);
        mBinding.postsList.addOnScrollListener(endlessRecyclerOnScrollListener);
        mBinding.postsList.setOnTouchListener(onTouchListener);
        mBinding.postsList.setAdapter(mPostsAdapter);
        mBinding.postsList.setVisibility(View.VISIBLE);
        mBinding.swiperefresh.setVisibility(View.VISIBLE);
        // The spinner stays on until a successful, current response turns it off.
        mBinding.swiperefresh.setRefreshing(true);
        // The no-location popup's button opens the system app-details settings for the package,
        // where location permission can be granted.
        mBinding.nolocationpopup.findViewById(R.id.btn_gps_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.elvatec.chatfind", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDetach()
    {
        getActivity().invalidateOptionsMenu();
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        forceRefresh();
    }
    /**
     * Runs on swipe and can be called by other code: reloads the following list from Utils,
     * replacing the one built from the arguments, and rereads the location. It then clears the
     * payload, adapter and scroll state before fetching page one.
     */
    public void forceRefresh() {
        //fetch following list in case it isn't fetched already
        followingList = Utils.fetchFollowingList().toArray(new String[0]);
        //Get the device location
        getLocation();
        mBinding.swiperefresh.setRefreshing(true);
        resetDataStructures();
        fetchPostsFromServer();
    }
    /**
     * Header items open a profile screen: ContactProfileActivity for personal accounts,
     * WorkPlaceProfileActivity for any other account type. Each gets the id, image, name and last
     * known coordinates. A post item opens its caption as a URL in a Custom Tab when the caption
     * is non-empty. The method always returns false.
     */
    @Override
    public boolean onItemClick(int position) {
        if (mPostsAdapter.getItemCount() > 0) {
            AbstractFlexibleItem itemData = mPostsAdapter.getItem(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if(itemData instanceof IHeader) {
                // The cast relies on every header in the adapter being a PostsHeaderItem, which is
                // what filterPosts attaches.
                PostsHeaderItem headerItem = (PostsHeaderItem) itemData;
                // The comparison ignores case, so "personal" matches AccountType.PERSONAL.
                if (headerItem.getEntityAccountType().equalsIgnoreCase(AccountType.PERSONAL.name())) {
                    bundle.putString("member_user_id", headerItem.getId());
                    bundle.putString("member_profile_img", headerItem.getEntityProfileImage());
                    bundle.putString("member_display_name", headerItem.getEntityDisplayName());
                    bundle.putBoolean("FETCH_CONTACT_PROFILE", true);
                    bundle.putDouble("latitude", ChatFindApplication.getLastlatitude());
                    bundle.putDouble("longitude", ChatFindApplication.getLastlongitude());
                    intent.setClass(getActivity(), ContactProfileActivity.class);
                } else {
                    bundle.putString("workplace_id", headerItem.getId());
                    bundle.putString("workplace_profile_img", headerItem.getEntityProfileImage());
                    bundle.putString("workplace_display_name", headerItem.getEntityDisplayName());
                    bundle.putDouble("latitude", ChatFindApplication.getLastlatitude());
                    bundle.putDouble("longitude", ChatFindApplication.getLastlongitude());
                    bundle.putBoolean("FETCH_WORKPLACE_PROFILE", true);
                    intent.setClass(getActivity(), WorkPlaceProfileActivity.class);
                }
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (itemData instanceof Post) {
                Post post = (Post) itemData;
                if (!TextUtils.isEmpty(post.getCaption())) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    final CustomTabsIntent customTabsIntent = builder.build();
                    builder.setToolbarColor(Color.parseColor("#00bcd4"));
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_arrow_left_black_24dp));
                    builder.setShowTitle(true);
                    builder.setStartAnimations(getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setExitAnimations(getContext(), R.anim.slide_in_left, R.anim.slide_out_right);
                    // The caption text is parsed as the URL to open.
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(post.getCaption()));
                }
            }
        }
        return false;
    }

    /**
     * The payload is built only when it is null, after init or a refresh; later calls reuse it so
     * paging follows the stored scroll id. Example: refresh sets the payload to null, this builds
     * it with SEARCH_SIZE and the location, the response stores a scroll id, and onLoadMore then
     * sees a non-empty scroll id and calls here again with the same payload.
     */
    private void fetchPostsFromServer() {
        SupernovaService supernovaService = SupernovaClient.getInstance().create(SupernovaService.class);
        if (supernovaSearchPayload == null) {
            supernovaSearchPayload = new SupernovaSearchPayload();
            supernovaSearchPayload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
            supernovaSearchPayload.setSize(SupernovaClient.SEARCH_SIZE);
            // The location and its sort order are added only when both coordinates are known;
            // otherwise results are sorted only by the configured field.
            if (latitude != -1 && longitude != -1) {
                SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
                location.setLat(latitude);
                location.setLon(longitude);
                supernovaSearchPayload.setLocation(location);
                supernovaSearchPayload.setSortbylocationsortorder(Utils.string(R.string.home_feed_location_sort_order));
            }
            supernovaSearchPayload.setSortbyfield(new String[]{Utils.string(R.string.home_feed_field_sort_by)});
            supernovaSearchPayload.setSortbyfieldsortorder(Utils.string(R.string.home_feed_field_sort_by_order));
            if (mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                supernovaSearchPayload.setUserid(mLoggedInUserId);
            }
            // The stories category also gets a maximum data age and a maximum distance, each set
            // only when its configured integer is positive.
            if (Constants.CATEGORY_STORIES_ID.equals(categoryId)) {
                String[] filterCategories = {categoryId};
                supernovaSearchPayload.setPostcategoryidfilter(filterCategories);
                int dataMaxAgeDays = Utils.getInt(R.integer.home_feed_max_data_age_days);
                if (dataMaxAgeDays > 0)
                    supernovaSearchPayload.setMaxdataageindays(dataMaxAgeDays);
                if (Utils.getInt(R.integer.home_feed_location_max_distance) > 0)
                    supernovaSearchPayload.setSortbylocationmaxdistanceinkm(Utils.getInt(R.integer.home_feed_location_max_distance));
            } else if (Constants.CATEGORY_PRODUCTS_ID.equals(categoryId)) {
                String[] filterCategories = {categoryId};
                supernovaSearchPayload.setPostcategoryidfilter(filterCategories);
            } else if ("0x1bc12".equals(categoryId)) {
                supernovaSearchPayload.setAccountidfilter(followingList);
            } else {
                String[] filterCategories = {categoryId};
                supernovaSearchPayload.setPostcategoryidfilter(filterCategories);
            }
        }
        // The sent payload is captured so the callback can tell whether a refresh has replaced it
        // since.
        final SupernovaSearchPayload requestPayload = supernovaSearchPayload;
        supernovaService.searchGlobalBrowse(requestPayload).enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                // A refresh replaces the payload while a request may be in flight; responses to an
                // older payload are ignored.
                if (response.isSuccessful() && requestPayload == supernovaSearchPayload) {
                    SupernovaSearchResult supernovaSearchResult = response.body();
                    SupernovaRawData[] supernovaRawDataList = supernovaSearchResult.getRawdatalist();
                    if (supernovaSearchPayload != null) {
                        // Storing the scroll id on the shared payload lets the next fetch continue
                        // from this page.
                        supernovaSearchPayload.setScrollid(supernovaSearchResult.getScrollid());
                    }
                    // Items are appended only here; unsuccessful responses leave the list and
                    // spinner unchanged, and failures are only logged.
                    filterPosts(supernovaRawDataList, categoryId);
                    if (mBinding.swiperefresh.isRefreshing()) {
                        mBinding.swiperefresh.setRefreshing(false);
                    }
                }
            }
            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                Log.e(PostsListFragment.class.getSimpleName(), "", t);
            }
        });
    }

    /**
     * Turns each raw entry that has a post into a Post card, copying its fields, converting counts
     * and timestamps to strings, and attaching a header built from the associate account. Each
     * card is appended at the end of the adapter. Entries without a post are skipped, and nothing
     * happens if the adapter is null.
     */
    private void filterPosts(SupernovaRawData[] supernovaRawDataList, String postCategoryId) {
        if (mPostsAdapter == null) {
            return;
        }
        for (SupernovaRawData rawdata : supernovaRawDataList) {
            if (rawdata.getPost() != null) {
                SupernovaRawData.Post post = rawdata.getPost();
                Post postCard = new Post();
                postCard.setPostId(post.getPostid());
                postCard.setTitle(post.getTitle());
                postCard.setCreatedTimestamp(String.valueOf(post.getCreatetimestamp()));
                postCard.setUpdatedTimestamp(String.valueOf(post.getUpdatetimestamp()));
                postCard.setDescription(post.getDescription());
                postCard.setDocumentid(post.getDocumentId());
                postCard.setPostStatus(post.getPoststatus());
                postCard.setImageUrls(post.getImageurls());
                postCard.setTags(post.getTags());
                postCard.setComments(post.getComments());
                postCard.setPostedByAccountAvatar(post.getPostedbyaccountavatar());
                postCard.setPostedByAccountId(post.getPostedbyaccountid());
                postCard.setPostedByAccountName(post.getPostedbyaccountname());
                postCard.setPostedbyAccountType(post.getPostedbyaccounttype());
                postCard.setAssociateAccountId(post.getAssociateaccountid());
                postCard.setAssociateAccountType(post.getAssociateaccounttype());
                postCard.setAssociateAccountName(post.getAssociateaccountname());
                postCard.setAssociateAccountAvatar(post.getAssociateaccountavatar());
                postCard.setCustomArguments(post.getCustomArguments());
                postCard.setLikes(post.getLikes());
                postCard.setShareCount(String.valueOf(post.getSharecount()));
                postCard.setImpressionCount(String.valueOf(post.getImpressioncount()));
                postCard.setRepostCount(String.valueOf(post.getRepostcount()));
                postCard.setDealDiscountTitle(post.getDiscounttitle());
                postCard.setGeoDistance(post.getDistance());
                postCard.setCategories(post.getCategories());
                postCard.setProducts(post.getProducts());
                // The rounded distance is kept for display next to the raw geo distance.
                String distance = Utils.roundDistance(post.getDistance());
                postCard.setEntityDistance(distance);
                // The header comes from the associate account, not the posting account, so tapping
                // it opens the associate's profile.
                postCard.setHeader(new PostsHeaderItem(postCard.getAssociateAccountId(), postCard.getAssociateAccountAvatar(), postCard.getAssociateAccountName(), postCard.getAssociateAccountType()));
                // With no deleted id every post is added; otherwise only the post whose id matches
                // is dropped.
                if(deletedPostID==null || deletedPostID!=null && !deletedPostID.equals(postCard.getPostId())){
                   mPostsAdapter.addItem(mPostsAdapter.getItemCount(), postCard);
                }

            }
        }
    }

    private void initialiseDataStructures() {
        mPostsAdapter = new PostsAdapter(this);
    }

    private View.OnClickListener addBusinessListener;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private View.OnTouchListener onTouchListener;
    /**
     * The listeners are created in onCreate so they exist before onViewCreated attaches them; the
     * layout manager is shared with the scroll listener, which reads positions from it.
     */
    private void initialiseListeners() {
        addBusinessListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PostsHostActivity.class);
                intent.putExtra("EDIT_MODE", Constants.CREATE_POST);
                startActivity(intent);
            }
        };
        linearLayoutManager = new LinearLayoutManager(getActivity());
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // On each page load, the host is told to show a location error when location
                // permission is missing. When permission is granted and the coordinates are
                // unknown, the check asks the host for a location instead.
                if( !isLocationAvailable() && locationHelperInterface!=null){
                    locationHelperInterface.showLocationError();
                }
                // The next page is fetched only when the last response gave a scroll id; a null or
                // empty scroll id ends paging.
                if (!TextUtils.isEmpty(supernovaSearchPayload.getScrollid())) {
                    fetchPostsFromServer();
                }
            }
        };
        // Stops the parent from intercepting touches on down and up and lets it intercept on any
        // other action; returning false leaves the list to handle the event itself.
        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow NestedScrollView to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Handle RecyclerView touch events.
                return false;
            }
        };
    }

    /**
     * Clearing the payload makes the next fetch start a new search; resetting the scroll listener
     * restarts its page counting to match the emptied list.
     */
    private void resetDataStructures() {
        supernovaSearchPayload = null;
        mPostsAdapter.removeRange(0, mPostsAdapter.getItemCount());
        endlessRecyclerOnScrollListener.resetState();
    }

    /**
     * Prefers the application's last fix; otherwise it falls back to coordinates stored as strings
     * in preferences, with "-1" as the default.
     */
    private void getLocation() {
        if(ChatFindApplication.getLastlatitude()!=-1 && ChatFindApplication.getLastlongitude()!=-1) {
            latitude = ChatFindApplication.getLastlatitude();
            longitude = ChatFindApplication.getLastlongitude();
        } else {
            latitude = Double.parseDouble(UserPreferences.getInstance().readFromPreferences("latitude", "-1"));
            longitude = Double.parseDouble(UserPreferences.getInstance().readFromPreferences("longitude", "-1"));
        }
		if(latitude==-1 || longitude==-1){
			//If location is still not available, request it when permission is granted
            isLocationAvailable();
		}
    }

    /**
     * Returns true when fine location permission is granted and, in that case, asks the host for a
     * location if either coordinate is still -1. Returns false without permission or when the
     * check throws.
     */
    private boolean isLocationAvailable() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if((latitude==-1 || longitude==-1) && locationHelperInterface!=null){
                    locationHelperInterface.getLocation();
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
