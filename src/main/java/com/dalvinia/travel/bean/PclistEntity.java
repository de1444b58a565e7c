/*
 * Plain data holder for one list entry that combines naming, image, price, search and hotel fields
 * as Strings. Each field has one getter and one setter and no checks. The fields are
 * package-private, so code in the same package can also read or write them directly, bypassing the
 * accessors.
 */
package com.dalvinia.travel.bean;

public class PclistEntity {
	String pctid;
	String pctname;
	String image;
	/**
	 * Raw marketPrice and price sit beside showMarketPrice and showPrice; the class stores all
	 * four as separate strings and never derives one from another.
	 */
	String marketPrice;
	String price;
	String showMarketPrice;
	String showPrice;
	/**
	 * searchid and searchServid are independent values; setting one does not touch the other.
	 */
	String searchid;
	String searchServid;
	/**
	 * The hotel fields are plain strings like the rest and may stay null when an entry has no
	 * hotel.
	 */
	String hotel_id;
	String hotel_name;
	public String getPctid() {
		return pctid;
	}
	public void setPctid(String pctid) {
		this.pctid = pctid;
	}
	public String getPctname() {
		return pctname;
	}
	public void setPctname(String pctname) {
		this.pctname = pctname;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getShowMarketPrice() {
		return showMarketPrice;
	}
	public void setShowMarketPrice(String showMarketPrice) {
		this.showMarketPrice = showMarketPrice;
	}
	public String getShowPrice() {
		return showPrice;
	}
	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}
	public String getSearchid() {
		return searchid;
	}
	public void setSearchid(String searchid) {
		this.searchid = searchid;
	}
	public String getSearchServid() {
		return searchServid;
	}
	public void setSearchServid(String searchServid) {
		this.searchServid = searchServid;
	}
	public String getHotel_id() {
		return hotel_id;
	}
	public void setHotel_id(String hotel_id) {
		this.hotel_id = hotel_id;
	}
	/**
	 * Like every getter here, this returns the stored reference unchanged, with no default for a
	 * null field.
	 */
	public String getHotel_name() {
		return hotel_name;
	}
	public void setHotel_name(String hotel_name) {
		this.hotel_name = hotel_name;
	}
}
