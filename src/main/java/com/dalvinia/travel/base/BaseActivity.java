/*
 * Base activity that registers itself with AppManager when created and watches connectivity-change
 * broadcasts for as long as it lives. It shows a disconnection toast whenever neither mobile data
 * nor Wi-Fi is connected. The receiver is registered in onCreate and unregistered in onDestroy, so
 * subclasses that override either method must call super.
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

public class BaseActivity extends Activity {
	public static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Created fresh in every onCreate and kept here so onDestroy can unregister the same instance.
	 */
	private ConnectionReceiver receiver;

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
		LogUtil.e(TAG,"unregisterReceiver");
	}

	class ConnectionReceiver extends BroadcastReceiver {
		private String TAG = "ConnectionReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Offline only when both checks fail; if either link is up, the broadcast is just
			// logged.
			if (!NetUtils.isMobileConnected(context)
					&& !NetUtils.isWifiConnected(context)) {
				LogUtil.e(TAG, "unconnect");
				Utils.showToast("网络连接断开，请检查网络", context);
			} else {
				LogUtil.e(TAG, "connect");
			}
		}
	}
}
