// Stand-in for InMobi's analytics: keeps whether a session runs, sends nothing.
package com.inmobi.analytics;

import android.content.Context;

public class InMobiAnalytics
{
	public static boolean inSession;

	public static void startSession(Context context)
	{
		inSession = true;
	}

	public static void endSession()
	{
		inSession = false;
	}
}
