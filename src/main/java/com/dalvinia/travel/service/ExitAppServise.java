package com.dalvinia.travel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Leaves the app: finishes every activity AppManager holds, then stops itself.
 */
public class ExitAppServise extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppManager.getInstance().finishAllActivity();
		stopSelf();
		return START_NOT_STICKY;
	}
}
