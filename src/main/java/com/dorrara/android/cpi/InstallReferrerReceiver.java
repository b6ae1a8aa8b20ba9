/*
 * Reports install referrer broadcasts, and any other action this receiver gets, to the server with
 * the device id, package name and platform. It then hands the same intent to the SponsorPay
 * referrer receiver.
 */
package com.dorrara.android.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.Util;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Util.log("sdkvendor", "InstallReferrerReceiver");
		String URL, action = intent.getAction();
		Bundle extras = intent.getExtras();
		
		// When offline nothing is sent, but the SponsorPay handoff below still runs.
		if(Util.isOnline(context))
		{
			Bundle params = new Bundle();
			params.putString("imei", Util.getIMEI(context));
			params.putString("package_id", context.getApplicationContext().getPackageName());
			params.putString("device", "android");
			
			// The Play Store referrer broadcast goes to the referrer endpoint with its "referrer"
			// extra. Any other action goes to a separate endpoint with the action name instead.
			if (action.equals("com.android.vending.INSTALL_REFERRER")) 
			{
				URL = "https://sdk.sdkvendor.example/referrer.php";
				String referrer = extras.getString("referrer");
				params.putString("referrer", referrer); //referrer string
				Util.log("sdkvendor", "Referrer is: "+referrer);
			} 
			else
			{
				URL = "https://sdk.sdkvendor.example/receiver.php";
				params.putString("action", action);
				Util.log("sdkvendor", "Action is: " + action);
			}

			new AsyncRequest(URL, Util.Method.get, params)
			{
				@Override
				protected void onPostExecute(String res)
				{
					Util.log("sdkvendor", "SENT TO SERVER");
				}
			}.execute();
		}

		com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver spInstallReferrerReceiver = new com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver();
		spInstallReferrerReceiver.onReceive(context, intent);
	}
}
