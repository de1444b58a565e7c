package com.dalvinia.travel.bean;

/**
 * A customised-trip row: id, name, mark, price and image URL.
 */
public class CustomerMade {
	private String id;
	private String name;
	private String mark;
	private String price;
	private String img;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMark() {
		return mark;
	}

	public String getPrice() {
		return price;
	}

	public String getImg() {
		return img;
	}
}
