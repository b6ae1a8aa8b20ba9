// Stand-in for InMobi's analytics: keeps whether a session runs and how many were started, sends nothing.
package com.inmobi.analytics;

import android.content.Context;

public class InMobiAnalytics
{
	public static boolean inSession;
	public static int sessionsStarted;

	public static void startSession(Context context)
	{
		inSession = true;
		sessionsStarted++;
	}

	public static void endSession()
	{
		inSession = false;
	}
}
