/*
 * Filled by whoever parses recommendations and read by RecommendAdapter, which shows the image,
 * name, intro and price.
 */
package com.dalvinia.travel.bean;

/**
 * A recommended product: cover image, name, intro, price and its pid, ppid and source.
 */
public class Recommend {
	/**
	 * pid, ppid and source have setters but no getters, so code outside this class cannot read
	 * them back.
	 */
	private String pid;
	private String image;
	private String name;
	private String intro;
	/**
	 * RecommendAdapter adds "￥" in front of this value, so it should hold only the amount.
	 */
	private String price;
	private String ppid;
	private String source;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
