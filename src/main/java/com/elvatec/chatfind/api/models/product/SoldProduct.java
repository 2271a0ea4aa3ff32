/*
 * Gson model of a sold product with setters and getters that store and return references
 * unchanged. It holds the post id, product id and custom SKU, one shipping option, and a string
 * array of type variations.
 */
package com.elvatec.chatfind.api.models.product;

import com.google.gson.annotations.SerializedName;

public class SoldProduct {

	@SerializedName("customproductsku")
	String customproductsku;	
	@SerializedName("postid")
	String postid;	
	@SerializedName("productid")
	String productid;	
	/**
	 * Holds a single ShippingOption, so the JSON value under this key must be an object, not an
	 * array.
	 */
	@SerializedName("shippingoptions")
	ShippingOption shippingoptions;	
	@SerializedName("typevariations")
	String[] typevariations;
	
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
	public ShippingOption getShippingoptions() {
		return shippingoptions;
	}
	public void setShippingoptions(ShippingOption shippingoptions) {
		this.shippingoptions = shippingoptions;
	}
	public String[] getTypevariations() {
		return typevariations;
	}
	public void setTypevariations(String[] typevariations) {
		this.typevariations = typevariations;
	}
	
	
}
