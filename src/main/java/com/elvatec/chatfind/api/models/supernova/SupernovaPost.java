/*
 * Holds one post record as Gson builds it from JSON, plus nested static classes for the
 * sub-objects a post carries, such as blocks, categories, donations, sales, products, reviews,
 * image metrics and store listings. Gson fills each field by reflection from the JSON key named in
 * its @SerializedName, so the getters and setters play no part in parsing, and a key that is
 * absent leaves the field at null, zero or false. Each data class implements Serializable and
 * renders itself through toString as a fresh Gson JSON dump of its non-null fields. The last
 * nested class, PostsViewHolder, holds no post data: it looks up the child views of one list row
 * once, for a FlexibleAdapter to bind against later.
 */
package com.elvatec.chatfind.api.models.supernova;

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
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.widget.ExpandableTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

/**
 * Java serialization of a post walks every non-transient field, including the nested arrays and
 * objects below. All of the nested data classes implement Serializable, but comments and header
 * use types from other packages, so when either is non-null its runtime type must also be
 * serializable or writeObject throws NotSerializableException. Getters return the stored
 * references and setters store the given references, so a post shares its arrays and nested
 * objects with whoever handed them in or read them out.
 */
public class SupernovaPost implements Serializable {
    String entityDistance;
    /**
     * Stored as an int, so a JSON value with a fraction is not taken as is: Gson accepts 12.0 as
     * 12 but rejects 12.5 with a JsonSyntaxException. When the key is missing or null the field
     * stays 0, which cannot be told apart from a real distance of zero.
     */
    @SerializedName("distance")
    private int distance;
    /**
     * The amounts arrive as strings, so a caller has to parse them before doing any arithmetic. A
     * missing key leaves the field null, while [] in the JSON gives an empty array, so callers
     * should test for both cases.
     */
    @SerializedName("accepteddonoramounts")
    private String[] accepteddonoramounts;
    @SerializedName("associateaccountavatar")
    private String associateaccountavatar;
    @SerializedName("associateaccountid")
    private String associateaccountid;
    @SerializedName("associateaccountname")
    private String associateaccountname;
    @SerializedName("associateaccounttype")
    private String associateaccounttype;
    /**
     * Each count field (blockcount, donationcount, likecount, reportcount, repostcount,
     * salescount, sharecount) is parsed on its own, separately from the array beside it. Nothing
     * in this class keeps a count equal to the matching array's length. A response with blockcount
     * 5 and only two block entries yields exactly those values.
     */
    @SerializedName("blockcount")
    private int blockcount;
    @SerializedName("blocks")
    private Block[] blocks;
    @SerializedName("caption")
    private String caption;
    @SerializedName("categories")
    private Category[] categories;
    /**
     * Each element is parsed with the field mapping of PostComments from the posts package, not
     * with a class from this file. A change to that class changes what this post keeps from every
     * comment it carries.
     */
    @SerializedName("comments")
    private PostComments[] comments;
    /**
     * Timestamps use long so that values above the int limit of 2147483647, such as 3000000000,
     * still fit. Gson also accepts a quoted number such as "3000000000" here and parses it. A
     * missing key leaves 0L.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;
    /**
     * A String field takes JSON strings, numbers and booleans, and keeps a number or boolean as
     * its text. If the JSON puts an object or an array under this key, Gson throws a
     * JsonSyntaxException and the whole post fails to parse.
     */
    @SerializedName("customarguments")
    private String customarguments;
    @SerializedName("description")
    private String description;
    @SerializedName("discountexpirytimestamp")
    private long discountexpirytimestamp;
    @SerializedName("discounttitle")
    private String discounttitle;
    /**
     * Unlike the other keys, this one is camel-cased. Gson matches names by exact case, so a
     * payload sending "documentid" would leave this field null. The same key appears in Category,
     * CategoryDiscount and Sale.
     */
    @SerializedName("documentId")
    private String documentId;
    @SerializedName("donationcount")
    private int donationcount;
    @SerializedName("donations")
    private Donation[] donations;
    /**
     * A single object, not an array. When the key is absent it stays null, so callers must check
     * for null before reading any of its flags or result arrays.
     */
    @SerializedName("imagemetrics")
    private ImageMetrics imagemetrics;
    /**
     * Gson keeps the array order exactly as it appears in the JSON. getImageurls hands out this
     * same array, so any code that reorders or overwrites its elements changes the post itself.
     */
    @SerializedName("imageurls")
    private String[] imageurls;
    @SerializedName("impressioncount")
    private int impressioncount;
    @SerializedName("likecount")
    private int likecount;
    @SerializedName("likes")
    private String[] likes;
    /**
     * Each entry is parsed into a Location of two doubles. An entry that has no lat or lon key
     * reads back as 0.0 for that coordinate.
     */
    @SerializedName("locations")
    private Location[] locations;
    @SerializedName("postedbyaccountavatar")
    private String postedbyaccountavatar;
    @SerializedName("postedbyaccountid")
    private String postedbyaccountid;
    @SerializedName("postedbyaccountname")
    private String postedbyaccountname;
    @SerializedName("postedbyaccounttype")
    private String postedbyaccounttype;
    /**
     * Several nested records (Block, Report, Product, Donation, Sale) carry their own postid key.
     * A nested record can therefore name its post even after it is handed around apart from this
     * object, but nothing here checks that those ids match this one.
     */
    @SerializedName("postid")
    private String postid;
    /**
     * Free text with no set of allowed values enforced here. Comparisons against it are
     * case-sensitive unless the caller normalises the value first. The same holds for posttype
     * below.
     */
    @SerializedName("poststatus")
    private String poststatus;
    @SerializedName("posttype")
    private String posttype;
    @SerializedName("products")
    private Product[] products;
    /**
     * Both reach and impressioncount are plain ints parsed independently, with no relationship
     * between them enforced by this class.
     */
    @SerializedName("reach")
    private int reach;
    @SerializedName("reportcount")
    private int reportcount;
    @SerializedName("reports")
    private Report[] reports;
    @SerializedName("repostcount")
    private int repostcount;
    @SerializedName("reposts")
    private String[] reposts;
    @SerializedName("sales")
    private Sale[] sales;
    @SerializedName("salescount")
    private int salescount;
    /**
     * Kept verbatim as received, and also present on Category and CategoryDiscount. This class
     * never reads or changes it.
     */
    @SerializedName("scrollid")
    private String scrollid;
    @SerializedName("sharecount")
    private int sharecount;
    @SerializedName("shares")
    private String[] shares;
    /**
     * storelisting and suppliers are two separate arrays that share the StoreListing shape. The
     * same JSON object structure parses into either one, but the two arrays are filled
     * independently from their own keys.
     */
    @SerializedName("storelisting")
    private StoreListing[] storelisting;
    @SerializedName("suppliers")
    private StoreListing[] suppliers;
    /**
     * systemtags and tags are held in two separate arrays. Nothing here merges them or removes
     * duplicates between them.
     */
    @SerializedName("systemtags")
    private String[] systemtags;
    @SerializedName("tags")
    private String[] tags;
    @SerializedName("title")
    private String title;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;
    /**
     * A single object of per-user flags. If the response omits it the field is null, so calling
     * isLikedpost and similar methods directly on getUsermetadata() throws a NullPointerException.
     */
    @SerializedName("usermetadata")
    private UserMetadata usermetadata;
    @SerializedName("vouchercode")
    private String vouchercode;

    /**
     * This is the second unannotated field. Gson fills it only from a key spelled exactly
     * "header", by reflecting into PostsHeaderItem. Otherwise it stays null until setHeader is
     * called, and toString includes it whenever it is non-null.
     */
    PostsHeaderItem header;

    public String getEntityDistance() {
        return entityDistance;
    }

    public void setEntityDistance(String entityDistance) {
        this.entityDistance = entityDistance;
    }

    /**
     * Returns the parsed int as is, 0 when the key was missing. For a text form of the distance,
     * use getEntityDistance instead.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public PostsHeaderItem getHeader() {
        return header;
    }

    /**
     * Stores the given reference without copying it. A header that is later mutated by its owner
     * also changes what this post returns and prints.
     */
    public void setHeader(PostsHeaderItem header) {
        this.header = header;
    }

    /**
     * This getter and the other array getters return the live array, not a copy. Writing into one,
     * for example amounts[0] = "5", changes the post for every other holder of the same reference.
     */
    public String[] getAccepteddonoramounts() {
        return accepteddonoramounts;
    }

    /**
     * Takes the given array as is. Passing null clears the field, so toString then leaves the key
     * out of its output.
     */
    public void setAccepteddonoramounts(String[] accepteddonoramounts) {
        this.accepteddonoramounts = accepteddonoramounts;
    }

    public String getAssociateaccountavatar() {
        return associateaccountavatar;
    }

    public void setAssociateaccountavatar(String associateaccountavatar) {
        this.associateaccountavatar = associateaccountavatar;
    }

    public String getAssociateaccountid() {
        return associateaccountid;
    }

    public void setAssociateaccountid(String associateaccountid) {
        this.associateaccountid = associateaccountid;
    }

    public String getAssociateaccountname() {
        return associateaccountname;
    }

    public void setAssociateaccountname(String associateaccountname) {
        this.associateaccountname = associateaccountname;
    }

    public String getAssociateaccounttype() {
        return associateaccounttype;
    }

    public void setAssociateaccounttype(String associateaccounttype) {
        this.associateaccounttype = associateaccounttype;
    }

    /**
     * Reports the parsed count, not blocks.length. When the two disagree, code that loops over
     * getBlocks() must bound the loop by the array's own length.
     */
    public int getBlockcount() {
        return blockcount;
    }

    public void setBlockcount(int blockcount) {
        this.blockcount = blockcount;
    }

    public Block[] getBlocks() {
        return blocks;
    }

    public void setBlocks(Block[] blocks) {
        this.blocks = blocks;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public PostComments[] getComments() {
        return comments;
    }

    public void setComments(PostComments[] comments) {
        this.comments = comments;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCustomarguments() {
        return customarguments;
    }

    public void setCustomarguments(String customarguments) {
        this.customarguments = customarguments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Parsed as a long like the other timestamps. A post without a discount simply leaves this at
     * 0L, the same value as an explicit zero.
     */
    public long getDiscountexpirytimestamp() {
        return discountexpirytimestamp;
    }

    public void setDiscountexpirytimestamp(long discountexpirytimestamp) {
        this.discountexpirytimestamp = discountexpirytimestamp;
    }

    public String getDiscounttitle() {
        return discounttitle;
    }

    public void setDiscounttitle(String discounttitle) {
        this.discounttitle = discounttitle;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public int getDonationcount() {
        return donationcount;
    }

    public void setDonationcount(int donationcount) {
        this.donationcount = donationcount;
    }

    public Donation[] getDonations() {
        return donations;
    }

    public void setDonations(Donation[] donations) {
        this.donations = donations;
    }

    public ImageMetrics getImagemetrics() {
        return imagemetrics;
    }

    public void setImagemetrics(ImageMetrics imagemetrics) {
        this.imagemetrics = imagemetrics;
    }

    /**
     * Returns null rather than an empty array when the key was absent, so callers need a null
     * check before reading its length.
     */
    public String[] getImageurls() {
        return imageurls;
    }

    public void setImageurls(String[] imageurls) {
        this.imageurls = imageurls;
    }

    public int getImpressioncount() {
        return impressioncount;
    }

    public void setImpressioncount(int impressioncount) {
        this.impressioncount = impressioncount;
    }

    /**
     * The like count comes from its own key and is not computed from getLikes(). A post with
     * likecount 10 and three ids in likes returns 10 here.
     */
    public int getLikecount() {
        return likecount;
    }

    public void setLikecount(int likecount) {
        this.likecount = likecount;
    }

    public String[] getLikes() {
        return likes;
    }

    public void setLikes(String[] likes) {
        this.likes = likes;
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }

    public String getPostedbyaccountavatar() {
        return postedbyaccountavatar;
    }

    public void setPostedbyaccountavatar(String postedbyaccountavatar) {
        this.postedbyaccountavatar = postedbyaccountavatar;
    }

    public String getPostedbyaccountid() {
        return postedbyaccountid;
    }

    public void setPostedbyaccountid(String postedbyaccountid) {
        this.postedbyaccountid = postedbyaccountid;
    }

    public String getPostedbyaccountname() {
        return postedbyaccountname;
    }

    public void setPostedbyaccountname(String postedbyaccountname) {
        this.postedbyaccountname = postedbyaccountname;
    }

    public String getPostedbyaccounttype() {
        return postedbyaccounttype;
    }

    public void setPostedbyaccounttype(String postedbyaccounttype) {
        this.postedbyaccounttype = postedbyaccounttype;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getPoststatus() {
        return poststatus;
    }

    public void setPoststatus(String poststatus) {
        this.poststatus = poststatus;
    }

    public String getPosttype() {
        return posttype;
    }

    public void setPosttype(String posttype) {
        this.posttype = posttype;
    }

    public Product[] getProducts() {
        return products;
    }

    public void setProducts(Product[] products) {
        this.products = products;
    }

    /**
     * Returns the stored int. An int field accepts a quoted number such as "42" from the JSON and
     * reads it as 42.
     */
    public int getReach() {
        return reach;
    }

    public void setReach(int reach) {
        this.reach = reach;
    }

    public int getReportcount() {
        return reportcount;
    }

    public void setReportcount(int reportcount) {
        this.reportcount = reportcount;
    }

    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        this.reports = reports;
    }

    public int getRepostcount() {
        return repostcount;
    }

    public void setRepostcount(int repostcount) {
        this.repostcount = repostcount;
    }

    public String[] getReposts() {
        return reposts;
    }

    public void setReposts(String[] reposts) {
        this.reposts = reposts;
    }

    public Sale[] getSales() {
        return sales;
    }

    public void setSales(Sale[] sales) {
        this.sales = sales;
    }

    public int getSalescount() {
        return salescount;
    }

    public void setSalescount(int salescount) {
        this.salescount = salescount;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }

    public String[] getShares() {
        return shares;
    }

    public void setShares(String[] shares) {
        this.shares = shares;
    }

    public StoreListing[] getStorelisting() {
        return storelisting;
    }

    public void setStorelisting(StoreListing[] storelisting) {
        this.storelisting = storelisting;
    }

    public StoreListing[] getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(StoreListing[] suppliers) {
        this.suppliers = suppliers;
    }

    public String[] getSystemtags() {
        return systemtags;
    }

    public void setSystemtags(String[] systemtags) {
        this.systemtags = systemtags;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    public UserMetadata getUsermetadata() {
        return usermetadata;
    }

    public void setUsermetadata(UserMetadata usermetadata) {
        this.usermetadata = usermetadata;
    }

    public String getVouchercode() {
        return vouchercode;
    }

    public void setVouchercode(String vouchercode) {
        this.vouchercode = vouchercode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }

/**
 * Has the same six keys and field types as Report below, but it is a separate class. Editing the
 * fields of one does not change what the other parses.
 */
public static class Block implements Serializable {
    @SerializedName("associateaccountid")
    private String associateaccountid;
    @SerializedName("associateaccounttype")
    private String associateaccounttype;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("postid")
    private String postid;
    @SerializedName("userid")
    private String userid;

    /**
     * Returns the value from the "associateaccountid" key. It is null when the block JSON omits
     * that key.
     */
    public String getAssociateaccountid() {
        return associateaccountid;
    }

    public void setAssociateaccountid(String associateaccountid) {
        this.associateaccountid = associateaccountid;
    }

    public String getAssociateaccounttype() {
        return associateaccounttype;
    }

    public void setAssociateaccounttype(String associateaccounttype) {
        this.associateaccounttype = associateaccounttype;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    /**
     * Prints only this block's non-null fields plus createtimestamp, which always appears, even as
     * 0, because it is a primitive.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * A Category refers to its parent only by the parentcategoryid string. Nothing here resolves that
 * id into an object, so a tree of categories has to be built by the caller from these ids.
 */
public static class Category implements Serializable {
    @SerializedName("categorycount")
    private int categorycount;
    @SerializedName("categoryid")
    private String categoryid;
    @SerializedName("categoryname")
    private String categoryname;
    @SerializedName("categorytype")
    private String categorytype;
    /**
     * A double weight with no range check. A missing key yields 0.0.
     */
    @SerializedName("categoryweight")
    private double categoryweight;
    /**
     * Each element is parsed as a CategoryDiscount, which is a different class from the top-level
     * discount fields on the post.
     */
    @SerializedName("discountslist")
    private CategoryDiscount[] discountslist;
    @SerializedName("documentId")
    private String documentId;
    @SerializedName("parentcategoryid")
    private String parentcategoryid;
    @SerializedName("postcount")
    private int postcount;
    @SerializedName("scrollid")
    private String scrollid;
    @SerializedName("status")
    private String status;

    /**
     * Returns the parsed categorycount. This is a different key from postcount, and the two are
     * not compared anywhere in this class.
     */
    public int getCategorycount() {
        return categorycount;
    }

    public void setCategorycount(int categorycount) {
        this.categorycount = categorycount;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategorytype() {
        return categorytype;
    }

    public void setCategorytype(String categorytype) {
        this.categorytype = categorytype;
    }

    public double getCategoryweight() {
        return categoryweight;
    }

    public void setCategoryweight(double categoryweight) {
        this.categoryweight = categoryweight;
    }

    public CategoryDiscount[] getDiscountslist() {
        return discountslist;
    }

    public void setDiscountslist(CategoryDiscount[] discountslist) {
        this.discountslist = discountslist;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getParentcategoryid() {
        return parentcategoryid;
    }

    public void setParentcategoryid(String parentcategoryid) {
        this.parentcategoryid = parentcategoryid;
    }

    public int getPostcount() {
        return postcount;
    }

    public void setPostcount(int postcount) {
        this.postcount = postcount;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Has its own documentId, postcount and scrollid keys with the same names as in Category. It is
 * parsed independently from each element of a category's discountslist.
 */
public static class CategoryDiscount implements Serializable {
    @SerializedName("discountid")
    private String discountid;
    @SerializedName("discountname")
    private String discountname;
    /**
     * A double weight, 0.0 when absent, with no ordering or range enforced here.
     */
    @SerializedName("discountweight")
    private double discountweight;
    @SerializedName("documentId")
    private String documentId;
    @SerializedName("postcount")
    private int postcount;
    @SerializedName("scrollid")
    private String scrollid;

    public String getDiscountid() {
        return discountid;
    }

    public void setDiscountid(String discountid) {
        this.discountid = discountid;
    }

    public String getDiscountname() {
        return discountname;
    }

    public void setDiscountname(String discountname) {
        this.discountname = discountname;
    }

    public double getDiscountweight() {
        return discountweight;
    }

    public void setDiscountweight(double discountweight) {
        this.discountweight = discountweight;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public int getPostcount() {
        return postcount;
    }

    public void setPostcount(int postcount) {
        this.postcount = postcount;
    }

    public String getScrollid() {
        return scrollid;
    }

    public void setScrollid(String scrollid) {
        this.scrollid = scrollid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * The buyer and seller sides are parallel field sets, each with its own nested MerchantAccount and
 * Review. These are filled independently, so one side can be complete while the other is null.
 */
public static class Donation implements Serializable {
    @SerializedName("buyeraccountavatar")
    private String buyeraccountavatar;
    @SerializedName("buyeraccountid")
    private String buyeraccountid;
    @SerializedName("buyeraccountname")
    private String buyeraccountname;
    @SerializedName("buyeraccounttype")
    private String buyeraccounttype;
    /**
     * The phone is stored exactly as sent. No format or length check happens in this class.
     */
    @SerializedName("buyere164phone")
    private String buyere164phone;
    @SerializedName("buyeremail")
    private String buyeremail;
    /**
     * Parsed into a fresh MerchantAccount instance for this donation. Even when two donations send
     * identical account JSON, they hold two separate objects.
     */
    @SerializedName("buyermerchantaccount")
    private MerchantAccount buyermerchantaccount;
    @SerializedName("buyerreview")
    private Review buyerreview;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("donationid")
    private String donationid;
    /**
     * Both the "id" key and the "donationid" key are kept, each filled from its own key. Nothing
     * here makes them equal or falls back from one to the other.
     */
    @SerializedName("id")
    private String id;
    /**
     * Kept as a plain string, not parsed into a URL object, so a malformed value passes parsing
     * without any error.
     */
    @SerializedName("paymentapprovalurl")
    private String paymentapprovalurl;
    @SerializedName("paymentinvoiceid")
    private String paymentinvoiceid;
    @SerializedName("paymentstatus")
    private String paymentstatus;
    @SerializedName("postdescription")
    private String postdescription;
    @SerializedName("postid")
    private String postid;
    /**
     * Here this is a single string, whereas Sale holds postimageurls as a String[]. If a JSON
     * array arrives under this key, Gson throws a JsonSyntaxException when parsing the donation.
     */
    @SerializedName("postimageurls")
    private String postimageurls;
    @SerializedName("posttitle")
    private String posttitle;
    @SerializedName("selleraccountavatar")
    private String selleraccountavatar;
    @SerializedName("selleraccountid")
    private String selleraccountid;
    @SerializedName("selleraccountname")
    private String selleraccountname;
    @SerializedName("selleraccounttype")
    private String selleraccounttype;
    @SerializedName("sellere164phone")
    private String sellere164phone;
    @SerializedName("selleremail")
    private String selleremail;
    @SerializedName("sellermerchantaccount")
    private MerchantAccount sellermerchantaccount;
    @SerializedName("sellerreview")
    private Review sellerreview;
    /**
     * A binary double, so sums can pick up rounding error: 0.1 + 0.2 gives 0.30000000000000004.
     * Totals should be rounded or formatted before they are shown or compared.
     */
    @SerializedName("totalamountinusd")
    private double totalamountinusd;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    public String getBuyeraccountavatar() {
        return buyeraccountavatar;
    }

    public void setBuyeraccountavatar(String buyeraccountavatar) {
        this.buyeraccountavatar = buyeraccountavatar;
    }

    /**
     * Returns the buyer's id as sent. It is null when the donation JSON has no buyer id.
     */
    public String getBuyeraccountid() {
        return buyeraccountid;
    }

    public void setBuyeraccountid(String buyeraccountid) {
        this.buyeraccountid = buyeraccountid;
    }

    public String getBuyeraccountname() {
        return buyeraccountname;
    }

    public void setBuyeraccountname(String buyeraccountname) {
        this.buyeraccountname = buyeraccountname;
    }

    public String getBuyeraccounttype() {
        return buyeraccounttype;
    }

    public void setBuyeraccounttype(String buyeraccounttype) {
        this.buyeraccounttype = buyeraccounttype;
    }

    public String getBuyere164phone() {
        return buyere164phone;
    }

    public void setBuyere164phone(String buyere164phone) {
        this.buyere164phone = buyere164phone;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public MerchantAccount getBuyermerchantaccount() {
        return buyermerchantaccount;
    }

    public void setBuyermerchantaccount(MerchantAccount buyermerchantaccount) {
        this.buyermerchantaccount = buyermerchantaccount;
    }

    public Review getBuyerreview() {
        return buyerreview;
    }

    public void setBuyerreview(Review buyerreview) {
        this.buyerreview = buyerreview;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDonationid() {
        return donationid;
    }

    public void setDonationid(String donationid) {
        this.donationid = donationid;
    }

    /**
     * Returns the value from the "id" key. The value from the "donationid" key comes from
     * getDonationid instead.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentapprovalurl() {
        return paymentapprovalurl;
    }

    public void setPaymentapprovalurl(String paymentapprovalurl) {
        this.paymentapprovalurl = paymentapprovalurl;
    }

    public String getPaymentinvoiceid() {
        return paymentinvoiceid;
    }

    public void setPaymentinvoiceid(String paymentinvoiceid) {
        this.paymentinvoiceid = paymentinvoiceid;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    public String getPostdescription() {
        return postdescription;
    }

    public void setPostdescription(String postdescription) {
        this.postdescription = postdescription;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getPostimageurls() {
        return postimageurls;
    }

    public void setPostimageurls(String postimageurls) {
        this.postimageurls = postimageurls;
    }

    public String getPosttitle() {
        return posttitle;
    }

    public void setPosttitle(String posttitle) {
        this.posttitle = posttitle;
    }

    public String getSelleraccountavatar() {
        return selleraccountavatar;
    }

    public void setSelleraccountavatar(String selleraccountavatar) {
        this.selleraccountavatar = selleraccountavatar;
    }

    public String getSelleraccountid() {
        return selleraccountid;
    }

    public void setSelleraccountid(String selleraccountid) {
        this.selleraccountid = selleraccountid;
    }

    public String getSelleraccountname() {
        return selleraccountname;
    }

    public void setSelleraccountname(String selleraccountname) {
        this.selleraccountname = selleraccountname;
    }

    public String getSelleraccounttype() {
        return selleraccounttype;
    }

    public void setSelleraccounttype(String selleraccounttype) {
        this.selleraccounttype = selleraccounttype;
    }

    public String getSellere164phone() {
        return sellere164phone;
    }

    public void setSellere164phone(String sellere164phone) {
        this.sellere164phone = sellere164phone;
    }

    public String getSelleremail() {
        return selleremail;
    }

    public void setSelleremail(String selleremail) {
        this.selleremail = selleremail;
    }

    public MerchantAccount getSellermerchantaccount() {
        return sellermerchantaccount;
    }

    public void setSellermerchantaccount(MerchantAccount sellermerchantaccount) {
        this.sellermerchantaccount = sellermerchantaccount;
    }

    public Review getSellerreview() {
        return sellerreview;
    }

    public void setSellerreview(Review sellerreview) {
        this.sellerreview = sellerreview;
    }

    public double getTotalamountinusd() {
        return totalamountinusd;
    }

    public void setTotalamountinusd(double totalamountinusd) {
        this.totalamountinusd = totalamountinusd;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * One class is used for both buyer and seller accounts in Donation and Sale. Its address is a
 * nested Address object, unlike StoreListing, which keeps its address as a plain string.
 */
public static class MerchantAccount implements Serializable {
    @SerializedName("address")
    private Address address;
    @SerializedName("clientmetadataid")
    private String clientmetadataid;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("customarg")
    private String customarg;
    @SerializedName("customarg2")
    private String customarg2;
    @SerializedName("email")
    private String email;
    /**
     * Defaults to false when the key is absent, which is the same result as an explicit false.
     */
    @SerializedName("emailverified")
    private boolean emailverified;
    @SerializedName("merchantaccountid")
    private String merchantaccountid;
    @SerializedName("merchantaccounttype")
    private String merchantaccounttype;
    @SerializedName("merchantid")
    private String merchantid;
    /**
     * Both token strings are plain fields, so toString and Java serialization include their values
     * verbatim whenever they are non-null.
     */
    @SerializedName("refreshtoken")
    private String refreshtoken;
    @SerializedName("refreshtoken2")
    private String refreshtoken2;
    /**
     * Unlike createtimestamp, this is a String. When Gson meets a JSON number here it stores the
     * number's text, so 1234 becomes "1234". Numeric comparison with createtimestamp needs
     * Long.parseLong first, and that throws on null or non-numeric text.
     */
    @SerializedName("updatetimestamp")
    private String updatetimestamp;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getClientmetadataid() {
        return clientmetadataid;
    }

    public void setClientmetadataid(String clientmetadataid) {
        this.clientmetadataid = clientmetadataid;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCustomarg() {
        return customarg;
    }

    public void setCustomarg(String customarg) {
        this.customarg = customarg;
    }

    public String getCustomarg2() {
        return customarg2;
    }

    public void setCustomarg2(String customarg2) {
        this.customarg2 = customarg2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter follows the is-prefix convention for a boolean. Gson reads the field directly and
     * never calls this method.
     */
    public boolean isEmailverified() {
        return emailverified;
    }

    public void setEmailverified(boolean emailverified) {
        this.emailverified = emailverified;
    }

    public String getMerchantaccountid() {
        return merchantaccountid;
    }

    public void setMerchantaccountid(String merchantaccountid) {
        this.merchantaccountid = merchantaccountid;
    }

    public String getMerchantaccounttype() {
        return merchantaccounttype;
    }

    public void setMerchantaccounttype(String merchantaccounttype) {
        this.merchantaccounttype = merchantaccounttype;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getRefreshtoken() {
        return refreshtoken;
    }

    public void setRefreshtoken(String refreshtoken) {
        this.refreshtoken = refreshtoken;
    }

    public String getRefreshtoken2() {
        return refreshtoken2;
    }

    public void setRefreshtoken2(String refreshtoken2) {
        this.refreshtoken2 = refreshtoken2;
    }

    public String getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(String updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Every part is a string, so zip keeps leading zeros: "01234" stays "01234", where an int would
 * have become 1234. No part is required or validated.
 */
public static class Address implements Serializable {
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("state")
    private String state;
    @SerializedName("street1")
    private String street1;
    @SerializedName("street2")
    private String street2;
    @SerializedName("suburb")
    private String suburb;
    @SerializedName("zip")
    private String zip;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Holds two account identities, the reviewer's under the account* keys and the reviewed party's
 * under the reviewed* keys. saleid names a sale only by its id string and does not point to a Sale
 * object.
 */
public static class Review implements Serializable {
    @SerializedName("accountavatar")
    private String accountavatar;
    @SerializedName("accountid")
    private String accountid;
    @SerializedName("accountname")
    private String accountname;
    @SerializedName("accounttype")
    private String accounttype;
    @SerializedName("comment")
    private String comment;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    /**
     * Each review keeps its own image list, which is separate from the post's imageurls even when
     * the URLs are the same.
     */
    @SerializedName("imageurls")
    private String[] imageurls;
    /**
     * A double with no bounds enforced here, and 0.0 when the key is missing.
     */
    @SerializedName("rating")
    private double rating;
    @SerializedName("reviewedaccountavatar")
    private String reviewedaccountavatar;
    @SerializedName("reviewedaccountid")
    private String reviewedaccountid;
    @SerializedName("reviewedaccountname")
    private String reviewedaccountname;
    @SerializedName("reviewedaccounttype")
    private String reviewedaccounttype;
    @SerializedName("reviewid")
    private String reviewid;
    @SerializedName("reviewtype")
    private String reviewtype;
    @SerializedName("saleid")
    private String saleid;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    public String getAccountavatar() {
        return accountavatar;
    }

    public void setAccountavatar(String accountavatar) {
        this.accountavatar = accountavatar;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(String accounttype) {
        this.accounttype = accounttype;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String[] getImageurls() {
        return imageurls;
    }

    public void setImageurls(String[] imageurls) {
        this.imageurls = imageurls;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getReviewedaccountavatar() {
        return reviewedaccountavatar;
    }

    public void setReviewedaccountavatar(String reviewedaccountavatar) {
        this.reviewedaccountavatar = reviewedaccountavatar;
    }

    public String getReviewedaccountid() {
        return reviewedaccountid;
    }

    public void setReviewedaccountid(String reviewedaccountid) {
        this.reviewedaccountid = reviewedaccountid;
    }

    public String getReviewedaccountname() {
        return reviewedaccountname;
    }

    public void setReviewedaccountname(String reviewedaccountname) {
        this.reviewedaccountname = reviewedaccountname;
    }

    public String getReviewedaccounttype() {
        return reviewedaccounttype;
    }

    public void setReviewedaccounttype(String reviewedaccounttype) {
        this.reviewedaccounttype = reviewedaccounttype;
    }

    public String getReviewid() {
        return reviewid;
    }

    public void setReviewid(String reviewid) {
        this.reviewid = reviewid;
    }

    public String getReviewtype() {
        return reviewtype;
    }

    public void setReviewtype(String reviewtype) {
        this.reviewtype = reviewtype;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Two flags plus three result arrays that share the ImageMetricsResult shape. Each array is null
 * when its key is absent, and both flags default to false.
 */
public static class ImageMetrics implements Serializable {
    @SerializedName("isexplicit")
    private boolean isexplicit;
    @SerializedName("isoriginal")
    private boolean isoriginal;
    @SerializedName("labelresults")
    private ImageMetricsResult[] labelresults;
    @SerializedName("moderationresults")
    private ImageMetricsResult[] moderationresults;
    @SerializedName("originalityresults")
    private ImageMetricsResult[] originalityresults;

    public boolean isIsexplicit() {
        return isexplicit;
    }

    public void setIsexplicit(boolean isexplicit) {
        this.isexplicit = isexplicit;
    }

    public boolean isIsoriginal() {
        return isoriginal;
    }

    public void setIsoriginal(boolean isoriginal) {
        this.isoriginal = isoriginal;
    }

    public ImageMetricsResult[] getLabelresults() {
        return labelresults;
    }

    public void setLabelresults(ImageMetricsResult[] labelresults) {
        this.labelresults = labelresults;
    }

    public ImageMetricsResult[] getModerationresults() {
        return moderationresults;
    }

    public void setModerationresults(ImageMetricsResult[] moderationresults) {
        this.moderationresults = moderationresults;
    }

    public ImageMetricsResult[] getOriginalityresults() {
        return originalityresults;
    }

    public void setOriginalityresults(ImageMetricsResult[] originalityresults) {
        this.originalityresults = originalityresults;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * confidencescore is a double whose scale is not fixed here, and a missing value reads as 0.0.
 * urlreferences keeps the order of the JSON array.
 */
public static class ImageMetricsResult implements Serializable {
    @SerializedName("confidencescore")
    private double confidencescore;
    @SerializedName("name")
    private String name;
    @SerializedName("urlreferences")
    private String[] urlreferences;

    public double getConfidencescore() {
        return confidencescore;
    }

    public void setConfidencescore(double confidencescore) {
        this.confidencescore = confidencescore;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getUrlreferences() {
        return urlreferences;
    }

    public void setUrlreferences(String[] urlreferences) {
        this.urlreferences = urlreferences;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Both coordinates are primitives, so a location object without lat or lon reads as 0.0. That is
 * the same value as a real coordinate of zero.
 */
public static class Location implements Serializable {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * A product links to its post only through the postid string. Its prices live in its
 * typevariations and shippingoptions arrays, not on the product itself.
 */
public static class Product implements Serializable {
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("customproductsku")
    private String customproductsku;
    @SerializedName("postid")
    private String postid;
    @SerializedName("productid")
    private String productid;
    @SerializedName("shippingoptions")
    private ShippingOption[] shippingoptions;
    @SerializedName("typevariations")
    private TypeVariation[] typevariations;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCustomproductsku() {
        return customproductsku;
    }

    public void setCustomproductsku(String customproductsku) {
        this.customproductsku = customproductsku;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public ShippingOption[] getShippingoptions() {
        return shippingoptions;
    }

    public void setShippingoptions(ShippingOption[] shippingoptions) {
        this.shippingoptions = shippingoptions;
    }

    public TypeVariation[] getTypevariations() {
        return typevariations;
    }

    public void setTypevariations(TypeVariation[] typevariations) {
        this.typevariations = typevariations;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * The same class is used for a product's variations and for Sale.producttypevariationbought. The
 * price is kept as text in amountinusd, while stock is a number.
 */
public static class TypeVariation implements Serializable {
    @SerializedName("amountinusd")
    private String amountinusd;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("producttypevariationid")
    private String producttypevariationid;
    /**
     * An int that Gson fills from either 3 or "3" in the JSON. A missing key leaves 0, which reads
     * the same as an out-of-stock value.
     */
    @SerializedName("stockquantity")
    private int stockquantity;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    /**
     * Returns the price text unparsed, for example "19.99". Callers convert it before doing
     * arithmetic, and conversion throws on null or non-numeric text.
     */
    public String getAmountinusd() {
        return amountinusd;
    }

    public void setAmountinusd(String amountinusd) {
        this.amountinusd = amountinusd;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProducttypevariationid() {
        return producttypevariationid;
    }

    public void setProducttypevariationid(String producttypevariationid) {
        this.producttypevariationid = producttypevariationid;
    }

    public int getStockquantity() {
        return stockquantity;
    }

    public void setStockquantity(int stockquantity) {
        this.stockquantity = stockquantity;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Same six keys and types as Block. Each report keeps its own userid and postid strings.
 */
public static class Report implements Serializable {
    @SerializedName("associateaccountid")
    private String associateaccountid;
    @SerializedName("associateaccounttype")
    private String associateaccounttype;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("postid")
    private String postid;
    @SerializedName("userid")
    private String userid;

    public String getAssociateaccountid() {
        return associateaccountid;
    }

    public void setAssociateaccountid(String associateaccountid) {
        this.associateaccountid = associateaccountid;
    }

    public String getAssociateaccounttype() {
        return associateaccounttype;
    }

    public void setAssociateaccounttype(String associateaccounttype) {
        this.associateaccounttype = associateaccounttype;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * The largest record, reusing MerchantAccount, Review, Address, ShippingOption, ShippingStatus and
 * TypeVariation for its nested parts. Amounts are mixed: totalamountinusd is a double, while
 * vatinusd and the amounts inside its options and variation are strings.
 */
public static class Sale implements Serializable {
    @SerializedName("buyeraccountavatar")
    private String buyeraccountavatar;
    @SerializedName("buyeraccountid")
    private String buyeraccountid;
    @SerializedName("buyeraccountname")
    private String buyeraccountname;
    @SerializedName("buyeraccounttype")
    private String buyeraccounttype;
    @SerializedName("buyere164phone")
    private String buyere164phone;
    @SerializedName("buyeremail")
    private String buyeremail;
    @SerializedName("buyermerchantaccount")
    private MerchantAccount buyermerchantaccount;
    @SerializedName("buyerreview")
    private Review buyerreview;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("customproductsku")
    private String customproductsku;
    @SerializedName("documentId")
    private String documentId;
    @SerializedName("paymentapprovalurl")
    private String paymentapprovalurl;
    @SerializedName("paymentinvoiceid")
    private String paymentinvoiceid;
    @SerializedName("paymentstatus")
    private String paymentstatus;
    @SerializedName("postdescription")
    private String postdescription;
    @SerializedName("postid")
    private String postid;
    /**
     * An array here, unlike the single string in Donation, so a payload sending a bare string
     * under this key makes Gson fail for a Sale.
     */
    @SerializedName("postimageurls")
    private String[] postimageurls;
    @SerializedName("posttitle")
    private String posttitle;
    @SerializedName("productid")
    private String productid;
    /**
     * Parsed into its own TypeVariation instance. Changing it does not touch the typevariations of
     * any Product, even when both came from matching JSON.
     */
    @SerializedName("producttypevariationbought")
    private TypeVariation producttypevariationbought;
    /**
     * The quantity and totalamountinusd come from separate keys. Nothing here multiplies quantity
     * by the variation price, so a sale with quantity 2 and price "5.00" keeps whatever total the
     * JSON sent.
     */
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("saleid")
    private String saleid;
    @SerializedName("selleraccountavatar")
    private String selleraccountavatar;
    @SerializedName("selleraccountid")
    private String selleraccountid;
    @SerializedName("selleraccountname")
    private String selleraccountname;
    @SerializedName("selleraccounttype")
    private String selleraccounttype;
    @SerializedName("sellere164phone")
    private String sellere164phone;
    @SerializedName("selleremail")
    private String selleremail;
    @SerializedName("sellermerchantaccount")
    private MerchantAccount sellermerchantaccount;
    @SerializedName("sellerreview")
    private Review sellerreview;
    /**
     * A structured Address object, null when the key is absent.
     */
    @SerializedName("shippingaddress")
    private Address shippingaddress;
    @SerializedName("shippingoption")
    private ShippingOption shippingoption;
    /**
     * A single status object, not a history array, so each parse keeps only the one status the
     * response carried.
     */
    @SerializedName("shippingstatus")
    private ShippingStatus shippingstatus;
    @SerializedName("totalamountinusd")
    private double totalamountinusd;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;
    /**
     * The VAT is text while the total is a double. Adding them requires parsing this value first,
     * and parsing fails on null.
     */
    @SerializedName("vatinusd")
    private String vatinusd;

    public String getBuyeraccountavatar() {
        return buyeraccountavatar;
    }

    public void setBuyeraccountavatar(String buyeraccountavatar) {
        this.buyeraccountavatar = buyeraccountavatar;
    }

    public String getBuyeraccountid() {
        return buyeraccountid;
    }

    public void setBuyeraccountid(String buyeraccountid) {
        this.buyeraccountid = buyeraccountid;
    }

    public String getBuyeraccountname() {
        return buyeraccountname;
    }

    public void setBuyeraccountname(String buyeraccountname) {
        this.buyeraccountname = buyeraccountname;
    }

    public String getBuyeraccounttype() {
        return buyeraccounttype;
    }

    public void setBuyeraccounttype(String buyeraccounttype) {
        this.buyeraccounttype = buyeraccounttype;
    }

    public String getBuyere164phone() {
        return buyere164phone;
    }

    public void setBuyere164phone(String buyere164phone) {
        this.buyere164phone = buyere164phone;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public MerchantAccount getBuyermerchantaccount() {
        return buyermerchantaccount;
    }

    public void setBuyermerchantaccount(MerchantAccount buyermerchantaccount) {
        this.buyermerchantaccount = buyermerchantaccount;
    }

    public Review getBuyerreview() {
        return buyerreview;
    }

    public void setBuyerreview(Review buyerreview) {
        this.buyerreview = buyerreview;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCustomproductsku() {
        return customproductsku;
    }

    public void setCustomproductsku(String customproductsku) {
        this.customproductsku = customproductsku;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getPaymentapprovalurl() {
        return paymentapprovalurl;
    }

    public void setPaymentapprovalurl(String paymentapprovalurl) {
        this.paymentapprovalurl = paymentapprovalurl;
    }

    public String getPaymentinvoiceid() {
        return paymentinvoiceid;
    }

    public void setPaymentinvoiceid(String paymentinvoiceid) {
        this.paymentinvoiceid = paymentinvoiceid;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    public String getPostdescription() {
        return postdescription;
    }

    public void setPostdescription(String postdescription) {
        this.postdescription = postdescription;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String[] getPostimageurls() {
        return postimageurls;
    }

    public void setPostimageurls(String[] postimageurls) {
        this.postimageurls = postimageurls;
    }

    public String getPosttitle() {
        return posttitle;
    }

    public void setPosttitle(String posttitle) {
        this.posttitle = posttitle;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public TypeVariation getProducttypevariationbought() {
        return producttypevariationbought;
    }

    public void setProducttypevariationbought(TypeVariation producttypevariationbought) {
        this.producttypevariationbought = producttypevariationbought;
    }

    /**
     * Returns the parsed int, which is 0 when the key was missing.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }

    public String getSelleraccountavatar() {
        return selleraccountavatar;
    }

    public void setSelleraccountavatar(String selleraccountavatar) {
        this.selleraccountavatar = selleraccountavatar;
    }

    public String getSelleraccountid() {
        return selleraccountid;
    }

    public void setSelleraccountid(String selleraccountid) {
        this.selleraccountid = selleraccountid;
    }

    public String getSelleraccountname() {
        return selleraccountname;
    }

    public void setSelleraccountname(String selleraccountname) {
        this.selleraccountname = selleraccountname;
    }

    public String getSelleraccounttype() {
        return selleraccounttype;
    }

    public void setSelleraccounttype(String selleraccounttype) {
        this.selleraccounttype = selleraccounttype;
    }

    public String getSellere164phone() {
        return sellere164phone;
    }

    public void setSellere164phone(String sellere164phone) {
        this.sellere164phone = sellere164phone;
    }

    public String getSelleremail() {
        return selleremail;
    }

    public void setSelleremail(String selleremail) {
        this.selleremail = selleremail;
    }

    public MerchantAccount getSellermerchantaccount() {
        return sellermerchantaccount;
    }

    public void setSellermerchantaccount(MerchantAccount sellermerchantaccount) {
        this.sellermerchantaccount = sellermerchantaccount;
    }

    public Review getSellerreview() {
        return sellerreview;
    }

    public void setSellerreview(Review sellerreview) {
        this.sellerreview = sellerreview;
    }

    public Address getShippingaddress() {
        return shippingaddress;
    }

    public void setShippingaddress(Address shippingaddress) {
        this.shippingaddress = shippingaddress;
    }

    public ShippingOption getShippingoption() {
        return shippingoption;
    }

    public void setShippingoption(ShippingOption shippingoption) {
        this.shippingoption = shippingoption;
    }

    public ShippingStatus getShippingstatus() {
        return shippingstatus;
    }

    public void setShippingstatus(ShippingStatus shippingstatus) {
        this.shippingstatus = shippingstatus;
    }

    /**
     * Returns the double as parsed, with no rounding applied.
     */
    public double getTotalamountinusd() {
        return totalamountinusd;
    }

    public void setTotalamountinusd(double totalamountinusd) {
        this.totalamountinusd = totalamountinusd;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    public String getVatinusd() {
        return vatinusd;
    }

    public void setVatinusd(String vatinusd) {
        this.vatinusd = vatinusd;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Holds a price string and a type string, and appears both in Product.shippingoptions and as a
 * sale's chosen shippingoption, with separate instances for each.
 */
public static class ShippingOption implements Serializable {
    @SerializedName("amountinusd")
    private String amountinusd;
    @SerializedName("type")
    private String type;

    public String getAmountinusd() {
        return amountinusd;
    }

    public void setAmountinusd(String amountinusd) {
        this.amountinusd = amountinusd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * The courier and tracking fields are plain strings stored as sent. status is free text with no
 * set of allowed values checked here.
 */
public static class ShippingStatus implements Serializable {
    @SerializedName("couriername")
    private String couriername;
    @SerializedName("couriertype")
    private String couriertype;
    @SerializedName("createtimestamp")
    private long createtimestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private String status;
    @SerializedName("thirdpartytrackingnumber")
    private String thirdpartytrackingnumber;
    @SerializedName("updatetimestamp")
    private long updatetimestamp;

    public String getCouriername() {
        return couriername;
    }

    public void setCouriername(String couriername) {
        this.couriername = couriername;
    }

    public String getCouriertype() {
        return couriertype;
    }

    public void setCouriertype(String couriertype) {
        this.couriertype = couriertype;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThirdpartytrackingnumber() {
        return thirdpartytrackingnumber;
    }

    public void setThirdpartytrackingnumber(String thirdpartytrackingnumber) {
        this.thirdpartytrackingnumber = thirdpartytrackingnumber;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * The address here is one string rather than an Address object. allowedpins and the length of pins
 * are parsed independently, so nothing stops pins from holding more rows than allowedpins.
 */
public static class StoreListing implements Serializable {
    @SerializedName("address")
    private String address;
    @SerializedName("allowedpins")
    private int allowedpins;
    @SerializedName("businessid")
    private String businessid;
    @SerializedName("businesslogo")
    private String businesslogo;
    @SerializedName("businessname")
    private String businessname;
    /**
     * The tags keep their JSON order and may repeat, since nothing here de-duplicates them.
     */
    @SerializedName("businesstags")
    private String[] businesstags;
    @SerializedName("category")
    private String category;
    @SerializedName("country")
    private String country;
    @SerializedName("email")
    private String email;
    /**
     * A jagged array of boxed Double values. [[1.5, 2.5], [3.0]] parses into rows of length 2 and
     * 1, and a JSON null element stays null, so unboxing it into a double throws a
     * NullPointerException.
     */
    @SerializedName("pins")
    private Double[][] pins;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAllowedpins() {
        return allowedpins;
    }

    public void setAllowedpins(int allowedpins) {
        this.allowedpins = allowedpins;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getBusinesslogo() {
        return businesslogo;
    }

    public void setBusinesslogo(String businesslogo) {
        this.businesslogo = businesslogo;
    }

    public String getBusinessname() {
        return businessname;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String[] getBusinesstags() {
        return businesstags;
    }

    public void setBusinesstags(String[] businesstags) {
        this.businesstags = businesstags;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Double[][] getPins() {
        return pins;
    }

    public void setPins(Double[][] pins) {
        this.pins = pins;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * All four flags default to false when their keys are missing. An object of all-false flags
 * therefore looks the same as one the server never filled.
 */
public static class UserMetadata implements Serializable {
    @SerializedName("competitionisactive")
    private boolean competitionisactive;
    @SerializedName("enteredpostincompetition")
    private boolean enteredpostincompetition;
    @SerializedName("likedpost")
    private boolean likedpost;
    @SerializedName("likedpostincompetition")
    private boolean likedpostincompetition;

    public boolean isCompetitionisactive() {
        return competitionisactive;
    }

    public void setCompetitionisactive(boolean competitionisactive) {
        this.competitionisactive = competitionisactive;
    }

    public boolean isEnteredpostincompetition() {
        return enteredpostincompetition;
    }

    public void setEnteredpostincompetition(boolean enteredpostincompetition) {
        this.enteredpostincompetition = enteredpostincompetition;
    }

    public boolean isLikedpost() {
        return likedpost;
    }

    public void setLikedpost(boolean likedpost) {
        this.likedpost = likedpost;
    }

    public boolean isLikedpostincompetition() {
        return likedpostincompetition;
    }

    public void setLikedpostincompetition(boolean likedpostincompetition) {
        this.likedpostincompetition = likedpostincompetition;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this).toString();
    }
}

/**
 * Because it is a static nested class it carries no reference to a SupernovaPost, and it can be
 * created as new SupernovaPost.PostsViewHolder(view, adapter). Each view is looked up once here,
 * so binding code reuses these references instead of searching the row's view tree on every bind.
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
    /**
     * This field, dealPrice and dealStock are final, so each can only be assigned once, in the
     * constructor. The other view fields stay reassignable from outside.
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

    /**
     * Typed as a plain View, so any widget type with this id fits without a cast.
     */
    public View recentCommentsContainer;
    /**
     * The row view passed in must be the inflated layout containing these ids, because every
     * lookup below searches only inside it.
     */
    public PostsViewHolder(View view, FlexibleAdapter adapter) {
        // Hands the row view and adapter to FlexibleViewHolder. Java requires this call before any
        // field of the holder is assigned.
        super(view, adapter);
        // findViewById returns null when the layout lacks the id, and casting null succeeds, so a
        // missing view surfaces later as a NullPointerException during binding. A view of a
        // different type under the id throws ClassCastException right here.
        likedPost = (ImageView) view.findViewById(R.id.liked_post);
        postImage = (ImageView) view.findViewById(R.id.post_image);
        postTitle = (TextView) view.findViewById(R.id.post_title);
        postLikes = (TextView) view.findViewById(R.id.post_likes);
        postShares = (TextView) view.findViewById(R.id.post_share);
        postComments = (TextView) view.findViewById(R.id.post_comments);
        postTimestamp = (TextView) view.findViewById(R.id.post_timestamp);
        postViews = (TextView) view.findViewById(R.id.post_views);
        // The view with id post_details must be an ExpandableTextView and not a plain TextView, or
        // this cast fails when the holder is created.
        postDetails = (ExpandableTextView) view.findViewById(R.id.post_details);
        // The id tags_list must belong to a HorizontalListView from the devsmart library for this
        // cast to succeed.
        tags = (HorizontalListView) view.findViewById(R.id.tags_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        entityName = (TextView) view.findViewById(R.id.entity_name);
        entityImage = (ImageView) view.findViewById(R.id.entity_image);
        entityDistance = (TextView) view.findViewById(R.id.entity_distance);
        // The deals_details view must be a LinearLayout, or a subclass of one, for this cast to
        // hold.
        dealDetails = (LinearLayout) view.findViewById(R.id.deals_details);

        // Assigns the first final field. Java rejects the constructor unless every final field is
        // definitely assigned exactly once along every path.
        deals_details_text = (TextView) view.findViewById(R.id.deals_details_text);

        dealDiscount = (TextView) view.findViewById(R.id.deal_discount);
        dealPrice = (TextView) view.findViewById(R.id.deal_price);
        dealStock = (TextView) view.findViewById(R.id.deal_stock);
        dealExpiryDate = (TextView) view.findViewById(R.id.deal_expiry_date);
        dealVoucherCode = (TextView) view.findViewById(R.id.deal_voucher_code);
        // The field name and the resource id differ here: commentTV is bound to viewAllCommentsTV,
        // so searches by one name will not find the other.
        commentTV = (TextView) view.findViewById(R.id.viewAllCommentsTV);
        recentComment1 = (TextView) view.findViewById(R.id.recentComment1);
        recentComment2 = (TextView) view.findViewById(R.id.recentComment2);
        // Has no cast, so any view type with this id is accepted. The reference is null if the
        // layout has no such id.
        recentCommentsContainer= view.findViewById(R.id.recentCommentsContainer);

    }
}
}
