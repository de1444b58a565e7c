/*
 * Plain holder for one cash coupon. Every field, including the amount and the expiry, is kept as
 * the raw String it was given, so any arithmetic or date comparison needs parsing by the caller.
 */
package com.dalvinia.travel.bean;

/**
 * A cash coupon row: image, secret code, expiry time and amount, all as Strings.
 */
public class Cash {
	private String id;
	private String image;
	private String password;
	private String endtime;
	private String cash;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}
}
