/*
 * Runs the payment chooser, the payment web dialogs, transaction verification and signed requests
 * under Robolectric, and reads the outcome back from toasts, dialog and web view shadows, the
 * requests the vendor server recorded, and `heard`. Most tests either cache the catalogue first
 * with `cacheCatalogue` or let the chooser fetch it. They then pick a locale with `setLocale`,
 * because the rows the chooser offers depend on it. A payment ends when the dialog reaches the
 * `Payment.mComplete` URL with query parameters, and `heard` records each outcome as text such as
 * "complete abc.def 0".
 */
package com.dorrara.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.SdkTestBase;
import com.dorrara.android.Util;
import com.dorrara.android.payment.chooser.PaymentOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends SdkTestBase
{
	/**
	 * Stands in for the callback where no test checks it, so `showPayDialog` and
	 * `showEnterCodeDialog` must still open their page when given null.
	 */
	private static final Payment.Callback IGNORED = null;

	/** each row of the chooser: its name, and whether it shows an icon */
	private List<String> chooserRows()
	{
		ListView list = chooserList();
		List<String> rows = new ArrayList<String>();
		// `getView` gets no convertView here, so each row is built from scratch.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each row must be a `LinearLayout` with the icon at child 0 and the name at child 1;
			// any other layout fails here with a `ClassCastException`. For example, a Paypal row
			// whose icon has a drawable gives "Paypal +icon".
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.getChildAt(1)).getText() + (((ImageView) row.getChildAt(0)).getDrawable() != null ? " +icon" : ""));
		}
		return rows;
	}

	@Test
	public void chooserShowsTheRegionChannelsElseZhHK()
	{
		cacheCatalogue();
		dorrara.setLocale("en_US");
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		assertEquals("[Paypal +icon, Check unfinish transaction +icon]", chooserRows().toString());

		// Under zh_TW the channels become Google Wallet and MyCard, and the header names the user,
		// player7, above the prompt.
		dorrara.setLocale("zh_TW");
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		// The header `TextView` is the first child of the layout that holds the list.
		TextView header = (TextView) ((LinearLayout) chooserList().getParent()).getChildAt(0);
		assertEquals("UserId: player7\n\nPay via:", header.getText().toString());
		assertEquals("[Google Wallet +icon, MyCard PrePaid Card +icon, Check unfinish transaction +icon]", chooserRows().toString());
	}

	@Test
	public void chooserFetchesThePaymentInfoWhenNothingIsCached()
	{
		// Nothing is cached, so the chooser first shows a wait toast and then fetches the
		// catalogue.
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());
		// Lets the fetch of /payment/info finish before its request and the stored answer are
		// checked.
		idle();
		assertEquals(APP_ID, server.last("/payment/info").params.get("appId"));
		// The answer is kept verbatim under `PAYMENT_JSON` in the `ITEM_PAYMENT_METHOD`
		// preferences.
		assertEquals(CATALOGUE, activity.getSharedPreferences("ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE).getString("PAYMENT_JSON", null));
		assertEquals(2, chooserList().getAdapter().getCount());
	}

	@Test
	public void chooserToastsWhenItCannotShow()
	{
		// With the server stopped the fetch fails, and the chooser reports that only as a toast.
		server.stop();
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		idle();
		assertEquals("Network Problem! Please try again later!", ShadowToast.getTextOfLatestToast());

		cacheCatalogue();
		// gem999 is not in the catalogue. gem500 is, but under en_US it offers no channel, so no
		// list is ever shown.
		new PaymentOption(activity, dorrara, "guest", "gem999", listener).showDialog();
		assertEquals("item not found", ShadowToast.getTextOfLatestToast());
		dorrara.setLocale("en_US");
		new PaymentOption(activity, dorrara, "guest", "gem500", listener).showDialog();
		assertEquals("no payment method is supported", ShadowToast.getTextOfLatestToast());
		assertNull(chooserList());
	}

	@Test
	public void chooserRowPaysOnTheChannelsPage()
	{
		cacheCatalogue();
		dorrara.setLocale("zh_TW");
		// The sixth argument, "s1", comes back as the `serv` parameter of the channel's page.
		new PaymentOption(activity, dorrara, "guest", "gem100", listener, "s1").showDialog();
		// Under zh_TW row 1 is MyCard (row 0 is Google Wallet and row 2 the unfinished-transaction
		// check). Choosing a row closes the chooser.
		clickRow(1);
		assertNull(chooserList());
		assertPage(Payment.PAYMENT_URL + "mycard/index", "lang=zh_TW", "showcode=0", "snid=player7", "appUniqueName=game1",
				"productId=gem100", "serv=s1");
		// The complete URL hands `payment_sig` and `callback_type` to the listener as "complete
		// abc.def 0" and closes the web dialog.
		reach(Payment.PAYMENT_URL + Payment.mComplete + "?payment_sig=abc.def&callback_type=0");
		assertEquals("[complete abc.def 0]", heard.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The sandbox flag is static on `DorraraBase`, so from here on pages open on
		// `PAYMENT_URL_SANDBOX`. Without a server argument the page has no `serv` parameter.
		DorraraBase.paymentSandBox = true;
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		clickRow(2);
		assertPage(Payment.PAYMENT_URL_SANDBOX + "payment/unfinishTransaction", "lang=zh_TW", "showcode=0", "snid=player7",
				"appUniqueName=game1", "productId=gem100");
	}

	@Test
	public void webDialogEndsInErrorOrCancel()
	{
		dorrara.payment("guest", "paypal", "gem100", "s1", listener);
		// A page that is not the complete URL keeps the dialog open.
		reach(Payment.PAYMENT_URL + "paypal/step2");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// error=1 ends the payment as an error carrying `msg`, here "declined".
		reach(Payment.PAYMENT_URL + Payment.mComplete + "?error=1&msg=declined");
		dorrara.payment("guest", "paypal", "gem100", "s1", listener);
		// A load failure reported through the `WebViewClient` ends as an error carrying its
		// description.
		shadowOf(latestWebView()).getWebViewClient().onReceivedError(latestWebView(), -2, "host lookup", "x");
		dorrara.payment("guest", "paypal", "gem100", "s1", listener);
		// Cancelling the dialog reports "cancel" only once the looper has idled.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertEquals("[error declined, error host lookup, cancel]", heard.toString());
	}

	@Test
	public void paymentDialogsOpenTheirPages()
	{
		Payment payment = new Payment(dorrara, "guest");
		// The locale set on this `Payment` gives lang=ja_JP. Enter-code pages send the app as
		// `appid`, while pay pages send `appUniqueName`.
		payment.setLocale(Locale.JAPAN);
		payment.showPayDialog(IGNORED);
		assertPage(Payment.PAYMENT_URL, "lang=ja_JP", "showcode=0", "snid=player7", "appUniqueName=game1");
		payment.setIsSandBox(true);
		payment.showEnterCodeDialog(IGNORED);
		assertPage(Payment.PAYMENT_URL_SANDBOX + "payment/entercode", "lang=ja_JP", "appid=game1", "snid=player7");
		// With `SHOW_CODE` and "cs" the page leaves the payment host for the portal's service
		// site.
		payment.showPayDialog(Payment.SHOW_CODE, "cs", "gem100", "s1", IGNORED);
		assertPage("http://mobile.gameportal.example/site/service", "lang=ja_JP");
	}

	@Test
	public void verifySendsOnlyForAValidSig() throws Exception
	{
		Bundle paid = new Bundle();
		paid.putString("transactionId", "T42");
		// Signed with "other" rather than `SECRET`, so the signature does not hold and nothing
		// reaches /payment/verify.
		Payment.verifyTransaction(APP_ID, SECRET, "player7", Payment.PAYMENT_URL, Util.generateSignedRequest(paid, "other"));
		assertNull(server.last("/payment/verify"));

		Payment.verifyTransaction(APP_ID, SECRET, "player7", Payment.PAYMENT_URL, Util.generateSignedRequest(paid, SECRET));
		idle();
		assertEquals("1", server.last("/payment/verify").params.get("transfer"));
		assertEquals(APP_ID, server.last("/payment/verify").params.get("appId"));
		// `VendorServer` fills "payload" only after the signedRequest checks out. The payload
		// carries the transactionId together with the snid that `verifyTransaction` was given.
		JSONObject payload = new JSONObject(server.last("/payment/verify").params.get("payload"));
		assertEquals("T42", payload.getString("transactionId"));
		assertEquals("player7", payload.getString("snid"));
	}

	@Test
	public void signedRequestHoldsOnlyUnchanged() throws Exception
	{
		Bundle params = new Bundle();
		params.putString("productId", "gem100");
		String signed = Util.generateSignedRequest(params, SECRET);
		Bundle decoded = Util.decodeSignedRequest(signed, SECRET);
		// `error` comes back as the string "false" or "true", and "payload" as JSON text.
		assertEquals("false", decoded.getString("error"));
		assertEquals("gem100", new JSONObject(decoded.getString("payload")).getString("productId"));

		// Keeps this request's signature and dot but splices in another request's payload, so the
		// signature no longer matches its payload.
		String forged = signed.substring(0, signed.indexOf('.') + 1) + Util.generateSignedRequest(new Bundle(), SECRET).split("\\.")[1];
		assertEquals("true", Util.decodeSignedRequest(forged, SECRET).getString("error"));
		assertEquals("true", Util.decodeSignedRequest("no-dot", SECRET).getString("error"));
	}
}
