/*
 * Holder for one paid order. Every field is a String that stays null until its setter runs. The
 * order carries two product keys, servid and mongoid, which are set independently. traid can be
 * set but has no getter, so code outside this class cannot read it back.
 */
package com.dalvinia.travel.bean;

/**
 * A paid order: product name, cover, money, time, message code, company phone and product ids.
 */
public class Order {
	private String pname;
	private String image;
	/**
	 * money is text, so adding up or comparing amounts needs parsing first.
	 */
	private String money;
	private String expirationtime;
	private String traid;
	private String companytel;
	private String msgCode;
	private String servid;
	private String mongoid;

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getExpirationtime() {
		return expirationtime;
	}

	public void setExpirationtime(String expirationtime) {
		this.expirationtime = expirationtime;
	}

	public void setTraid(String traid) {
		this.traid = traid;
	}

	public String getCompanytel() {
		return companytel;
	}

	public void setCompanytel(String companytel) {
		this.companytel = companytel;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getServid() {
		return servid;
	}

	public void setServid(String servid) {
		this.servid = servid;
	}

	public String getMongoid() {
		return mongoid;
	}

	public void setMongoid(String mongoid) {
		this.mongoid = mongoid;
	}
}
