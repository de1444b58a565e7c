package com.dalvinia.travel;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's part for Geocoder: every Geocoder answers the address a test sets (Robolectric's keeps one per instance). */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	/** The address of any place; null: none found. */
	public static Address answer;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> out = new ArrayList<Address>();
		if (answer != null) {
			out.add(answer);
		}
		return out;
	}
}
