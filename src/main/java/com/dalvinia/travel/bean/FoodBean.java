/*
 * Plain data holder for one listing row that mixes item, combo-ticket and scenery fields, each
 * kept as a String. It has no logic: every private field has a matching getter and setter that
 * read or replace it. Nothing is validated, converted or defaulted, so unset fields read back as
 * null.
 */
package com.dalvinia.travel.bean;

public class FoodBean {
	/**
	 * The info-prefixed fields describe the main item; info_price and info_marketPrice sit beside
	 * the unprefixed price and marketPrice, and nothing here keeps them in step.
	 */
	private String info_id;
	private String info_name;
	private String info_image;
	private String info_servid;
	private String info_price;
	private String info_marketPrice;
	/**
	 * Distance and both prices are strings, so callers must parse them before comparing or doing
	 * arithmetic; an empty or non-numeric value is stored as given.
	 */
	private String distance;
	private String price;
	private String marketPrice;
	// 联票
	private String ticket_num;
	/**
	 * The ticket fields, starting with ticket_num above, form one group that is set independently
	 * of the info and scenery groups.
	 */
	private String ticket_t_id;
	private String ticket_name;
	private String ticket_price;
	private String ticket_marketPrice;
	/**
	 * The scenery-prefixed fields carry the scenic spot's data; scenery_iscombo is a String flag
	 * rather than a boolean, so its true and false values depend on whoever fills it.
	 */
	private String scenery_cid;
	private String scenery_name;
	private String scenery_servid;
	private String scenery_image;
	private String scenery_scenicId;
	private String scenery_iscombo;
	private String scenery_videourl;
	private String scenery_id;
	private String scenery_city;
	/**
	 * infoId is a separate field from info_id; setting one leaves the other unchanged, so readers
	 * must use the same name the writer used.
	 */
	private String infoId;

	/**
	 * The accessors do not follow field order; each pair maps straight to the field of the same
	 * name with no side effects.
	 */
	public String getScenery_city() {
		return scenery_city;
	}

	public void setScenery_city(String scenery_city) {
		this.scenery_city = scenery_city;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfo_servid() {
		return info_servid;
	}

	public void setInfo_servid(String info_servid) {
		this.info_servid = info_servid;
	}

	public String getTicket_num() {
		return ticket_num;
	}

	public void setTicket_num(String ticket_num) {
		this.ticket_num = ticket_num;
	}

	public String getScenery_image() {
		return scenery_image;
	}

	public void setScenery_image(String scenery_image) {
		this.scenery_image = scenery_image;
	}

	public String getScenery_servid() {
		return scenery_servid;
	}

	public void setScenery_servid(String scenery_servid) {
		this.scenery_servid = scenery_servid;
	}

	public String getScenery_scenicId() {
		return scenery_scenicId;
	}

	public void setScenery_scenicId(String scenery_scenicId) {
		this.scenery_scenicId = scenery_scenicId;
	}

	public String getScenery_videourl() {
		return scenery_videourl;
	}

	public void setScenery_videourl(String scenery_videourl) {
		this.scenery_videourl = scenery_videourl;
	}

	public String getScenery_cid() {
		return scenery_cid;
	}

	public void setScenery_cid(String scenery_cid) {
		this.scenery_cid = scenery_cid;
	}

	public String getScenery_iscombo() {
		return scenery_iscombo;
	}

	public void setScenery_iscombo(String scenery_iscombo) {
		this.scenery_iscombo = scenery_iscombo;
	}

	public String getInfo_price() {
		return info_price;
	}

	public void setInfo_price(String info_price) {
		this.info_price = info_price;
	}

	public String getInfo_marketPrice() {
		return info_marketPrice;
	}

	public void setInfo_marketPrice(String info_marketPrice) {
		this.info_marketPrice = info_marketPrice;
	}

	public String getScenery_id() {
		return scenery_id;
	}

	public void setScenery_id(String scenery_id) {
		this.scenery_id = scenery_id;
	}

	public String getScenery_name() {
		return scenery_name;
	}

	public void setScenery_name(String scenery_name) {
		this.scenery_name = scenery_name;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getInfo_name() {
		return info_name;
	}

	public void setInfo_name(String info_name) {
		this.info_name = info_name;
	}

	public String getInfo_image() {
		return info_image;
	}

	public void setInfo_image(String info_image) {
		this.info_image = info_image;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getTicket_t_id() {
		return ticket_t_id;
	}

	public void setTicket_t_id(String ticket_t_id) {
		this.ticket_t_id = ticket_t_id;
	}

	public String getTicket_price() {
		return ticket_price;
	}

	public void setTicket_price(String ticket_price) {
		this.ticket_price = ticket_price;
	}

	public String getTicket_marketPrice() {
		return ticket_marketPrice;
	}

	public void setTicket_marketPrice(String ticket_marketPrice) {
		this.ticket_marketPrice = ticket_marketPrice;
	}

	public String getTicket_name() {
		return ticket_name;
	}

	public void setTicket_name(String ticket_name) {
		this.ticket_name = ticket_name;
	}
}
