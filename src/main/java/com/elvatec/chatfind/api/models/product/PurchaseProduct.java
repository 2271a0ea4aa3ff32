/*
 * Holds one purchase as Gson maps it to and from JSON: buyer and seller account details with their
 * merchant accounts, the chosen shipping option, money amounts, quantity, post and product ids,
 * the bought type variation, the shipping address, a payment approval URL and post image URLs.
 * Every field carries a @SerializedName key equal to its own name. Renaming a field therefore
 * keeps its JSON key, but changing a key breaks matching with the JSON on the other side. Setters
 * and getters only store and return references, and toString renders most fields for logging.
 */
package com.elvatec.chatfind.api.models.product;

import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PayPalAddress;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.models.posts.PostProduct;

/**
 * No constructor is declared, so Java supplies a no-argument one. Fields absent from the JSON keep
 * their defaults: null for objects, strings and arrays, and 0 for quantity.
 */
public class PurchaseProduct {
	/**
	 * Buyer fields are plain strings copied from the JSON with no format check, and the account
	 * type is a free string rather than an enum.
	 */
	@SerializedName("buyeraccountid")
	String buyeraccountid;	
	@SerializedName("buyeraccounttype")
	String buyeraccounttype;
	@SerializedName("buyeraccountname")
	String buyeraccountname;
	@SerializedName("buyeraccountavatar")
	String buyeraccountavatar;
	@SerializedName("buyeremail")
	String buyeremail;
	
	/**
	 * Parsed by Gson from a nested JSON object under this key, and null when the key is missing.
	 */
	@SerializedName("buyermerchantaccount")
	PaymentsMerchantAccount buyermerchantaccount;
	
	/**
	 * Seller fields mirror the buyer block key for key, with a seller prefix instead of a buyer
	 * one.
	 */
	@SerializedName("selleraccountid")
	String selleraccountid;	
	@SerializedName("selleraccounttype")
	String selleraccounttype;
	@SerializedName("selleraccountname")
	String selleraccountname;
	@SerializedName("selleraccountavatar")
	String selleraccountavatar;
	@SerializedName("selleremail")
	String selleremail;
	
	@SerializedName("sellermerchantaccount")
	PaymentsMerchantAccount sellermerchantaccount;
	
	/**
	 * Shipping choice for this purchase; its amount and type are strings, as ShippingOption holds
	 * them.
	 */
	@SerializedName("shippingoption")
	ShippingOption shippingoption;	
	
	/**
	 * Money amounts stay as text exactly as sent, so nothing here rounds or converts them, and a
	 * caller that needs arithmetic must parse them itself. Gson also reads a JSON number into a
	 * String field, so the value may arrive as either a string or a number.
	 */
	@SerializedName("totalamountinusd")
	String totalamountinusd;
	@SerializedName("vatinusd")
	String vatinusd;
	/**
	 * This is a primitive int, so a missing key yields 0 rather than null, and a JSON value
	 * outside the int range fails to parse.
	 */
	@SerializedName("quantity")
	int quantity;
	@SerializedName("postid")
	String postid;
	@SerializedName("productid")
	String productid;
	@SerializedName("customproductsku")
	String customproductsku;
	@SerializedName("paymentinvoiceid")
	String paymentinvoiceid;
	/**
	 * Uses the variation type nested in PostProduct, so its JSON shape follows that class.
	 */
	@SerializedName("producttypevariationbought")
	PostProduct.PostProductTypeVariation producttypevariationbought;
	@SerializedName("shippingaddress")
	PayPalAddress shippingaddress;	
	@SerializedName("paymentapprovalurl")
	String paymentapprovalurl;
	/**
	 * Null when the key is absent, and an empty array when the JSON holds [].
	 */
	@SerializedName("postimageurls")
	String[] postimageurls;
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
	public String getBuyeremail() {
		return buyeremail;
	}
	public void setBuyeremail(String buyeremail) {
		this.buyeremail = buyeremail;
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
	public String getSelleremail() {
		return selleremail;
	}
	public void setSelleremail(String selleremail) {
		this.selleremail = selleremail;
	}
	public ShippingOption getShippingoption() {
		return shippingoption;
	}
	public void setShippingoption(ShippingOption shippingoption) {
		this.shippingoption = shippingoption;
	}
	public String getTotalamountinusd() {
		return totalamountinusd;
	}
	public void setTotalamountinusd(String totalamountinusd) {
		this.totalamountinusd = totalamountinusd;
	}
	public String getVatinusd() {
		return vatinusd;
	}
	public void setVatinusd(String vatinusd) {
		this.vatinusd = vatinusd;
	}	
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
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
	public String getCustomproductsku() {
		return customproductsku;
	}
	public void setCustomproductsku(String customproductsku) {
		this.customproductsku = customproductsku;
	}	
	public String getPaymentinvoiceid() {
		return paymentinvoiceid;
	}
	public void setPaymentinvoiceid(String paymentinvoiceid) {
		this.paymentinvoiceid = paymentinvoiceid;
	}
	public PaymentsMerchantAccount getSellermerchantaccount() {
		return sellermerchantaccount;
	}
	public void setSellermerchantaccount(PaymentsMerchantAccount sellermerchantaccount) {
		this.sellermerchantaccount = sellermerchantaccount;
	}
	public PaymentsMerchantAccount getBuyermerchantaccount() {
		return buyermerchantaccount;
	}
	public void setBuyermerchantaccount(PaymentsMerchantAccount buyermerchantaccount) {
		this.buyermerchantaccount = buyermerchantaccount;
	}	
	public PostProduct.PostProductTypeVariation getProducttypevariationbought() {
		return producttypevariationbought;
	}
	public void setProducttypevariationbought(PostProduct.PostProductTypeVariation producttypevariationbought) {
		this.producttypevariationbought = producttypevariationbought;
	}
	public PayPalAddress getShippingaddress() {
		return shippingaddress;
	}
	public void setShippingaddress(PayPalAddress shippingaddress) {
		this.shippingaddress = shippingaddress;
	}	
	public String getPaymentapprovalurl() {
		return paymentapprovalurl;
	}
	public void setPaymentapprovalurl(String paymentapprovalurl) {
		this.paymentapprovalurl = paymentapprovalurl;
	}	
	/**
	 * Returns the stored array itself, so writes into it change this object; the setter likewise
	 * keeps the caller's array rather than a copy.
	 */
	public String[] getPostimageurls() {
		return postimageurls;
	}
	public void setPostimageurls(String[] postimageurls) {
		this.postimageurls = postimageurls;
	}
	/**
	 * Builds a one-line dump with most values wrapped in single quotes, including the nested
	 * objects, whose text comes from their own toString. A null field prints as the word null
	 * inside the quotes, for example buyeremail='null'. The shippingoption and quantity values are
	 * left unquoted, and paymentinvoiceid, paymentapprovalurl and postimageurls are left out.
	 */
	@Override
	public String toString() {
		return "PurchaseProduct{" +
				"buyeraccountavatar='" + buyeraccountavatar + '\'' +
				", buyeraccountid='" + buyeraccountid + '\'' +
				", buyeraccountname='" + buyeraccountname + '\'' +
				", buyeraccounttype='" + buyeraccounttype + '\'' +
				", buyeremail='" + buyeremail + '\'' +
				", buyermerchantaccount='" + buyermerchantaccount + '\'' +
				", selleraccountavatar='" + selleraccountavatar + '\'' +
				", selleraccountid='" + selleraccountid + '\'' +
				", selleraccountname='" + selleraccountname + '\'' +
				", selleraccounttype='" + selleraccounttype + '\'' +
				", selleremail='" + selleremail + '\'' +
				", sellermerchantaccount='" + sellermerchantaccount + '\'' +
				", shippingoption=" + shippingoption +
				", totalamountinusd='" + totalamountinusd + '\'' +
				", vatinusd='" + vatinusd + '\'' +
				", quantity=" + quantity +
				", postid='" + postid + '\'' +
				", productid='" + productid + '\'' +
				", customproductsku='" + customproductsku + '\'' +
				", producttypevariationbought='" + producttypevariationbought + '\'' +
				", shippingaddress='" + shippingaddress + '\'' +
		'}';
	}
}
