/*
 * Holds one game's identity: activity, app id, secret, player id, locale and public key. Every
 * payment and share class is built from it. payment() and feedDialog() open web dialogs, and
 * callback() adapts their Payment.Callback to the game's DialogListener. getPaymentInfo() caches
 * the catalogue JSON in shared preferences for the chooser, and onActivityResult() relays results
 * to the billing helper set on this object. The setters must run before the flows that read those
 * values.
 */
package com.dorrara.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;
import com.dorrara.android.payment.Payment;
import com.dorrara.android.payment.WebViewDialog;
import com.dorrara.android.payment.chooser.PaymentOption;

import java.util.Locale;

public class DorraraBase
{
	public interface DialogListener
	{
		public void onComplete(Bundle values);
		public void onError(DorraraError e);
		public void onCancel();
	}

	/**
	 * Static, so it applies to every instance; payment() reads it again on each call.
	 */
	public static boolean paymentSandBox = false;

	private Activity mActivity;
	private String mAppId, mSecretKey, mBase64PublicKey, mPlayerId, mLocale;
	private GooglePlayInAppBillingHelper mGooglePlayInAppBillingHelper;

	public DorraraBase(Activity activity, String appId, String secretKey)
	{
		mActivity = activity;
		mAppId = appId;
		mSecretKey = secretKey;
	}

	public static String getBaseUrl()
	{
		// Util.openUrl replaces this base's scheme and host whenever the dorrara.server property
		// is set.
		return "http://sdk.sdkvendor.example/";
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public String getAppId()
	{
		return mAppId;
	}

	public String getSecretKey()
	{
		return mSecretKey;
	}

	public String getBase64PublicKey()
	{
		return mBase64PublicKey;
	}

	public void setBase64PublicKey(String base64PublicKey)
	{
		mBase64PublicKey = base64PublicKey;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}

	public void setPlayerId(String playerId)
	{
		mPlayerId = playerId;
	}

	public boolean isSessionValid()
	{
		// Any non-empty player id counts as a session; null and "" both count as none.
		return !TextUtils.isEmpty(mPlayerId);
	}

	/**
	 * A locale string such as "zh_HK"; the default locale until one is set.
	 */
	public String getLocale()
	{
		return mLocale != null ? mLocale : Locale.getDefault().toString();
	}

	public void setLocale(String locale)
	{
		mLocale = locale;
	}

	public void setGooglePlayInAppBillingHelper(GooglePlayInAppBillingHelper helper)
	{
		mGooglePlayInAppBillingHelper = helper;
	}

	/**
	 * The game hands its activity results here, for the Google Play purchase flow.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false when no helper is set, so the game can treat the result as not belonging
		// to the SDK.
		return mGooglePlayInAppBillingHelper != null
				&& mGooglePlayInAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void payment(String userIdentity, String type, String itemId, String serv, DialogListener listener)
	{
		Payment payment = new Payment(this, userIdentity);
		payment.setIsSandBox(paymentSandBox);
		payment.showPayDialog(Payment.DIRECT_CHARGE, type, itemId, serv, callback(listener));
	}

	/**
	 * Fetches the payment JSON, keeps it for PaymentOption and, when show is set, opens its
	 * chooser.
	 */
	public void getPaymentInfo(final boolean show, final PaymentOption option)
	{
		Bundle params = new Bundle();
		params.putString("appId", mAppId);
		params.putString("lang", getLocale());
		new AsyncRequest(getBaseUrl() + "payment/info", Util.Method.get, params)
		{
			@Override
			protected void onPostExecute(String result)
			{
				// A null result means openUrl threw, because AsyncRequest turns every failure into
				// null. The cached JSON then keeps its old value and the chooser is not shown.
				if (result == null)
				{
					Toast.makeText(mActivity, MText.getText("Network Problem! Please try again later!"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// commit() writes synchronously, so the JSON is stored before option.showDialog
				// runs.
				mActivity.getSharedPreferences("ITEM_PAYMENT_METHOD", Context.MODE_PRIVATE).edit()
						.putString("PAYMENT_JSON", result).commit();
				if (show)
				{
					option.showDialog();
				}
			}
		}.execute();
	}

	public void feedDialog(Bundle params, DialogListener listener)
	{
		feedDialog(params, "facebook", listener);
	}

	public void feedDialog(Bundle params, String channel, DialogListener listener)
	{
		// The share page is "share/" plus the channel under the base URL, with params as its
		// query. The player id is passed as the dialog's snid.
		new WebViewDialog(this, mPlayerId, getBaseUrl(), "share/" + channel, params, callback(listener)).show();
	}

	private Payment.Callback callback(final DialogListener listener)
	{
		return new Payment.Callback()
		{
			public void onComplete(Bundle values)
			{
				listener.onComplete(values);
			}

			public void onError(String e, String msg)
			{
				// Only msg reaches DorraraError and the error code is dropped; a completion URL
				// without msg gives a null message.
				listener.onError(new DorraraError(msg));
			}

			public void onCancel()
			{
				listener.onCancel();
			}
		};
	}
}
