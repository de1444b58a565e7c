/*
 * Wheel adapter that lists the consecutive whole numbers from minValue to maxValue inclusive. Item
 * i is minValue + i.
 */
package com.dalvinia.travel.widget.time;

/**
 * Wheel adapter of the whole numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 1990 to 2100 gives 111 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// The index is not range-checked; the caller keeps it within 0..getItemsCount()-1.
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The widest label is one of the two ends, e.g. 2 for 1 to 12; a minus sign counts as a
		// character.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
