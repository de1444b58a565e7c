/*
 * Immutable once built: the private constructor copies the Builder's two values. toString renders
 * them as name(pinyin); for example, name "Beijing" and pinyi "beijing" give "Beijing(beijing)",
 * and a null part prints as "null".
 */
package com.dalvinia.travel.builder;

/**
 * A city with its name and pinyin, made through Builder.
 */
public class BCity {
	private String name;
	private String pinyi;

	private BCity(Builder builder) {
		this.name = builder.name;
		this.pinyi = builder.pinyi;
	}

	public String getName() {
		return name;
	}

	public String getPinyi() {
		return pinyi;
	}

	@Override
	public String toString() {
		return name + "(" + pinyi + ")";
	}

	public static class Builder {
		private String name;
		private String pinyi;

		public Builder(String name, String pinyi) {
			this.name = name;
			this.pinyi = pinyi;
		}

		public BCity build() {
			return new BCity(this);
		}
	}
}
