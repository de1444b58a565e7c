/*
 * Plain data holder for one listing row that covers an item, a hotel room, a combo ticket and a
 * scenic spot in one flat object. Every value is a String with a direct getter and setter. It
 * holds the same info, ticket and scenery fields as FoodBean plus a room group, but the two
 * classes share no type, so values must be copied field by field between them. Nothing is
 * validated or defaulted, and unset fields read back as null.
 */
package com.dalvinia.travel.bean;

public class TicketBean {

	/**
	 * The info fields describe the main item; info_servid is declared at the end of the list but
	 * belongs with this group.
	 */
	private String info_id;
	private String info_name;
	private String info_image;
	/**
	 * The room fields describe a hotel room offer: its count, hotel id and name, product id, type
	 * and its own price pair, kept apart from the top-level price and marketPrice.
	 */
	private String room_num;
	private String room_hotel_id;
	private String room_productId;
	private String room_hotel_name;
	private String room_type;
	private String room_price;
	private String room_marketPrice;
	/**
	 * Distance and the prices are strings, so numeric work needs parsing by the caller; malformed
	 * text is stored unchanged.
	 */
	private String distance;
	private String price;
	private String marketPrice;
	/**
	 * The ticket group mirrors the room group with its own count, id, name and price pair; neither
	 * group's prices feed into the other's or into the top-level ones.
	 */
	private String ticket_num;
	private String ticket_t_id;
	private String ticket_name;
	private String ticket_price;
	private String ticket_marketPrice;
	/**
	 * The scenery fields describe a scenic spot; scenery_iscombo is a String flag whose accepted
	 * values are set by whatever fills it.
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
	 * infoId and info_id are two distinct fields with no link between them, so a reader must use
	 * the one the writer set.
	 */
	private String infoId;
	private String info_servid;

	/**
	 * The accessor order does not match the field order; each pair simply reads or replaces its
	 * field.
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

	/**
	 * The room accessors, like all others here, do no range check, so a room_num of "0" or "-1" is
	 * stored as is.
	 */
	public String getRoom_num() {
		return room_num;
	}

	public void setRoom_num(String room_num) {
		this.room_num = room_num;
	}

	public String getRoom_hotel_id() {
		return room_hotel_id;
	}

	public void setRoom_hotel_id(String room_hotel_id) {
		this.room_hotel_id = room_hotel_id;
	}

	public String getRoom_productId() {
		return room_productId;
	}

	public void setRoom_productId(String room_productId) {
		this.room_productId = room_productId;
	}

	public String getRoom_hotel_name() {
		return room_hotel_name;
	}

	public void setRoom_hotel_name(String room_hotel_name) {
		this.room_hotel_name = room_hotel_name;
	}

	public String getRoom_type() {
		return room_type;
	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getRoom_price() {
		return room_price;
	}

	public void setRoom_price(String room_price) {
		this.room_price = room_price;
	}

	public String getRoom_marketPrice() {
		return room_marketPrice;
	}

	public void setRoom_marketPrice(String room_marketPrice) {
		this.room_marketPrice = room_marketPrice;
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

	/**
	 * The ticket getters and setters keep the ticket group separate; changing ticket_price leaves
	 * price and room_price untouched.
	 */
	public String getTicket_t_id() {
		return ticket_t_id;
	}

	public void setTicket_t_id(String ticket_t_id) {
		this.ticket_t_id = ticket_t_id;
	}

	public String getTicket_num() {
		return ticket_num;
	}

	public void setTicket_num(String ticket_num) {
		this.ticket_num = ticket_num;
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

	/**
	 * The last accessor pair; adding a field means adding its own pair, since nothing is generated
	 * or reflected.
	 */
	public String getTicket_name() {
		return ticket_name;
	}

	public void setTicket_name(String ticket_name) {
		this.ticket_name = ticket_name;
	}
}
