package com.dalvinia.travel.myinterface;

import java.util.List;

/**
 * Handed the list of image URLs an adapter has already faded in.
 */
public interface DisplayClickListener {
	void onclick(List<String> displayedImages);
}
