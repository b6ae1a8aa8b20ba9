/*
 * Shared fixture for SDK tests. Before each test, a VendorServer starts with a fixed secret and
 * catalogue, the SDK is pointed at it, and a fresh activity and DorraraBase with player id player7
 * are built. After each test, the server stops and the property and sandbox flag are reset,
 * because both are static and would leak into the next test. Listener outcomes are collected as
 * strings, and the helpers find the chooser list and latest web dialog by walking the layouts the
 * SDK builds.
 */
package com.dorrara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.VendorServer;

/** A game's activity and DorraraBase, with the SDK pointed at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase
{
	protected static final String APP_ID = "game1", SECRET = "s3cret";
	/**
	 * gem100 offers googlewallet and mycard for zh_HK and paypal for en_US. gem500 offers only
	 * gash for zh_TW and has no consumable field.
	 */
	protected static final String CATALOGUE = "{\"items\":[{\"id\":\"gem100\",\"consumable\":1,\"regions\":["
			+ "{\"locale\":\"zh_HK\",\"channels\":[\"googlewallet\",\"mycard\"]},{\"locale\":\"en_US\",\"channels\":[\"paypal\"]}]},"
			+ "{\"id\":\"gem500\",\"regions\":[{\"locale\":\"zh_TW\",\"channels\":[\"gash\"]}]}]}";

	protected VendorServer server;
	protected Activity activity;
	protected DorraraBase dorrara;
	/** what the listener heard: "complete " + values, "error " + message or "cancel" */
	protected final List<String> heard = new ArrayList<String>();
	protected final DorraraBase.DialogListener listener = new DorraraBase.DialogListener()
	{
		public void onComplete(Bundle values)
		{
			// Only payment_sig and callback_type are kept, so tests compare strings such as
			// "complete abc.def 0".
			heard.add("complete " + values.getString("payment_sig") + " " + values.getString("callback_type"));
		}

		public void onError(DorraraError e)
		{
			heard.add("error " + e.getMessage());
		}

		public void onCancel()
		{
			heard.add("cancel");
		}
	};

	@Before
	public void startServer() throws Exception
	{
		server = new VendorServer(SECRET, CATALOGUE);
		System.setProperty("dorrara.server", server.base());
		// requests run at once, so that a test sees what reached the server
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Nothing forwards this plain activity's results, so tests call dorrara.onActivityResult
		// themselves.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dorrara = new DorraraBase(activity, APP_ID, SECRET);
		dorrara.setPlayerId("player7");
	}

	@After
	public void stopServer()
	{
		server.stop();
		System.clearProperty("dorrara.server");
		DorraraBase.paymentSandBox = false;
	}

	protected void cacheCatalogue()
	{
		// Stores the catalogue under the same preference file and key that getPaymentInfo writes,
		// so tests start from the state a successful fetch leaves.
		activity.getSharedPreferences("ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE).edit().putString("PAYMENT_JSON", CATALOGUE).commit();
	}

	protected ListView chooserList()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null if no alert dialog has been shown or the latest one is closed. Otherwise
		// the ListView is the third child of the custom frame's first LinearLayout.
		return dialog == null || !dialog.isShowing() ? null
				: (ListView) ((LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2);
	}

	protected void clickRow(int position)
	{
		ListView list = chooserList();
		// Passes a real row view, and the id equals the position as in ChooserAdapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void idle()
	{
		// Runs work posted to the main looper, such as results delivered back from async tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static WebView latestWebView()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** the latest web dialog loaded page with these params */
	protected static void assertPage(String page, String... params)
	{
		String url = shadowOf(latestWebView()).getLastLoadedUrl();
		assertEquals(page, url.substring(0, url.indexOf('?')));
		// The path is compared exactly and the query pairs as a set, so pair order, which follows
		// Bundle key order, does not matter. A URL without "?" makes both substring calls throw.
		assertEquals(new TreeSet<String>(List.of(params)), new TreeSet<String>(List.of(url.substring(url.indexOf('?') + 1).split("&"))));
	}

	/** The page in the latest web dialog reaches url. */
	protected static void reach(String url)
	{
		WebView webView = latestWebView();
		// Calls the client's onPageStarted directly, as a page start would, without loading
		// anything.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
	}
}
