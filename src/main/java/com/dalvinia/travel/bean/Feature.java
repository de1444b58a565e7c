/*
 * Mutable holder for one featured item, filled one setter at a time. Each field stays null until
 * its setter runs, and no value is checked or parsed.
 */
package com.dalvinia.travel.bean;

/**
 * A featured-recommendation item; the price already carries its currency sign.
 */
public class Feature {
	private String id;
	private String name;
	private String address;
	private String price;
	private String content;
	private String servid;
	private String cover;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Going by the class note, this price already includes its currency sign, so code that
	 * prefixes "￥", as the result adapters do for their beans, would show the sign twice.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getServid() {
		return servid;
	}

	public void setServid(String servid) {
		this.servid = servid;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
