/*
 * Holds one feed post, filled either by Gson from API JSON, whose keys the SerializedName
 * annotations give, or from a local database row through the Cursor constructor, where list-valued
 * columns hold JSON text that Gson parses back into arrays. The same object is the FlexibleAdapter
 * item for that post and can sit under a PostsHeaderItem section. The two nested holders cache the
 * views of a post row so binding code can fill them without repeated lookups. Identity in lists
 * and sets rests on postId alone. Most accessors read or write one field directly; among those
 * with logic, the like count is derived, missing likes default to an empty array, and comments are
 * appended by rebuilding the array.
 */
package com.elvatec.chatfind.api.models.posts;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;
import com.elvatec.chatfind.widget.ExpandableTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Typed to PostsViewHolder so the adapter binds it with that holder; ISectionable lets it carry a
 * header, and Serializable makes every non-transient field, header included, take part in Java
 * serialization.
 */
public class Post extends AbstractFlexibleItem<Post.PostsViewHolder> implements ISectionable<Post.PostsViewHolder, PostsHeaderItem>, Serializable {

    /**
     * Identity key: equals and hashCode look at this value and nothing else.
     */
    @SerializedName("postid")
    String postId;
    @SerializedName("title")
    String title;
    @SerializedName("caption")
    String caption;
    @SerializedName("categories")
    Category[] categories;
    @SerializedName("createtimestamp")
    String createdTimestamp;
    @SerializedName("updatetimestamp")
    String updatedTimestamp;
    @SerializedName("description")
    String description;
    @SerializedName("documentid")
    String documentid;
    /**
     * Read by both getPostStatus and getPostStatusType and written by both setPostStatus and
     * setPostStatusType, so the two pairs share one value.
     */
    @SerializedName("poststatus")
    String postStatusType;
    @SerializedName("imageurls")
    String[] imageUrls;
    @SerializedName("tags")
    String[] tags;
    @SerializedName("locations")
    LatLng[] locations;
    @SerializedName("comments")
    PostComments[] comments;
    @SerializedName("postedbyaccountavatar")
    String postedByAccountAvatar;
    @SerializedName("postedbyaccountid")
    String postedByAccountId;
    @SerializedName("postedbyaccountname")
    String postedByAccountName;
    @SerializedName("postedbyaccounttype")
    String postedbyAccountType;
    @SerializedName("associateaccountid")
    String associateAccountId;
    @SerializedName("associateaccountname")
    String associateAccountName;
    @SerializedName("associateaccountavatar")
    String associateAccountAvatar;
    @SerializedName("associateaccounttype")
    String associateAccountType;
    /**
     * Kept as received, but getLikesCount ignores it and counts the likes array instead.
     */
    @SerializedName("likecount")
    String likesCount;
    @SerializedName("likes")
    String[] likes;
    @SerializedName("shares")
    String[] shares;
    @SerializedName("sharecount")
    String shareCount;
    @SerializedName("impressioncount")
    String impressionCount;
    /**
     * Filled from the posts_reposts column in the Cursor constructor.
     */
    @SerializedName("repostcount")
    String repostCount;
    @SerializedName("discounttitle")
    String dealDiscountTitle;
    @SerializedName("vouchercode")
    String dealVoucherCode;
    /**
     * Primitive, so it stays 0 when nothing sets it; setDealExpiryDate and
     * setDiscountExpiryTimestamp both write it.
     */
    @SerializedName("discountexpirytimestamp")
    long discountExpiryTimestamp;
    /**
     * Arrives under the key blocks from the API and from the posts_blockedby column in a database
     * row.
     */
    @SerializedName("blocks")
    PostBlock[] postBlockedBy;
    /**
     * geoDistance and reach are primitives too, so both read 0 until set.
     */
    @SerializedName("geoDistance")
    double geoDistance;
    @SerializedName("reach")
    int reach;
    @SerializedName("products")
    PostProduct[] products;

    /**
     * No SerializedName here, so Gson matches this field and distanceAway by their Java names; the
     * Cursor constructor leaves both unset, and their setters fill them.
     */
    String entityDistance;
    float distanceAway;
    @SerializedName("links")
    String[] links;
    @SerializedName("customarguments")
    String customArguments;

    /**
     * The only private data field; the Cursor constructor does not read it, so only Gson or
     * setStorelisting fill it.
     */
    @SerializedName("storelisting")
    private SupernovaRawData.PostStoreListing[] storelisting;

    // non-api variables
    PostsHeaderItem header;

    /**
     * Leaves every field null or zero; Gson can fill a post created through this constructor, as
     * can the setters.
     */
    public Post() {}

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Every column named below must be in the query's projection, since getColumnIndex
     * gives -1 for a missing one. updatedTimestamp, documentid, links, customArguments,
     * storelisting, entityDistance, distanceAway and header are not read here and keep their
     * defaults.
     */
    public Post(Cursor cursor) {
        postId = cursor.getString(cursor.getColumnIndex("posts_postid"));
        title = cursor.getString(cursor.getColumnIndex("posts_title"));
        caption = cursor.getString(cursor.getColumnIndex("posts_caption"));
        // Array columns store JSON text; Gson returns null for a null string, so an empty column
        // leaves the field null rather than an empty array.
        categories = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_category")), Category[].class);
        createdTimestamp = cursor.getString(cursor.getColumnIndex("posts_createdtimestamp"));
        description = cursor.getString(cursor.getColumnIndex("posts_description"));
        postStatusType = cursor.getString(cursor.getColumnIndex("posts_poststatus"));
        imageUrls = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_images")), String[].class);
        tags = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_tags")), String[].class);
        locations = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_locations")), LatLng[].class);
        comments = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_postcomments")), PostComments[].class);
        postedByAccountAvatar = cursor.getString(cursor.getColumnIndex("posts_postedbyaccountavatar"));
        postedByAccountId = cursor.getString(cursor.getColumnIndex("posts_postedbyaccountid"));
        postedByAccountName = cursor.getString(cursor.getColumnIndex("posts_postedbyaccountname"));
        postedbyAccountType = cursor.getString(cursor.getColumnIndex("posts_postedbyaccounttype"));
        associateAccountId = cursor.getString(cursor.getColumnIndex("posts_associateaccountid"));
        associateAccountName = cursor.getString(cursor.getColumnIndex("posts_associateaccountname"));
        associateAccountAvatar = cursor.getString(cursor.getColumnIndex("posts_associateaccountavatar"));
        associateAccountType = cursor.getString(cursor.getColumnIndex("posts_associateaccounttype"));
        // Column names do not always match the API keys: the likecount key maps to
        // posts_likescount here.
        likesCount = cursor.getString(cursor.getColumnIndex("posts_likescount"));
        likes = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_likes")), String[].class);
        shares = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_shares")), String[].class);
        shareCount = cursor.getString(cursor.getColumnIndex("posts_sharecount"));
        impressionCount = cursor.getString(cursor.getColumnIndex("posts_impressioncount"));
        repostCount = cursor.getString(cursor.getColumnIndex("posts_reposts"));
        dealDiscountTitle = cursor.getString(cursor.getColumnIndex("posts_dealdiscounttitle"));
        dealVoucherCode = cursor.getString(cursor.getColumnIndex("posts_dealvouchercode"));
        // The column name differs from the API key; getLong yields a plain number, so the field
        // holds the raw stored value.
        discountExpiryTimestamp = cursor.getLong(cursor.getColumnIndex("posts_dealexpirydate"));
        postBlockedBy = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_blockedby")), PostBlock[].class);
        geoDistance = cursor.getLong(cursor.getColumnIndex("posts_geodistance"));
        reach = cursor.getInt(cursor.getColumnIndex("posts_reach"));
        products = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("posts_products")), PostProduct[].class);
    }

    /**
     * Builds a post that carries only a section header; every data field stays null or zero, so
     * equality for it falls back to object identity.
     */
    public Post(PostsHeaderItem header) {
        this.header = header;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    /**
     * Appends by copying the current array into a list, adding the comment, and writing back a new
     * array one longer. For example, two comments become a fresh three-element array with the new
     * one last. A null comments field counts as empty, so the first call gives a one-element
     * array. Arrays fetched earlier through getComments keep their old contents.
     */
    public void addComment(PostComments comment) {
        ArrayList<PostComments> comments;
        if(this.comments != null)
            comments = new ArrayList<>(Arrays.asList(this.comments));
        else
            comments = new ArrayList<>();
        comments.add(comment);
        this.comments = comments.toArray(new PostComments[0]);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocumentid(String documentid) {
        this.documentid = documentid;
    }

    public void setPostStatus(String postStatus) {
        this.postStatusType = postStatus;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setLocations(LatLng[] locations) {
        this.locations = locations;
    }

    public void setPostedByAccountId(String postedByAccountId) {
        this.postedByAccountId = postedByAccountId;
    }

    public void setPostedByAccountName(String postedByAccountName) {
        this.postedByAccountName = postedByAccountName;
    }

    public void setAssociateAccountId(String associateAccountId) {
        this.associateAccountId = associateAccountId;
    }

    public void setAssociateAccountName(String associateAccountName) {
        this.associateAccountName = associateAccountName;
    }

    public void setCustomArguments(String customArguments) {
        this.customArguments = customArguments;
    }

    public void setAssociateAccountType(String associateAccountType) {
        this.associateAccountType = associateAccountType;
    }

    public void setPostStatusType(String postStatusType) {
        this.postStatusType = postStatusType;
    }

    public void setPostedByAccountAvatar(String postedByAccountAvatar) {
        this.postedByAccountAvatar = postedByAccountAvatar;
    }

    public void setPostedbyAccountType(String postedbyAccountType) {
        this.postedbyAccountType = postedbyAccountType;
    }

    public void setAssociateAccountAvatar(String associateAccountAvatar) {
        this.associateAccountAvatar = associateAccountAvatar;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public void setLikes(String[] likes) {
        this.likes = likes;
    }

    public String[] getShares() {
        return shares;
    }

    public void setShares(String[] shares) {
        this.shares = shares;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public void setImpressionCount(String impressionCount) {
        this.impressionCount = impressionCount;
    }

    public void setRepostCount(String repostCount) {
        this.repostCount = repostCount;
    }

    public void setEntityDistance(String entityDistance) {
        this.entityDistance = entityDistance;
    }

    public void setDistanceAway(float distanceAway) {
        this.distanceAway = distanceAway;
    }

    public void setDealDiscountTitle(String dealDiscountTitle) {
        this.dealDiscountTitle = dealDiscountTitle;
    }

    public void setDealVoucherCode(String dealVoucherCode) {
        this.dealVoucherCode = dealVoucherCode;
    }

    public float getDistanceAway() {
        return distanceAway;
    }

    public long getDiscountExpiryTimestamp() {
        return discountExpiryTimestamp;
    }

    public void setDealExpiryDate(long dealExpiryDate) {
        this.discountExpiryTimestamp = dealExpiryDate;
    }

    public void setLinks(String[] links) {
        this.links = links;
    }

    public String getDealDiscountTitle() {
        return dealDiscountTitle;
    }

    public String getDealVoucherCode() {
        return dealVoucherCode;
    }

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public Category[] getCategories() {
        return categories;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getDocumentid() {
        return documentid;
    }

    public String getPostStatus() {
        return postStatusType;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public String[] getTags() {
        return tags;
    }

    public LatLng[] getLocations() {
        return locations;
    }

    public String getPostedByAccountId() {
        return postedByAccountId;
    }

    public String getPostedByAccountName() {
        return postedByAccountName;
    }

    public String getAssociateAccountId() {
        return associateAccountId;
    }

    public String getAssociateAccountName() {
        return associateAccountName;
    }

    public String getCustomArguments() {
        return customArguments;
    }

    public String getAssociateAccountType() {
        return associateAccountType;
    }

    public String getPostStatusType() {
        return postStatusType;
    }

    public String getPostedByAccountAvatar() {
        return postedByAccountAvatar;
    }

    public String getPostedbyAccountType() {
        return postedbyAccountType;
    }

    public String getAssociateAccountAvatar() {
        return associateAccountAvatar;
    }

    /**
     * Derives the count from the length of the likes array, as a string: three ids give "3" and a
     * null array gives "0". The likesCount field and setLikesCount have no effect on the result.
     */
    public String getLikesCount() {
        return likes == null ? "0" : likes.length + "";
    }

    /**
     * Never returns null: a missing array becomes a new empty one, while an existing array is
     * returned itself, so edits to it change this post.
     */
    public String[] getLikes() {
        if(likes == null) {
            return new String[0];
        }else {
            return likes;
        }
    }

    public String getShareCount() {
        return shareCount;
    }

    public String getImpressionCount() {
        return impressionCount;
    }

    public String getRepostCount() {
        return repostCount;
    }

    public String getEntityDistance() {
        return entityDistance;
    }

    public PostBlock[] getPostBlockedBy() {
        return postBlockedBy;
    }

    public String[] getLinks() {
        return links;
    }

    public void setPostBlockedBy(PostBlock[] postBlockedBy) {
        this.postBlockedBy = postBlockedBy;
    }

    /**
     * Unlike getLikes, this can return null when no comments were loaded.
     */
    public PostComments[] getComments() {
        return comments;
    }

    /**
     * Replaces the whole array; a later addComment copies from whatever is set here.
     */
    public void setComments(PostComments[] comments) {
        this.comments = comments;
    }

    public void setDiscountExpiryTimestamp(long discountExpiryTimestamp) {
        this.discountExpiryTimestamp = discountExpiryTimestamp;
    }

    public PostProduct[] getProducts() {
        return products;
    }

    public void setProducts(PostProduct[] products) {
        this.products = products;
    }

    public double getGeoDistance() {
        return geoDistance;
    }

    public void setGeoDistance(double geoDistance) {
        this.geoDistance = geoDistance;
    }

    public int getReach() {
        return reach;
    }

    public void setReach(int reach) {
        this.reach = reach;
    }

    /**
     * Takes the first category's id, so categories must be non-null and hold at least one element,
     * or the indexing throws.
     */
    public String getCategoryId() {
        return categories[0].getCategoryId();
    }

    public SupernovaRawData.PostStoreListing[] getStorelisting() {
        return storelisting;
    }

    public void setStorelisting(SupernovaRawData.PostStoreListing[] storelisting) {
        this.storelisting = storelisting;
    }

    @Override
    public String toString() {
        // Serializes the whole post with Gson, keyed by SerializedName names where given and by
        // Java field names otherwise, header included.
        return new Gson().toJson(this);
    }

    /**
     * Two posts count as equal when their postId strings match. Every other field is ignored. Any
     * object that is not a Post is unequal, and a post without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Post) {
            Post inItem = (Post) o;
            return this.postId != null ? this.postId.equals(inItem.postId) : this == inItem;
        }
        return false;
    }

    /**
     * Lets FlexibleAdapter group this item under a PostsHeaderItem; the Cursor constructor leaves
     * it null until setHeader is called.
     */
    @Override
    public PostsHeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(PostsHeaderItem header) {
        this.header = header;
    }

    /**
     * Hashes the postId alone, the one field that equals compares; a post without an id hashes to 0.
     */
    @Override
    public int hashCode() {
        return getPostId() != null ? getPostId().hashCode() : 0;
    }


    /**
     * Plain RecyclerView holder that looks up each view of a post row once, at construction.
     * findViewById gives null for any id the inflated layout lacks, so binding code must allow for
     * absent views.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

         public ImageView likedPost;
         public ImageView postImage;
         public TextView postTitle;
         public TextView postLikes;
         public TextView postShares;
         public TextView postComments;
         public TextView postTimestamp;
         public TextView postViews;
         public ExpandableTextView postDetails;
         public HorizontalListView tags;
         public ProgressBar progressBar;
         public TextView entityName;
         public ImageView entityImage;
         public TextView entityDistance;
         public LinearLayout dealDetails;
        /**
         * The final fields here are assigned exactly once, in the constructor below.
         */
        public final TextView deals_details_text;
        public TextView dealDiscount;
         public final TextView dealPrice;
         public final TextView dealStock;
         public TextView dealExpiryDate;
         public TextView dealVoucherCode;
         public TextView commentTV;
         public TextView recentComment1;
         public TextView recentComment2;
         public View recentCommentsContainer;

        public PostViewHolder(View view) {
            super(view);

            likedPost = (ImageView) view.findViewById(R.id.liked_post);
            postImage = (ImageView) view.findViewById(R.id.post_image);
            postTitle = (TextView) view.findViewById(R.id.post_title);
            postLikes = (TextView) view.findViewById(R.id.post_likes);
            postShares = (TextView) view.findViewById(R.id.post_share);
            postComments = (TextView) view.findViewById(R.id.post_comments);
            postTimestamp = (TextView) view.findViewById(R.id.post_timestamp);
            postViews = (TextView) view.findViewById(R.id.post_views);
            postDetails = (ExpandableTextView) view.findViewById(R.id.post_details);
            tags = (HorizontalListView) view.findViewById(R.id.tags_list);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            entityName = (TextView) view.findViewById(R.id.entity_name);
            entityImage = (ImageView) view.findViewById(R.id.entity_image);
            entityDistance = (TextView) view.findViewById(R.id.entity_distance);
            dealDetails = (LinearLayout) view.findViewById(R.id.deals_details);
            deals_details_text = (TextView) view.findViewById(R.id.deals_details_text);
            dealDiscount = (TextView) view.findViewById(R.id.deal_discount);
            dealPrice = (TextView) view.findViewById(R.id.deal_price);
            dealStock = (TextView) view.findViewById(R.id.deal_stock);
            dealExpiryDate = (TextView) view.findViewById(R.id.deal_expiry_date);
            dealVoucherCode = (TextView) view.findViewById(R.id.deal_voucher_code);
            commentTV = (TextView) view.findViewById(R.id.viewAllCommentsTV);
            recentComment1 = (TextView) view.findViewById(R.id.recentComment1);
            recentComment2 = (TextView) view.findViewById(R.id.recentComment2);
            recentCommentsContainer = view.findViewById(R.id.recentCommentsContainer);
        }

    }

    /**
     * Same view set as PostViewHolder, but as a FlexibleViewHolder, the holder type this item is
     * declared with.
     */
    public static class PostsViewHolder extends FlexibleViewHolder {

        public ImageView likedPost;
        public ImageView postImage;
        public TextView postTitle;
        public TextView postLikes;
        public TextView postShares;
        public TextView postComments;
        public TextView postTimestamp;
        public TextView postViews;
        public ExpandableTextView postDetails;
        public HorizontalListView tags;
        public ProgressBar progressBar;
        public TextView entityName;
        public ImageView entityImage;
        public TextView entityDistance;
        public LinearLayout dealDetails;
        public final TextView deals_details_text;
        public TextView dealDiscount;
        public final TextView dealPrice;
        public final TextView dealStock;
        public TextView dealExpiryDate;
        public TextView dealVoucherCode;
        public TextView commentTV;
        public TextView recentComment1;
        public TextView recentComment2;
        public View recentCommentsContainer;

        public PostsViewHolder(View view, FlexibleAdapter adapter) {
            // Passes the adapter on to FlexibleViewHolder, tying this holder to the adapter that
            // created it.
            super(view, adapter);

            likedPost = (ImageView) view.findViewById(R.id.liked_post);
            postImage = (ImageView) view.findViewById(R.id.post_image);
            postTitle = (TextView) view.findViewById(R.id.post_title);
            postLikes = (TextView) view.findViewById(R.id.post_likes);
            postShares = (TextView) view.findViewById(R.id.post_share);
            postComments = (TextView) view.findViewById(R.id.post_comments);
            postTimestamp = (TextView) view.findViewById(R.id.post_timestamp);
            postViews = (TextView) view.findViewById(R.id.post_views);
            postDetails = (ExpandableTextView) view.findViewById(R.id.post_details);
            tags = (HorizontalListView) view.findViewById(R.id.tags_list);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            entityName = (TextView) view.findViewById(R.id.entity_name);
            entityImage = (ImageView) view.findViewById(R.id.entity_image);
            entityDistance = (TextView) view.findViewById(R.id.entity_distance);
            dealDetails = (LinearLayout) view.findViewById(R.id.deals_details);
            deals_details_text = (TextView) view.findViewById(R.id.deals_details_text);
            dealDiscount = (TextView) view.findViewById(R.id.deal_discount);
            dealPrice = (TextView) view.findViewById(R.id.deal_price);
            dealStock = (TextView) view.findViewById(R.id.deal_stock);
            dealExpiryDate = (TextView) view.findViewById(R.id.deal_expiry_date);
            dealVoucherCode = (TextView) view.findViewById(R.id.deal_voucher_code);
            commentTV = (TextView) view.findViewById(R.id.viewAllCommentsTV);
            recentComment1 = (TextView) view.findViewById(R.id.recentComment1);
            recentComment2 = (TextView) view.findViewById(R.id.recentComment2);
            // Kept as a plain View, so any kind of container in the layout fits.
            recentCommentsContainer = view.findViewById(R.id.recentCommentsContainer);
        }
    }

}
