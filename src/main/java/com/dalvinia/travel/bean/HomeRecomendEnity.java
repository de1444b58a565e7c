/*
 * Mutable holder for one hot recommendation. price and marketPrice are both Strings, so showing a
 * discount or comparing them needs parsing first. address and intro can be written but have no
 * getters, so code outside this class cannot read them.
 */
package com.dalvinia.travel.bean;

/**
 * A hot recommendation on the home tab; its image URL is kept apart by the caller.
 */
public class HomeRecomendEnity {
	private String id;
	private String name;
	private String address;
	private String price;
	private String marketPrice;
	private String intro;
	private String servid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getServid() {
		return servid;
	}

	public void setServid(String servid) {
		this.servid = servid;
	}
}
