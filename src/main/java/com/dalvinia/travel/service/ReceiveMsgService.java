/*
 * Passes connectivity changes to one listener for as long as the service exists. onCreate
 * registers the receiver and onDestroy unregisters it. A client binds, gets the service through
 * MyBinder.getService and sets a GetConnectState. After that, each connectivity broadcast is
 * answered by asking NetUtils whether a network is connected.
 */
package com.dalvinia.travel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.dalvinia.travel.util.NetUtils;

/**
 * Watches connectivity broadcasts while bound and tells its listener whether the network is up.
 */
public class ReceiveMsgService extends Service {
	private GetConnectState onGetConnectState;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before a listener is set are dropped.
			if (onGetConnectState != null) {
				onGetConnectState.GetState(NetUtils.isNetworkAvailable(context));
			}
		}
	};

	public interface GetConnectState {
		void GetState(boolean isConnected);
	}

	public class MyBinder extends Binder {
		public ReceiveMsgService getService() {
			return ReceiveMsgService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void setOnGetConnectState(GetConnectState onGetConnectState) {
		this.onGetConnectState = onGetConnectState;
	}
}
