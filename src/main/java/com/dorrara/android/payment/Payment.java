/*
 * Opens payment web dialogs against the live or sandbox server and verifies signed transaction
 * results. The constructor fixes the player id and locale. getBaseParams adds the language to each
 * request, and getBaseUrl picks the host by isSandbox, so setIsSandBox and setLocale affect only
 * dialogs shown afterwards. verifyTransaction is static and works only from its arguments.
 */
package com.dorrara.android.payment;

import android.os.Bundle;
import android.util.Log;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

import java.util.Locale;

import org.json.JSONObject;

public class Payment {
	public static final String DIRECT_CHARGE = "0";
	public static final String SHOW_CODE = "1";
	public static final String PAYMENT_URL = "https://payment-m.sdkvendor.example/";
	public static final String PAYMENT_URL_SANDBOX = "https://payment-test.sdkvendor.example/";
	public static String mCheckTransaction = "payment/transactionsList",
						mVerify = "payment/verify",
						mComplete = "payment/complete";
	
	public static String CallBackType_Normal = "0",
						CallBackType_Checking = "1";
	
	public interface Callback{
		public void onComplete(Bundle values);
		public void onError(String e, String msg);
		public void onCancel();
	}

	private DorraraBase mDorrara;
	private String mAppId, mSnid;
	private Locale mLocale;
	boolean isSandbox = false;

	
	public Payment(DorraraBase dorrara, String UserIdentity) {
		mDorrara = dorrara;
		mAppId = mDorrara.getAppId();
		
		// A valid session wins; UserIdentity is used only when the session is not valid.
		if (mDorrara.isSessionValid())
			mSnid = mDorrara.getPlayerId();
		else
			mSnid = UserIdentity;
		
		// "zh_tw" splits into language "zh" and country "TW". Without an underscore, the whole
		// string becomes the language.
		if (mDorrara.getLocale().contains("_"))
		{
			String []locale = mDorrara.getLocale().split("_");
			String language = locale[0], country = locale[1];
			mLocale = new Locale(language, country.toUpperCase());
		}
		else
		{
			mLocale = new Locale(mDorrara.getLocale());
		}
	}
	
	public void showPayDialog(Callback callback)
	{
		// This form uses direct charge with an empty payment type and no product or server.
		showPayDialog(DIRECT_CHARGE, "", null, null, callback);
	}
	
	public void showPayDialog(String showcode, String paymentType, String productId, String serv, Callback callback)
	{
		Bundle params = getBaseParams();
		params.putString("showcode", showcode);
		params.putString("snid", mSnid);
		params.putString("appUniqueName", mAppId);
		params.putString("productId", productId);
		params.putString("serv", serv);
		
		String url = getBaseUrl();
		
		// "cs" switches to the customer-service host and rebuilds params with only lang, dropping
		// snid, productId and the other fields set above.
		if (paymentType.equals("cs")){
			paymentType = "site/service";
			url  = "http://mobile.gameportal.example/";
			params = getBaseParams();
		}
		else if (paymentType.equals("unfinishTransaction"))
		{
			paymentType = "payment/unfinishTransaction";
			url = getBaseUrl();
		}
		else if (!paymentType.equals(""))
		{
			// Any other non-empty type names a page, so "mycard" becomes "mycard/index". An empty
			// type leaves the path empty.
			paymentType += "/index";
			url = getBaseUrl();
		}
			
		WebViewDialog paymentDialog = new WebViewDialog(mDorrara, mSnid, url, paymentType, params, callback);
		
		Log.i("payment", "params: "+params.toString());

		paymentDialog.show();
		
	}
	
	public void showEnterCodeDialog(Callback callback)
	{
		Bundle params = getBaseParams();
		params.putString("appid", mAppId);
		params.putString("snid", mSnid);
		WebViewDialog paymentDialog = new WebViewDialog(mDorrara, mSnid, getBaseUrl(), "payment/entercode", params, callback);

		paymentDialog.show();
	}
	
	public void setLocale(Locale locale){
		mLocale = locale;
	}
	
	public void setIsSandBox(boolean isSandBox){
		isSandbox = isSandBox;
	}
	
	/**
	 * Verify the unhandled transaction.The developer could query the transaction which has not be handled.
	 * @param appId The app id of your app
	 * @param secretKey The secretKey of your app
	 * @param snid The snid variable, which a player is identified by
	 * @param url The base url the verify request is sent to
	 * @param sig The sig input by user, which give a guarantee of the data is returned from the server.
	 */
	public static void verifyTransaction(final String appId, final String secretKey, final String snid, String url, String sig)
	{
		// The sig is decoded with secretKey. Only when its "error" field equals "false" is the
		// payload's transactionId re-signed together with snid and sent to url plus the verify
		// path, with transfer set to 1. Any other outcome sends nothing.
		Bundle payment_sig = Util.decodeSignedRequest(sig, secretKey);
		String error = payment_sig.getString("error");
		
		if (error.equals("false"))
		{
			String payload = payment_sig.getString("payload");
			JSONObject payment_sig_json;
			try {
				payment_sig_json = new JSONObject(payload);

				String transId = payment_sig_json.optString("transactionId");
					
				Bundle SignedRequestParams = new Bundle();
				SignedRequestParams.putString("transactionId", transId);
				SignedRequestParams.putString("snid", snid);
				
				String SignedRequest = Util.generateSignedRequest(SignedRequestParams, secretKey);
				
	    		Bundle params = new Bundle();

	    		params.putString("transfer", "1");
	    		params.putString("appId", appId);
	    		params.putString("signedRequest", SignedRequest);
	    		
	    		AsyncRequest actionVerify = new AsyncRequest(url+mVerify, Util.Method.get, params)
	    		{
					@Override
					protected void onPostExecute(String res)
					{
						// The reply is only logged; callers get no result.
						Util.log("PaymentVerify", "actionVerify: "+res);
					}
				};
				actionVerify.execute();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	////////////////////////////////////////////////////
	//-----------PRIVATE FUNCTIONS-------------
	////////////////////////////////////////////////////
	private Bundle getBaseParams()
	{
		Bundle params = new Bundle();
		if (mLocale == null)
		{
			// A null locale falls back to the device default and stays stored in mLocale.
			mLocale = Locale.getDefault();
		}
		// Locale.toString joins the parts with an underscore, for example "zh_TW".
		params.putString("lang", mLocale.toString());
		return params;
	}

	private String getBaseUrl()
	{
		return isSandbox ? PAYMENT_URL_SANDBOX : PAYMENT_URL;
	}
	

}
