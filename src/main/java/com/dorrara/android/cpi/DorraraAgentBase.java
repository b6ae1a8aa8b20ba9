/*
 * Keeps each tracking network's credentials in static fields and uses them to start, resume, pause
 * and end that network's sessions around the host activity's lifecycle. Setters must run before
 * register and the lifecycle hooks, because every hook checks its field and silently skips a
 * network whose value is still empty. Events are posted separately by logEvent on a background
 * task.
 */
package com.dorrara.android.cpi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.dorrara.android.DataCollection;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.sponsorpay.sdk.android.SponsorPay;
import com.tapjoy.TapjoyConnect;

public class DorraraAgentBase
{
	/**
	 * An empty string means a network is not configured; TextUtils.isEmpty also treats null that
	 * way, so passing null to a setter disables the network.
	 */
	public static String tapjoy_app_id = "", tapjoy_secret = "";
	public static String inmobi_property_id = "";
	public static String appsflyer_dev_key = "";
	public static String sponsorpay_app_id = "";
	
	static public void setTapjoy(String appId, String secret)
	{
		tapjoy_app_id = appId;
		tapjoy_secret = secret;
	}
	
	static public void setInMobi(String propertyId)
	{
		inmobi_property_id = propertyId;
	}
	
	static public void setAppsFlyer(String devKey)
	{
		appsflyer_dev_key = devKey;
	}
	
	static public void setSponsorPay(String appId)
	{
		sponsorpay_app_id = appId;
	}
	
	static public void register(Context context)
	{
		Util.log("sdkvendor", "DorraraAgent register");
		
		if (!TextUtils.isEmpty(tapjoy_app_id) && !TextUtils.isEmpty(tapjoy_secret)) 
		{
			TapjoyConnect.requestTapjoyConnect(context, tapjoy_app_id, tapjoy_secret);
			Util.log("sdkvendor", "tapjoy");
		}
		if(!TextUtils.isEmpty(inmobi_property_id))
		{
			InMobi.initialize(context, inmobi_property_id);
			InMobiAnalytics.startSession(context);
			Util.log("sdkvendor", "inmobi");
		}
		if(!TextUtils.isEmpty(appsflyer_dev_key))
		{
			AppsFlyerLib.setAppsFlyerKey(appsflyer_dev_key);
			AppsFlyerLib.sendTracking(context, appsflyer_dev_key);
			Util.log("sdkvendor", "appsflyer");
		}
	}
	
	static public final void onResume(Context context, DorraraBase dorrara)
	{
		Util.log("sdkvendor", "onResume");
		if(!TextUtils.isEmpty(inmobi_property_id))
		{
			InMobiAnalytics.startSession(context);
		}
		if(!TextUtils.isEmpty(sponsorpay_app_id))
		{
			// The context is cast to Activity here and for DataCollection, so callers pass an
			// Activity.
			SponsorPay.start(sponsorpay_app_id, null, null, (Activity)context);
			Util.log("sdkvendor", "sponsorpay: " + sponsorpay_app_id);
		}
		
		// With a null dorrara the network hooks still run and only data collection is skipped.
		if (dorrara != null)
		{
			DataCollection data = new DataCollection((Activity)context, dorrara.getAppId(), dorrara.getPlayerId());
			data.collection();
			Util.log("sdkvendor", "tracking: " + dorrara);
		}
	}
	
	static public final void onPause(Context context)
	{
		Util.log("sdkvendor", "onPause");
		if(!TextUtils.isEmpty(inmobi_property_id))
		{
			// onPause and onDestroy both end the InMobi session that register or onResume started.
			InMobiAnalytics.endSession();
		}
	}
	
	static public final void onDestroy(Context context)
	{
		if(!TextUtils.isEmpty(inmobi_property_id))
		{
			InMobiAnalytics.endSession();
		}
	}
	
	
	/**
	 * log event
	 * @param context
	 * @param event
	 */
	static public void onEvent(Context context,int event)
	{
		// The context is not forwarded, and this form sends 0 as eventInfo.
		logEvent(event, 0);
	}
	/**
	 * log event
	 * @param context
	 * @param event
	 */
	static public void onEvent(Context context,int event, int eventInfo)
	{
		logEvent(event, eventInfo);
	}
	
	private static void logEvent(int event, int eventInfo)
	{
		new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(Integer... params) {
				Bundle data = new Bundle();
				// params[0] and params[1] are the event and eventInfo given to execute, sent as
				// decimal strings; for example, execute(5, 0) posts eventCode "5" and eventInfo
				// "0".
				data.putString("eventCode", params[0].toString());
				data.putString("eventInfo", params[1].toString());
				try {
					String url = DorraraBase.getBaseUrl() + "log/event";

					String response = Util.openUrl(url, Util.Method.post, data);
					Util.log("sdkvendor", "logEvent: "+response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute(event, eventInfo);
	}

	protected static void tapjoyAction(String taskId)
	{
		if (!TextUtils.isEmpty(tapjoy_app_id) && !TextUtils.isEmpty(tapjoy_secret)) 
		{
			 TapjoyConnect.getTapjoyConnectInstance().actionComplete(taskId);
		}
	}
	
	
}
