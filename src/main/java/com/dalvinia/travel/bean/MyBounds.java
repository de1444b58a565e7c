/*
 * Holder for one red packet. id and cash_num are ints that default to 0 when never set, which
 * cannot be told apart from a real zero. The times and the secret stay Strings in whatever format
 * they were given.
 */
package com.dalvinia.travel.bean;

/**
 * A red packet: id and cash_num are ints, the rest Strings.
 */
public class MyBounds {
	private int id;
	/**
	 * A whole number, so it cannot hold a fractional amount.
	 */
	private int cash_num;
	private String cover;
	private String expire_time;
	private String secret;
	private String start_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCash_num() {
		return cash_num;
	}

	public void setCash_num(int cash_num) {
		this.cash_num = cash_num;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
