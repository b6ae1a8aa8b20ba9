// Stand-in for SponsorPay's install referrer receiver: keeps the last intent it is handed.
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	public static Intent lastIntent;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		lastIntent = intent;
	}
}
