package com.umeng.message;

import android.content.Context;

/**
 * Stands in for Umeng's push SDK (com.umeng.message.PushAgent): one agent per process; an alias is
 * accepted once push is enabled, and no push connection is made.
 */
public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public boolean addAlias(String alias, String type) throws Exception {
		return enabled;
	}
}
