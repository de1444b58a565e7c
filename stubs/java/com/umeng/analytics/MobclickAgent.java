package com.umeng.analytics;

import android.content.Context;

/**
 * Stands in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): page sessions and the
 * process-kill flush are accepted and nothing is reported anywhere.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
