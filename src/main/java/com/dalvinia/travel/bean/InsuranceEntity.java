/*
 * Holder for one insured person. uid, safetyid and sex are primitives, so an unset one reads as 0
 * rather than null. code and tel stay Strings, which keeps any leading zeros.
 */
package com.dalvinia.travel.bean;

/**
 * An insured person: uid, safetyid and sex are ints, the rest Strings.
 */
public class InsuranceEntity {
	private int uid;
	private int safetyid;
	private String name;
	/**
	 * sex is a bare int; the meaning of each value is fixed by whoever fills it.
	 */
	private int sex;
	private String code;
	private String tel;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getSafetyid() {
		return safetyid;
	}

	public void setSafetyid(int safetyid) {
		this.safetyid = safetyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
