/*
 * Mutable holder for one scenic spot or ticket, with a getter and setter for every field.
 * titleCover concerns the heading above the list, while the other fields describe the spot itself.
 * All values are Strings, including the ids and iscombo, so tests on them must compare text with
 * equals.
 */
package com.dalvinia.travel.bean;

/**
 * A scenic spot or ticket; titleCover is the city cover shown above the head row.
 */
public class TouristEntity {
	private String id;
	private String name;
	private String price;
	private String cover;
	private String city;
	private String tag_id;
	/**
	 * cid and tag_id are separate String keys; compare them with equals.
	 */
	private String cid;
	private String videoUrl;
	private String iscombo;
	/**
	 * Going by the class note, this cover belongs to the city, so rows of the same city may carry
	 * the same value.
	 */
	private String titleCover;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIscombo() {
		return iscombo;
	}

	public void setIscombo(String iscombo) {
		this.iscombo = iscombo;
	}

	public String getTitleCover() {
		return titleCover;
	}

	public void setTitleCover(String titleCover) {
		this.titleCover = titleCover;
	}
}
