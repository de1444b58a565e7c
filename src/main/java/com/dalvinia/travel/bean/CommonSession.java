/*
 * Mutable holder for a single city string, with a plain getter and setter.
 */
package com.dalvinia.travel.bean;

public class CommonSession {
	String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
