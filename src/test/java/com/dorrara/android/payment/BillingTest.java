/*
 * Tests the Google Play purchase flow through GooglePlayInAppBillingHelper, with IabHelper handing
 * back scripted purchases. A paid purchase is prepaid with a signed payload, then recorded on the
 * activity result and reported with the server's payment signature, which verifyTransaction
 * accepts. An unpaid purchase from the chooser ends in an error with no record. A disposed helper
 * sends nothing, and an empty public key is rejected.
 */
package com.dorrara.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrara.android.SdkTestBase;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class BillingTest extends SdkTestBase
{
	private static final String PREPAY = "/" + APP_ID + "/googlewallet/prePayment", RECORD = "/" + APP_ID + "/googlewallet/record";

	@Before
	public void setKey()
	{
		dorrara.setBase64PublicKey("MIIBIjANBgkq");
	}

	@Test
	public void paidPurchaseIsConsumedRecordedAndVerifiable() throws Exception
	{
		// Gives IabHelper the paid purchase, with its JSON and signature, that the next flow's
		// result returns.
		IabHelper.handPaidPurchase(new Purchase("{\"productId\":\"gem100\",\"orderId\":\"GPA.1\"}", "play-sig"));
		new GooglePlayInAppBillingHelper(dorrara, "guest", "s1", listener).startFlow("gem100", "s1", null);
		JSONObject prepaid = new JSONObject(server.last(PREPAY).params.get("payload"));
		assertEquals("gem100", prepaid.getString("productId"));
		assertEquals("s1", prepaid.getString("serv"));
		// The remark has the 32-lowercase-hex form that Util.md5 produces.
		assertTrue(prepaid.getString("remark").matches("[0-9a-f]{32}"));
		// Here snid is the identity given to the helper; from the chooser in the next test it is
		// the player id instead.
		assertEquals("guest", server.last(PREPAY).params.get("snid"));

		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		// The result is forwarded by hand, and true means the helper accepted the request code.
		assertTrue(dorrara.onActivityResult(requestCode, Activity.RESULT_OK, null));
		// Idling lets the record request's result reach the listener before the checks.
		idle();
		JSONObject recorded = new JSONObject(server.last(RECORD).params.get("payload"));
		assertEquals("play-sig", recorded.getString("signature"));
		assertEquals("{\"productId\":\"gem100\",\"orderId\":\"GPA.1\"}", recorded.getString("json"));
		// The server's answer to record is the payment_sig that onComplete receives, with
		// callback_type 0.
		String paymentSig = server.last(RECORD).answer;
		assertEquals("[complete " + paymentSig + " 0]", heard.toString());

		Payment.verifyTransaction(APP_ID, SECRET, "guest", Payment.PAYMENT_URL, paymentSig);
		assertEquals("true", server.last("/payment/verify").answer);
	}

	@Test
	public void unpaidPurchaseFromTheChooserEndsInError()
	{
		cacheCatalogue();
		dorrara.setLocale("zh_HK");
		new PaymentOption(activity, dorrara, "guest", "gem100", listener).showDialog();
		clickRow(0);
		assertEquals("player7", server.last(PREPAY).params.get("snid"));
		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		assertTrue(dorrara.onActivityResult(requestCode, Activity.RESULT_OK, null));
		// With no paid purchase handed over, RESULT_OK still ends in onError with this message,
		// and record is never requested.
		assertEquals("[error Purchase not bought]", heard.toString());
		assertNull(server.last(RECORD));
	}

	@Test
	public void emptyKeyThrowsAndADisposedHelperStartsNothing()
	{
		GooglePlayInAppBillingHelper helper = new GooglePlayInAppBillingHelper(dorrara, "guest", "s1", listener);
		helper.dispose();
		// A disposed helper sends no prepayment request when the flow is started.
		helper.startFlow("gem100", "s1", null);
		assertNull(server.last(PREPAY));

		dorrara.setBase64PublicKey("");
		// An empty public key is rejected as soon as the helper is constructed.
		assertThrows(IllegalArgumentException.class, () -> new GooglePlayInAppBillingHelper(dorrara, "guest", "s1", listener));
	}
}
