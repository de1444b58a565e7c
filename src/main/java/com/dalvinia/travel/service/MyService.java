package com.dalvinia.travel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service started once the network is up; it has no work of its own.
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
