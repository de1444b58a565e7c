package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stands in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), a third-party sign-in
 * service. No provider is reached: a platform signs in only with an account that a test has set
 * through setAccount; otherwise the user is taken to have cancelled.
 */
public class ShareSDK {
	private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static HashMap<String, String[]> accounts = new HashMap<String, String[]>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The account the provider grants for the platform; a null userId takes it away again. */
	public static synchronized void setAccount(String platformName, String userId,
			String userName, String gender) {
		if (userId == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, new String[] { userId, userName, gender });
		}
	}

	static synchronized String[] getAccount(String platformName) {
		return accounts.get(platformName);
	}
}
