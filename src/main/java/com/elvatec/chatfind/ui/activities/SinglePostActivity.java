/*
 * Shows a single post as a one-item feed list built by showPost, with its stockists in a second
 * list. onCreate shows any PostInformation passed in straight away, and onResume calls fetchPost,
 * which asks the search service for that post id and redraws it when a matching raw post returns.
 * mPostInformation is the passed-in or freshly fetched data, and mShownPost is the Post object
 * bound to the card. onBackPressed copies the card's likes and comments into mPostInformation
 * before returning it. showPost always sets mShownPost, so when mPostInformation is non-null there
 * is a card to read from.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostInformation;
import com.elvatec.chatfind.adapters.PostsAdapter;
import com.elvatec.chatfind.adapters.StockistAdapter;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.posts.AccountType;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One post, shown as a card of the feed (likes, comments, share, report, edit for its owner) with
 * its stockists below. It opens from a search result ("post", a PostInformation) or from a post id
 * ("postId"); either way the post is fetched again whenever the screen shows, so changes made from
 * here are seen. The screen returns RESULT_OK with the post under "post", with the likes and
 * comments as they are on its card.
 */
public class SinglePostActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener {

    /**
     * Set once in onCreate, from the passed post or the "postId" extra; may be null or empty, and
     * fetchPost then does nothing.
     */
    private String mPostId;
    /**
     * Null until a post is shown; a non-null value both suppresses the progress bar on refetch and
     * makes Back return a result.
     */
    private PostInformation mPostInformation;
    /** The card shown; likes and comments made here change it. */
    private Post mShownPost;
    private PostsAdapter mPostsAdapter;
    private ProgressBar mProgressBar;
    private View mStockistsContainer;
    private RecyclerView mStockistsList;
    private SupernovaService mSupernovaService;
    /**
     * Empty string when nobody is signed in, which leaves the user id out of the search payload.
     */
    private String mLoggedInUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Post");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView postList = (RecyclerView) findViewById(R.id.post_list);
        postList.setLayoutManager(new LinearLayoutManager(this));
        mPostsAdapter = new PostsAdapter(this);
        postList.setAdapter(mPostsAdapter);

        mStockistsContainer = findViewById(R.id.stockists_container);
        mStockistsList = (RecyclerView) findViewById(R.id.stockists_list);
        mStockistsList.setLayoutManager(new LinearLayoutManager(this));

        mPostInformation = (PostInformation) getIntent().getSerializableExtra("post");
        // With a passed post the card appears at once; without one the screen stays empty until
        // the fetch in onResume returns.
        if (mPostInformation != null) {
            mPostId = mPostInformation.getPostid();
            showPost(mPostInformation);
        } else {
            mPostId = getIntent().getStringExtra("postId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, not only in onCreate, picks up changes made on screens opened
        // from this one.
        fetchPost();
    }

    /**
     * Browses the posts for the one id; the reply carries it as the only raw post.
     */
    private void fetchPost() {
        // With no id there is nothing to query, so only the spinner is cleared.
        if (TextUtils.isEmpty(mPostId)) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        // The spinner shows only while the screen is still blank; a refetch of a post already
        // displayed happens quietly.
        if (mPostInformation == null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        SupernovaSearchPayload payload = new SupernovaSearchPayload();
        payload.setDocumenttypes(new String[]{Utils.string(R.string.searchtype_posts)});
        payload.setPostid(mPostId);
        // Size 1 with a post id asks for just the one post; the reply is still searched by id
        // below.
        payload.setSize(1);
        // Location is sent only when both last coordinates differ from -1; otherwise the search is
        // made without one.
        if (ChatFindApplication.getLastlatitude() != -1 && ChatFindApplication.getLastlongitude() != -1) {
            SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
            location.setLat(ChatFindApplication.getLastlatitude());
            location.setLon(ChatFindApplication.getLastlongitude());
            payload.setLocation(location);
        }
        if (!TextUtils.isEmpty(mLoggedInUserId)) {
            payload.setUserid(mLoggedInUserId);
        }

        mSupernovaService.searchGlobalBrowse(payload).enqueue(new Callback<SupernovaSearchResult>() {
            @Override
            public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                mProgressBar.setVisibility(View.GONE);
                // Any unsuccessful or empty reply leaves the current card untouched, so a failed
                // refresh keeps what is shown.
                if (response.isSuccessful() && response.body() != null && response.body().getRawdatalist() != null) {
                    for (SupernovaRawData rawData : response.body().getRawdatalist()) {
                        // Only a raw post whose id equals mPostId is used; if none matches,
                        // nothing is redrawn. mPostId is non-empty here because fetchPost returned
                        // early otherwise.
                        if (rawData.getPost() != null && mPostId.equals(rawData.getPost().getPostid())) {
                            mPostInformation = toPostInformation(rawData.getPost());
                            showPost(mPostInformation);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                // Failures are silent: the spinner goes away and any card already shown remains.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showPost(PostInformation postInformation) {
        // A new Post is made from the information on each call, so mShownPost is replaced and the
        // adapter's data set is swapped for a one-item list.
        Post post = postInformation.getAsPost();
        mShownPost = post;
        // The distance shown is the nearest of the post's locations to the last known position,
        // not the distance from the search reply.
        post.setEntityDistance(Utils.formatDistance(shortestDistance(post.getLocations())));
        post.setHeader(new PostsHeaderItem(post.getAssociateAccountId(), post.getAssociateAccountAvatar(),
                post.getAssociateAccountName(), post.getAssociateAccountType()));

        List<AbstractFlexibleItem> items = new ArrayList<>();
        items.add(post);
        mPostsAdapter.updateDataSet(items);

        SupernovaRawData.PostStoreListing[] stockists = postInformation.getStorelisting();
        // The stockist section is hidden both for a null array and for an empty one.
        if (stockists != null && stockists.length > 0) {
            mStockistsList.setAdapter(new StockistAdapter(Arrays.asList(stockists), this));
            mStockistsContainer.setVisibility(View.VISIBLE);
        } else {
            mStockistsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Distance from the last known position to the nearest location of the post, as the profiles
     * compute it.
     */
    private float shortestDistance(LatLng[] locations) {
        // Starting value when there are no usable locations: if locations is null, empty, or every
        // entry lacks a coordinate, this value is returned and formatted as the distance.
        float shortestDistance = 1_000_000_000;
        if (locations != null) {
            for (LatLng location : locations) {
                // Entries that are null or miss either coordinate are skipped rather than counted
                // as zero. For example, entries at 300 and 120 (in the unit Utils returns) give
                // 120.
                if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
                    float distance = Utils.calculateDistanceMetresOrMiles(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude(),
                            location.getLatitude(), location.getLongitude());
                    if (distance < shortestDistance) {
                        shortestDistance = distance;
                    }
                }
            }
        }
        return shortestDistance;
    }

    /**
     * Copies every field the card and stockist list need from the raw search post into the
     * PostInformation form that showPost and the caller's result use.
     */
    private PostInformation toPostInformation(SupernovaRawData.Post post) {
        PostInformation postInformation = new PostInformation();
        postInformation.setPostid(post.getPostid());
        postInformation.setTitle(post.getTitle());
        postInformation.setCaption(post.getCaption());
        postInformation.setDescription(post.getDescription());
        postInformation.setImageurls(post.getImageurls());
        postInformation.setTags(post.getTags());
        postInformation.setAssociateaccountid(post.getAssociateaccountid());
        postInformation.setAssociateaccountname(post.getAssociateaccountname());
        postInformation.setAssociateaccountavatar(post.getAssociateaccountavatar());
        postInformation.setAssociateaccounttype(post.getAssociateaccounttype());
        postInformation.setPostedbyaccountid(post.getPostedbyaccountid());
        postInformation.setPostedbyaccountavatar(post.getPostedbyaccountavatar());
        postInformation.setPostedbyaccountname(post.getPostedbyaccountname());
        postInformation.setPostedbyaccounttype(post.getPostedbyaccounttype());
        postInformation.setComments(post.getComments());
        postInformation.setGeoDistance(String.valueOf(post.getDistance()));
        postInformation.setLocations(post.getLocations());
        postInformation.setCreateAt(String.valueOf(post.getCreatetimestamp()));
        postInformation.setDealDiscountTitle(post.getDiscounttitle());
        postInformation.setDealVoucherCode(post.getVouchercode());
        postInformation.setDiscountExpiryTimestamp(post.getDiscountexpirytimestamp());
        postInformation.setCategories(post.getCategories());
        // Null likes become an empty array, so code reading the likes always gets an array.
        postInformation.setLikes(post.getLikes() != null ? post.getLikes() : new String[0]);
        postInformation.setImpressioncount(String.valueOf(post.getImpressioncount()));
        postInformation.setProducts(post.getProducts());
        postInformation.setStorelisting(post.getStorelisting());
        return postInformation;
    }

    /**
     * The header opens the posting person or business; the card opens the post's link, as in the
     * feed.
     */
    @Override
    public boolean onItemClick(int position) {
        // Guards against a stale position from the click listener, for example one delivered after
        // the data set changed.
        if (position < 0 || position >= mPostsAdapter.getItemCount()) {
            return false;
        }
        AbstractFlexibleItem item = mPostsAdapter.getItem(position);
        // The header opens a personal profile when the account type names PERSONAL (ignoring case)
        // and a business profile for any other type, including null.
        if (item instanceof IHeader) {
            PostsHeaderItem headerItem = (PostsHeaderItem) item;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (AccountType.PERSONAL.name().equalsIgnoreCase(headerItem.getEntityAccountType())) {
                bundle.putString("member_user_id", headerItem.getId());
                bundle.putString("member_profile_img", headerItem.getEntityProfileImage());
                bundle.putString("member_display_name", headerItem.getEntityDisplayName());
                bundle.putBoolean("FETCH_CONTACT_PROFILE", true);
                intent.setClass(this, ContactProfileActivity.class);
            } else {
                bundle.putString("workplace_id", headerItem.getId());
                bundle.putString("workplace_profile_img", headerItem.getEntityProfileImage());
                bundle.putString("workplace_display_name", headerItem.getEntityDisplayName());
                bundle.putBoolean("FETCH_WORKPLACE_PROFILE", true);
                intent.setClass(this, WorkPlaceProfileActivity.class);
            }
            // The last known position goes to either profile so it can compute its own distances.
            bundle.putDouble("latitude", ChatFindApplication.getLastlatitude());
            bundle.putDouble("longitude", ChatFindApplication.getLastlongitude());
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (item instanceof Post && !TextUtils.isEmpty(((Post) item).getCaption())) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.parseColor("#00bcd4"));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyboard_arrow_left_black_24dp));
            builder.setShowTitle(true);
            builder.build().launchUrl(this, Uri.parse(((Post) item).getCaption()));
        }
        // Always returns false, which leaves the item unselected in the adapter.
        return false;
    }

    @Override
    public void onBackPressed() {
        // A result is set only when a post was shown; mShownPost is non-null then because showPost
        // set it. The card's likes and comments overwrite the stored ones so the caller sees
        // changes made here.
        if (mPostInformation != null) {
            mPostInformation.setLikes(mShownPost.getLikes());
            mPostInformation.setComments(mShownPost.getComments());
            Intent result = new Intent();
            result.putExtra("post", mPostInformation);
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
