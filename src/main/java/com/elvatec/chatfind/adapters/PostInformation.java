/*
 * Holds one post as a flexible list item whose fields mirror a post's data and are set and read
 * through plain getters and setters. getAsPost copies them into a Post model. Item identity rests
 * only on postid, which equals compares. PostViewHolder looks up the row's profile image, name and
 * tag list, and turns a finished tap on the tag list into a click on the row itself.
 */
package com.elvatec.chatfind.adapters;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.api.models.supernova.SupernovaRawData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;

public class PostInformation extends AbstractFlexibleItem<PostInformation.PostViewHolder>  implements Serializable {

	/**
	 * Deal fields: discountExpiryTimestamp is a primitive, so it reads 0 when never set, while the
	 * strings stay null.
	 */
	String dealDiscountTitle;
	String caption;
	String dealVoucherCode;
	long discountExpiryTimestamp;
	/**
	 * Identifier that equals relies on; it must be non-null on the receiver before equals is
	 * called.
	 */
	String postid;
	String title;
	String description;
	String[] imageurls;
	String[] tags;
	String associateaccountid;
	String associateaccountname;
	String associateaccountavatar;
	String associateaccounttype;
	String postedbyaccountid;
	String postedbyaccountavatar;
	String postedbyaccountname;
	String postedbyaccounttype;
	String geoDistance;
	String impressioncount;
	String createAt;
	/**
	 * Likes as an array of strings; getAsPost derives the like count from its length, so it must
	 * be non-null by then.
	 */
	String[] likes;
	/**
	 * Array fields are stored and returned as given by the setters and getters, so callers share
	 * the same array instances.
	 */
	PostComments[] comments;
	Category[] categories;
	LatLng[] locations;
	PostProduct[] products;
	SupernovaRawData.PostStoreListing[] storelisting;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getImageurls() {
		return imageurls;
	}

	public void setImageurls(String[] imageurls) {
		this.imageurls = imageurls;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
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

	public String getAssociateaccountavatar() {
		return associateaccountavatar;
	}

	public void setAssociateaccountavatar(String associateaccountavatar) {
		this.associateaccountavatar = associateaccountavatar;
	}

	public String getAssociateaccounttype() {
		return associateaccounttype;
	}

	public void setAssociateaccounttype(String associateaccounttype) {
		this.associateaccounttype = associateaccounttype;
	}

	public String getPostedbyaccountid() {
		return postedbyaccountid;
	}

	public void setPostedbyaccountid(String postedbyaccountid) {
		this.postedbyaccountid = postedbyaccountid;
	}

	public String getPostedbyaccountavatar() {
		return postedbyaccountavatar;
	}

	public void setPostedbyaccountavatar(String postedbyaccountavatar) {
		this.postedbyaccountavatar = postedbyaccountavatar;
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

	public PostComments[] getComments() {
		return comments;
	}

	public void setComments(PostComments[] comments) {
		this.comments = comments;
	}


	public String getGeoDistance() {
		return geoDistance;
	}

	public void setGeoDistance(String geoDistance) {
		this.geoDistance = geoDistance;
	}

	public LatLng[] getLocations() {
		return locations;
	}

	public void setLocations(LatLng[] locations) {
		this.locations = locations;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getDealDiscountTitle() {
		return dealDiscountTitle;
	}

	public void setDealDiscountTitle(String dealDiscountTitle) {
		this.dealDiscountTitle = dealDiscountTitle;
	}

	public String getDealVoucherCode() {
		return dealVoucherCode;
	}

	public void setDealVoucherCode(String dealVoucherCode) {
		this.dealVoucherCode = dealVoucherCode;
	}

	public long getDiscountExpiryTimestamp() {
		return discountExpiryTimestamp;
	}

	public void setDiscountExpiryTimestamp(long discountExpiryTimestamp) {
		this.discountExpiryTimestamp = discountExpiryTimestamp;
	}

	public Category[] getCategories() {
		return categories;
	}

	public void setCategories(Category[] categories) {
		this.categories = categories;
	}

	public String[] getLikes() {
		return likes;
	}

	public void setLikes(String[] likes) {
		this.likes = likes;
	}

	public String getImpressioncount() {
		return impressioncount;
	}

	public void setImpressioncount(String impressioncount) {
		this.impressioncount = impressioncount;
	}

	public PostProduct[] getProducts() {
		return products;
	}

	public void setProducts(PostProduct[] products) {
		this.products = products;
	}

	public SupernovaRawData.PostStoreListing[] getStorelisting() {
		return storelisting;
	}

	public void setStorelisting(SupernovaRawData.PostStoreListing[] storelisting) {
		this.storelisting = storelisting;
	}

	/**
	 * Builds a fresh Post on each call from the current field values, passing the stored array
	 * references to the Post's setters.
	 */
	public Post getAsPost() {
		final Post post = new Post();
		post.setPostId(postid);
		post.setTitle(title);
		post.setCaption(caption);
		post.setCategories(categories);
		// createAt is handed over as the created timestamp string without parsing.
		post.setCreatedTimestamp(createAt);
		post.setDescription(description);
		post.setImageUrls(imageurls);
		post.setTags(tags);
		post.setLocations(locations);
		post.setComments(comments);
		post.setPostedByAccountAvatar(postedbyaccountavatar);
		post.setPostedByAccountId(postedbyaccountid);
		post.setPostedByAccountName(postedbyaccountname);
		post.setPostedbyAccountType(postedbyaccounttype);
		post.setAssociateAccountId(associateaccountid);
		post.setAssociateAccountName(associateaccountname);
		post.setAssociateAccountAvatar(associateaccountavatar);
		post.setAssociateAccountType(associateaccounttype);
		post.setLikes(likes);
		// The count is the array length as a string: three likes give "3" and an empty array gives
		// "0"; a null likes array throws NullPointerException here.
		post.setLikesCount("" + likes.length);
		post.setImpressionCount(impressioncount);
		post.setDealDiscountTitle(dealDiscountTitle);
		post.setDealVoucherCode(dealVoucherCode);
		// An expiry that was never set is passed on as 0.
		post.setDealExpiryDate(discountExpiryTimestamp);
		post.setProducts(products);
		return post;
	}

	/**
	 * Two items match when their postid strings are equal, whatever their other fields hold; any
	 * other type, or null, yields false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PostInformation) {
			PostInformation inItem = (PostInformation) o;
			// String.equals returns false when the other item's postid is null, but a null postid
			// on this item throws NullPointerException.
			return this.postid.equals(inItem.postid);
		}
		return false;
	}

	/**
	 * Looks up the row's views once, when the holder is created, so binding code can use the
	 * fields directly.
	 */
	public static class PostViewHolder extends FlexibleViewHolder {

		ImageView profileImageView;
		TextView name;
		HorizontalListView tagsList;
		TextView postTimestamp;

		public PostViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			// Each view id must exist in the row layout; a missing tags_list gives null, and the
			// setOnTouchListener call below then throws.
			profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
			name = (TextView) view.findViewById(R.id.name);
			tagsList = (HorizontalListView) view.findViewById(R.id.tags_list);
			// On ACTION_UP the row's own click is performed, so tapping the tags acts like tapping
			// the row.
			tagsList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.v("TAG", "onTouch");
					if (event.getAction() == MotionEvent.ACTION_UP) {
						itemView.performClick();
					}
					// Returning false leaves the event unconsumed, so the tag list still handles
					// it itself and can keep scrolling.
					return false;
				}
			});
		}
	}
}
