package cn.sharesdk.framework;

/**
 * Stands in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb): the signed-in account of
 * a platform and its access token.
 */
public class PlatformDb {
	private String userId;
	private String userName;
	private String userGender;
	private String token;
	private long expiresIn;

	PlatformDb(String userId, String userName, String userGender, String token, long expiresIn) {
		this.userId = userId;
		this.userName = userName;
		this.userGender = userGender;
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
