package com.dalvinia.travel.bean;

/**
 * A collected (favourite) item: title, introduction, price and photo URL.
 */
public class Collections {
	private String title;
	private String intraduce;
	private String price;
	private String photo;

	public String getTitle() {
		return title;
	}

	public String getIntraduce() {
		return intraduce;
	}

	public String getPrice() {
		return price;
	}

	public String getPhoto() {
		return photo;
	}
}
