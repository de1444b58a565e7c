/*
 * Plain holder for an order's identifiers and source, all Strings with one getter and setter each
 * and no validation, so unset fields read back as null.
 */
package com.dalvinia.travel.bean;

public class MyOrder {
	private String myOutTradeNo;
	private String myPctId;
	/**
	 * The coupon and insure ids are independent of each other and of the trade number; nothing
	 * here requires any of them to be set.
	 */
	private String myCouponId;
	private String myInsureId;
	private String mySource;

	public String getMyOutTradeNo() {
		return myOutTradeNo;
	}

	public void setMyOutTradeNo(String myOutTradeNo) {
		this.myOutTradeNo = myOutTradeNo;
	}

	public String getMyPctId() {
		return myPctId;
	}

	public void setMyPctId(String myPctId) {
		this.myPctId = myPctId;
	}

	public String getMyCouponId() {
		return myCouponId;
	}

	public void setMyCouponId(String myCouponId) {
		this.myCouponId = myCouponId;
	}

	public String getMyInsureId() {
		return myInsureId;
	}

	public void setMyInsureId(String myInsureId) {
		this.myInsureId = myInsureId;
	}

	public String getMySource() {
		return mySource;
	}

	public void setMySource(String mySource) {
		this.mySource = mySource;
	}

}
