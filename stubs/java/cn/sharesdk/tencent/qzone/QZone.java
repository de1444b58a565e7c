package cn.sharesdk.tencent.qzone;

/**
 * Stands in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone): its name.
 */
public class QZone {
	public static final String NAME = "QZone";
}
