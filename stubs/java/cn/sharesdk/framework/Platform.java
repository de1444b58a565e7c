package cn.sharesdk.framework;

import java.util.UUID;

/**
 * Stands in for ShareSDK's Platform (cn.sharesdk.framework.Platform): authorize() answers the
 * listener on a worker thread, completing with the account set by ShareSDK.setAccount (a fresh
 * token lasting 90 days) or cancelling when there is none.
 */
public class Platform {
	private static final int ACTION_AUTHORIZING = 1;
	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private String name;
	private PlatformActionListener listener;
	private PlatformDb db;

	Platform(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return db != null;
	}

	public void removeAccount() {
		db = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		final PlatformActionListener l = listener;
		final String[] account = ShareSDK.getAccount(name);
		new Thread() {
			@Override
			public void run() {
				if (account == null) {
					if (l != null) {
						l.onCancel(Platform.this, ACTION_AUTHORIZING);
					}
					return;
				}
				db = new PlatformDb(account[0], account[1], account[2], UUID
						.randomUUID().toString(), EXPIRES_IN);
				if (l != null) {
					l.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		}.start();
	}
}
