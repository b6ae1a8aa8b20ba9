// Stand-in for the AppsFlyer SDK: keeps the keys it is handed, sends nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib
{
	public static String appsFlyerKey, trackedKey;

	public static void setAppsFlyerKey(String key)
	{
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context, String key)
	{
		trackedKey = key;
	}
}
