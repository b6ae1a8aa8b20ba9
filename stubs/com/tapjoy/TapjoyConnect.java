// Stand-in for the Tapjoy SDK: keeps what it is handed, sends nothing.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TapjoyConnect
{
	private static TapjoyConnect instance;
	public final String appId, secretKey;
	public final List<String> completedActions = new ArrayList<String>();

	private TapjoyConnect(String appId, String secretKey)
	{
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		instance = new TapjoyConnect(appId, secretKey);
	}

	/** null until requestTapjoyConnect */
	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return instance;
	}

	public void actionComplete(String actionId)
	{
		completedActions.add(actionId);
	}
}
