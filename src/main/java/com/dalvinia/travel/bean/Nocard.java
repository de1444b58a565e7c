package com.dalvinia.travel.bean;

/**
 * One order line of the pay-without-card page: product name, quantity and price.
 */
public class Nocard {
	private String product_name;
	private String total;
	private String price;

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
