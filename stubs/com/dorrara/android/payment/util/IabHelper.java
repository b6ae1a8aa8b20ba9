// Stand-in for Google Play in-app billing. It answers unpaid: setup succeeds, the purchase flow
// ends, when the activity's result comes back, as not bought, unless a test's own call has handed
// it a paid purchase through handPaidPurchase; consume succeeds.
package com.dorrara.android.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static Purchase paidPurchase;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is ignored here, whereas the billing sample's `IabHelper` keeps it to check purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** For a test only: the next purchase flow ends paid with this purchase. */
	public static void handPaidPurchase(Purchase purchase)
	{
		paidPurchase = purchase;
	}

	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		// Reports success at once, on the calling thread, without binding to the billing service
		// as the sample's helper does.
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// `data` is never read and no signature is checked, unlike the sample, which takes the
		// purchase and signature from the result intent.
		if (mPurchaseListener == null || requestCode != mRequestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		Purchase purchase = paidPurchase;
		mPurchaseListener = null;
		paidPurchase = null;
		if (purchase != null && resultCode == Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(1, "Purchase not bought"), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		// Always succeeds, and calls back synchronously on the calling thread instead of from a
		// background thread.
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume"));
	}

	public void dispose()
	{
		mPurchaseListener = null;
	}
}
