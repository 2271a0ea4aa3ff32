/*
 * Holds one search hit read by Gson in three nullable fields, one per kind of hit, and a caller
 * tells the kind by which getter returns non-null. Post repeats every post field so that its
 * toString output can be parsed again. People and Business reuse the fields of SupernovaPeople and
 * SupernovaBusiness, and Business adds a distance. PostStoreListing describes the stores attached
 * to a post.
 */
package com.elvatec.chatfind.api.models.supernova;

import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One hit of a search: a post, a person or a business. Only the part the hit is about is set; the
 * other two are null.
 */
public class SupernovaRawData implements Serializable {
    /**
     * Its type is the nested Post, not posts.Post, so turning a hit into a posts.Post takes
     * toString and a second parse.
     */
    @SerializedName("post")
    private Post post;
    @SerializedName("people")
    private People people;
    @SerializedName("business")
    private Business business;

    public Post getPost() {
        return post;
    }

    public People getPeople() {
        return people;
    }

    public Business getBusiness() {
        return business;
    }

    /**
     * A post hit. Its keys are those of posts.Post, so toString gives JSON that parses as a
     * posts.Post. distance is the distance to the searcher in km.
     */
    public static class Post implements Serializable {
        @SerializedName("postid")
        private String postid;
        @SerializedName("title")
        private String title;
        @SerializedName("caption")
        private String caption;
        @SerializedName("description")
        private String description;
        /**
         * The Java name documentId differs from the JSON key documentid; the annotation links the
         * two.
         */
        @SerializedName("documentid")
        private String documentId;
        @SerializedName("poststatus")
        private String poststatus;
        /**
         * Kept as one string and not parsed further here.
         */
        @SerializedName("customarguments")
        private String customArguments;
        @SerializedName("categories")
        private Category[] categories;
        /**
         * long fields are 0 when their key is missing, so a missing time reads the same as a time
         * of 0.
         */
        @SerializedName("createtimestamp")
        private long createtimestamp;
        @SerializedName("updatetimestamp")
        private long updatetimestamp;
        @SerializedName("imageurls")
        private String[] imageurls;
        @SerializedName("tags")
        private String[] tags;
        /**
         * The number of likes is likes.length, but the array is null when the key is missing, so
         * check for null first.
         */
        @SerializedName("likes")
        private String[] likes;
        @SerializedName("locations")
        private LatLng[] locations;
        @SerializedName("comments")
        private PostComments[] comments;
        @SerializedName("products")
        private PostProduct[] products;
        @SerializedName("storelisting")
        private PostStoreListing[] storelisting;
        @SerializedName("postedbyaccountavatar")
        private String postedbyaccountavatar;
        @SerializedName("postedbyaccountid")
        private String postedbyaccountid;
        @SerializedName("postedbyaccountname")
        private String postedbyaccountname;
        @SerializedName("postedbyaccounttype")
        private String postedbyaccounttype;
        @SerializedName("associateaccountavatar")
        private String associateaccountavatar;
        @SerializedName("associateaccountid")
        private String associateaccountid;
        @SerializedName("associateaccountname")
        private String associateaccountname;
        @SerializedName("associateaccounttype")
        private String associateaccounttype;
        /**
         * int counters are 0 when their key is missing, so a missing count and a real zero look
         * the same.
         */
        @SerializedName("sharecount")
        private int sharecount;
        @SerializedName("impressioncount")
        private int impressioncount;
        @SerializedName("repostcount")
        private int repostcount;
        @SerializedName("discounttitle")
        private String discounttitle;
        @SerializedName("vouchercode")
        private String vouchercode;
        @SerializedName("discountexpirytimestamp")
        private long discountexpirytimestamp;
        /**
         * The JSON key is geoDistance, not distance; toString writes it back out under
         * geoDistance.
         */
        @SerializedName("geoDistance")
        private double distance;

        public String getPostid() {
            return postid;
        }

        public String getTitle() {
            return title;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public String getDocumentId() {
            return documentId;
        }

        public String getPoststatus() {
            return poststatus;
        }

        public String getCustomArguments() {
            return customArguments;
        }

        public Category[] getCategories() {
            return categories;
        }

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public long getUpdatetimestamp() {
            return updatetimestamp;
        }

        public String[] getImageurls() {
            return imageurls;
        }

        public String[] getTags() {
            return tags;
        }

        public String[] getLikes() {
            return likes;
        }

        public LatLng[] getLocations() {
            return locations;
        }

        public PostComments[] getComments() {
            return comments;
        }

        public PostProduct[] getProducts() {
            return products;
        }

        public PostStoreListing[] getStorelisting() {
            return storelisting;
        }

        public String getPostedbyaccountavatar() {
            return postedbyaccountavatar;
        }

        public String getPostedbyaccountid() {
            return postedbyaccountid;
        }

        public String getPostedbyaccountname() {
            return postedbyaccountname;
        }

        public String getPostedbyaccounttype() {
            return postedbyaccounttype;
        }

        public String getAssociateaccountavatar() {
            return associateaccountavatar;
        }

        public String getAssociateaccountid() {
            return associateaccountid;
        }

        public String getAssociateaccountname() {
            return associateaccountname;
        }

        public String getAssociateaccounttype() {
            return associateaccounttype;
        }

        public int getSharecount() {
            return sharecount;
        }

        public int getImpressioncount() {
            return impressioncount;
        }

        public int getRepostcount() {
            return repostcount;
        }

        public String getDiscounttitle() {
            return discounttitle;
        }

        public String getVouchercode() {
            return vouchercode;
        }

        public long getDiscountexpirytimestamp() {
            return discountexpirytimestamp;
        }

        public double getDistance() {
            return distance;
        }

        @Override
        public String toString() {
            // Uses a default Gson, which writes the annotated key names and leaves null fields
            // out. Primitives are always written, so a hit with no sharecount comes back as
            // "sharecount":0.
            return new Gson().toJson(this);
        }
    }

    /**
     * A person hit, with the keys of SupernovaPeople.
     */
    public static class People extends SupernovaPeople {
    }

    /**
     * A business hit, with the keys of SupernovaBusiness and its distance to the searcher in km.
     */
    public static class Business extends SupernovaBusiness {
        /**
         * Read from the key "distance", unlike Post's geoDistance; Gson fills it along with the
         * fields inherited from SupernovaBusiness.
         */
        @SerializedName("distance")
        private double distance;

        public double getDistance() {
            return distance;
        }
    }

    /**
     * A store that lists the product of a post, with its distance to the searcher in km.
     */
    public static class PostStoreListing implements Serializable {
        @SerializedName("name")
        private String name;
        /**
         * The Java name keeps the underscore of the JSON key profile_img.
         */
        @SerializedName("profile_img")
        private String profile_img;
        /**
         * 0.0 when the key is missing, the same as a real distance of zero.
         */
        @SerializedName("distance")
        private double distance;

        public String getName() {
            return name;
        }

        public String getProfile_img() {
            return profile_img;
        }

        public double getDistance() {
            return distance;
        }
    }
}
