package cn.sharesdk.sina.weibo;

/**
 * Stands in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo): its name.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
