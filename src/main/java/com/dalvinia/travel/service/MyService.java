package com.dalvinia.travel.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.dalvinia.travel.function.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * The background service started once the network is up: it saves the city the device is in as "currentcity" in
 * the prefs "city" (from the last known location, through Geocoder), and stops.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				try {
					String city = locate();
					if (city != null) {
						getSharedPreferences("city", MODE_PRIVATE).edit().putString("currentcity", city).commit();
					}
				} catch (Exception e) {
					LogUtil.e("MyService", e.toString());
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** The city of the device's last known location (network, else GPS), or null. */
	private String locate() throws IOException {
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location at = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (at == null) {
			at = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (at == null) {
			return null;
		}
		List<Address> found = new Geocoder(this).getFromLocation(at.getLatitude(), at.getLongitude(), 1);
		return found == null || found.isEmpty() ? null : found.get(0).getLocality();
	}
}
