/*
 * Constants for the share targets: a request code and a target app's package name for each
 * channel, matched by their name prefixes.
 */
package com.dorrara.android.share;

public class ShareListString
{
	// request codes of the share intents, one per channel
	public static final int WHATSAPP_SHARE_MID = 1001;
	public static final int LINE_SHARE_MID = 1002;
	public static final int WECHAT_SHARE_MID = 1003;
	public static final int TWITTER_SHARE_MID = 1004;
	public static final int FACEBOOK_SHARE_MID = 1005;

	/**
	 * Package names of the target apps, one per request code above.
	 */
	public static final String whatsapp_package = "com.whatsapp";
	public static final String Line_package = "jp.naver.line.android";
	public static final String weChat_package = "com.tencent.mm";
	public static final String twitter_package = "com.twitter.android";
	public static final String Facebook_package = "com.facebook.katana";
}
