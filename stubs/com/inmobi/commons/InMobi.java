// Stand-in for the InMobi SDK: keeps the property id it is handed, sends nothing.
package com.inmobi.commons;

import android.content.Context;

public class InMobi
{
	public static String propertyId;

	public static void initialize(Context context, String id)
	{
		propertyId = id;
	}
}
