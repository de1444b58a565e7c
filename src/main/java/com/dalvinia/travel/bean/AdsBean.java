package com.dalvinia.travel.bean;

/**
 * A home-page ad: image URL, click URL (empty when not clickable) and text.
 */
public class AdsBean {
	private String img;
	private String url;
	private String txt;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
