/*
 * Abstract base activity with the same connectivity watching as BaseActivity. It also hands each
 * result to subclasses through getNetStatus. On every connectivity broadcast the receiver checks
 * mobile and Wi-Fi and then calls getNetStatus. It passes NET_ERROR when both are down, after
 * toasting, and NET_OK otherwise. Registration happens in onCreate and removal in onDestroy, so
 * overrides must call super.
 */
package com.dalvinia.travel.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.service.AppManager;
import com.dalvinia.travel.util.NetUtils;
import com.dalvinia.travel.util.Utils;

public abstract class MyBaseActivity extends Activity {
	public static final String TAG = MyBaseActivity.class.getSimpleName();
	private ConnectionReceiver receiver;
	/**
	 * Status codes passed to getNetStatus: 0 means no mobile or Wi-Fi link, 1 means at least one
	 * is connected.
	 */
	public static final int NET_ERROR = 0;
	public static final int NET_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		receiver = new ConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		LogUtil.e(TAG, "unregisterReceiver");
	}

	class ConnectionReceiver extends BroadcastReceiver {
		private String TAG = "ConnectionReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NetUtils.isMobileConnected(context)
					&& !NetUtils.isWifiConnected(context)) {
				LogUtil.e(TAG, "unconnect");
				Utils.showToast("网络连接断开，请检查网络", context);
				// Runs after the toast, so a subclass reacting to NET_ERROR does so with the
				// warning already shown.
				getNetStatus(NET_ERROR);
			} else {
				LogUtil.e(TAG, "connect");
				getNetStatus(NET_OK);
			}
		}
	}

	/**
	 * Called on every connectivity broadcast, not only on changes, so it may receive the same
	 * status twice in a row.
	 */
	public abstract void getNetStatus(int status);
}
