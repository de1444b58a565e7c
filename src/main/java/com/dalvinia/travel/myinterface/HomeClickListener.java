package com.dalvinia.travel.myinterface;

/**
 * Told when a home button is released.
 */
public interface HomeClickListener {
	void onclick();
}
