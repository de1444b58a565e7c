/*
 * FragmentActivity counterpart of BaseActivity, for screens that host support-library fragments.
 * It registers itself with AppManager and listens for connectivity changes from onCreate until
 * onDestroy. Whenever a broadcast finds neither mobile data nor Wi-Fi connected, it shows a
 * disconnection toast. Overrides of onCreate or onDestroy must call super, or the receiver is
 * never registered or leaks.
 */
package com.dalvinia.travel.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalvinia.travel.function.LogUtil;
import com.dalvinia.travel.service.AppManager;
import com.dalvinia.travel.util.NetUtils;
import com.dalvinia.travel.util.Utils;

public class BaseFragmentActivity extends FragmentActivity {
	public static final String TAG = BaseFragmentActivity.class.getSimpleName();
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
		// Unregisters the instance stored in onCreate; without it the activity's receiver would
		// stay registered after destruction.
		unregisterReceiver(receiver);
		LogUtil.e(TAG, "unregisterReceiver");
	}

	class ConnectionReceiver extends BroadcastReceiver {
		private String TAG = "ConnectionReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both mobile and Wi-Fi must be down to count as disconnected.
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
