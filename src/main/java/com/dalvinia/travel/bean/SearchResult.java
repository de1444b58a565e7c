/*
 * Filled per result and read by SearchResultAdapter. The adapter shows name, address, content and
 * price, and passes id, name and servid to the detail screen on a tap.
 */
package com.dalvinia.travel.bean;

/**
 * A search result row; content is the search key and total the whole result count.
 */
public class SearchResult {
	/**
	 * total has a setter but no getter, so the copy on each row cannot be read back.
	 */
	private String total;
	private String content;
	private String id;
	private String name;
	private String servid;
	private String cover;
	/**
	 * SearchResultAdapter treats both null and the text "null" as no address, and then hides the
	 * address line.
	 */
	private String address;
	/**
	 * The adapter shows this with a "￥" prefix, so keep it to the bare amount.
	 */
	private String price;

	public void setTotal(String total) {
		this.total = total;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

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

	public String getAddress() {
		return address;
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
}
