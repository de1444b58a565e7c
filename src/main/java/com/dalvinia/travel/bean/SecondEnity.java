/*
 * Mutable holder for one flash-sale item, with a getter and setter for every field. Nothing is
 * checked or parsed, so begin and end stay the raw Strings they were given, and the caller must
 * work out the sale window.
 */
package com.dalvinia.travel.bean;

/**
 * A flash-sale item, all Strings.
 */
public class SecondEnity {
	private String id;
	private String name;
	private String price;
	private String begin;
	private String end;
	/**
	 * img holds an image URL as a String.
	 */
	private String img;
	private String info;
	private String precautions;
	/**
	 * tagid is a String, so comparisons with other ids must use equals, not ==.
	 */
	private String tagid;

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

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPrecautions() {
		return precautions;
	}

	public void setPrecautions(String precautions) {
		this.precautions = precautions;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
}
