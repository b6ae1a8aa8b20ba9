/*
 * Tests DorraraAgentBase against vendor classes whose static fields record what the agent did.
 * register starts only the vendors whose keys are set. onResume posts device tracking only when
 * given a DorraraBase, and pause and destroy end the InMobi session. Events post to /log/event,
 * and Tapjoy actions complete only while Tapjoy keys are set. The install-referrer receiver
 * reports to the server when online and forwards to SponsorPay every time. Each test starts from
 * empty keys and cleared vendor fields, since all are static.
 */
package com.dorrara.android.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.android.SdkTestBase;
import com.inmobi.analytics.InMobiAnalytics;
import com.inmobi.commons.InMobi;
import com.sponsorpay.sdk.android.SponsorPay;
import com.tapjoy.TapjoyConnect;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AgentTest extends SdkTestBase
{
	/** A game's own agent, which completes Tapjoy actions. */
	static class GameAgent extends DorraraAgentBase
	{
		static void taskDone(String taskId)
		{
			tapjoyAction(taskId);
		}
	}

	@Before
	public void clearVendors()
	{
		// Empty strings count as no key, as the Tapjoy test shows when its keys are cleared.
		DorraraAgentBase.setTapjoy("", "");
		DorraraAgentBase.setInMobi("");
		DorraraAgentBase.setAppsFlyer("");
		DorraraAgentBase.setSponsorPay("");
		InMobi.propertyId = null;
		AppsFlyerLib.trackedKey = null;
		SponsorPay.startedAppId = null;
	}

	@Test
	public void registerStartsEachVendorWithKeysOnly()
	{
		DorraraAgentBase.setTapjoy("tj-app", "tj-secret");
		DorraraAgentBase.setInMobi("im-prop");
		DorraraAgentBase.register(activity);

		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals("tj-app", tapjoy.appId);
		assertEquals("tj-secret", tapjoy.secretKey);
		assertEquals("im-prop", InMobi.propertyId);
		assertTrue(InMobiAnalytics.inSession);
		// AppsFlyer has no key yet, so register leaves it alone. Registering again after setting
		// the key starts it, so register may be called more than once.
		assertNull(AppsFlyerLib.trackedKey);

		DorraraAgentBase.setAppsFlyer("af-key");
		DorraraAgentBase.register(activity);
		assertEquals("af-key", AppsFlyerLib.appsFlyerKey);
		assertEquals("af-key", AppsFlyerLib.trackedKey);
	}

	@Test
	public void sessionTracksTheDeviceAndEndsTheInMobiSession()
	{
		// The permission and device id let getIMEI return a known value for the tracking check
		// below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		DorraraAgentBase.setInMobi("im-prop");
		DorraraAgentBase.setSponsorPay("sp-app");

		// Without a DorraraBase, onResume still starts InMobi and SponsorPay but sends no tracking
		// request.
		DorraraAgentBase.onResume(activity, null);
		assertNull(server.last("/log/tracking"));
		assertTrue(InMobiAnalytics.inSession);
		assertEquals("sp-app", SponsorPay.startedAppId);
		DorraraAgentBase.onPause(activity);
		assertFalse(InMobiAnalytics.inSession);

		DorraraAgentBase.onResume(activity, dorrara);
		Map<String, String> tracking = server.last("/log/tracking").params;
		assertEquals(APP_ID, tracking.get("appId"));
		assertEquals("player7", tracking.get("snid"));
		assertEquals("356938035643809", tracking.get("imei"));
		assertEquals(activity.getPackageName(), tracking.get("package_id"));
		assertEquals(Build.MODEL, tracking.get("model"));
		assertEquals(Build.VERSION.RELEASE, tracking.get("os_version"));
		DorraraAgentBase.onDestroy(activity);
		assertFalse(InMobiAnalytics.inSession);
	}

	@Test
	public void eventsReachTheServer()
	{
		DorraraAgentBase.onEvent(activity, 7);
		// The one-argument form sends eventInfo "0".
		assertEquals(Map.of("eventCode", "7", "eventInfo", "0"), server.last("/log/event").params);
		DorraraAgentBase.onEvent(activity, 7, 3);
		assertEquals(Map.of("eventCode", "7", "eventInfo", "3"), server.last("/log/event").params);
	}

	@Test
	public void tapjoyActionCompletesOnlyWithTapjoyKeys()
	{
		DorraraAgentBase.setTapjoy("tj-app", "tj-secret");
		DorraraAgentBase.register(activity);
		GameAgent.taskDone("level-1");
		DorraraAgentBase.setTapjoy("", "");
		GameAgent.taskDone("level-2");
		// level-2 is dropped because the keys were cleared after register, so only level-1
		// completes.
		assertEquals("[level-1]", TapjoyConnect.getTapjoyConnectInstance().completedActions.toString());
	}

	@Test
	public void referrerReachesTheServerWhenOnlineAndAlwaysSponsorPay()
	{
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
		new InstallReferrerReceiver().onReceive(activity, referrer);
		// imei is empty because this test sets no device id.
		assertEquals(Map.of("imei", "", "package_id", activity.getPackageName(), "device", "android", "referrer", "utm_source=ad"),
				server.last("/referrer.php").params);
		assertSame(referrer, com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver.lastIntent);

		Intent other = new Intent("com.example.OTHER");
		new InstallReferrerReceiver().onReceive(activity, other);
		// Any other action goes to /receiver.php with the action name as a parameter.
		assertEquals("com.example.OTHER", server.last("/receiver.php").params.get("action"));

		// With no active network, isOnline is false: the server gets nothing, yet SponsorPay still
		// receives the intent.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = server.requests().size();
		new InstallReferrerReceiver().onReceive(activity, referrer.putExtra("referrer", "offline"));
		assertEquals(before, server.requests().size());
		// putExtra returns the same Intent, so assertSame still matches the original referrer.
		assertSame(referrer, com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver.lastIntent);
	}
}
