package com.dalvinia.travel.bean;

/**
 * The signed-in user, held in Utils.SESSION. sid is never filled by any caller.
 */
public class UserSession {
	private String uid;
	private String nickname;
	private String sid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSid() {
		return sid;
	}
}
