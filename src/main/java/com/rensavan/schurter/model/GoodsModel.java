/*
 * Mutable holder of a product listing with location, price, seller, image and coupon fields; every
 * value is a string except the int coupon amount.
 */
package com.rensavan.schurter.model;

public class GoodsModel {
	public String provcity;
	public String itemUrl;
	public String numIid;
	public String sellerId;
	public String volume;
	public String nick;
	public String zkFinalPrice; //券后价
	public String reservePrice;
	public String userType;
	public String title;
	public String pictUrl;

	
	public String couponInfo; //优惠券信息
	public int couponValue; //优惠券金额
	
	public GoodsModel() {
	}
}
