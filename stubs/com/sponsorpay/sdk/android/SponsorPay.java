// Stand-in for the SponsorPay SDK: keeps the app id it is started with, sends nothing.
package com.sponsorpay.sdk.android;

import android.app.Activity;

public class SponsorPay
{
	public static String startedAppId;

	public static void start(String appId, String userId, String securityToken, Activity activity)
	{
		startedAppId = appId;
	}
}
