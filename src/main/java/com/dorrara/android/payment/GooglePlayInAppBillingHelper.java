/*
 * Runs one Google Play purchase from start to finish: it pre-posts to the payment server, sets up
 * IabHelper, launches the purchase flow, consumes the item, and posts the signed receipt back.
 * Control passes from startFlow through mIabPurchaseFinishedListener and mConsumeFinishedListener
 * to postToPaymentServer, whose reply reaches the DialogListener. The host activity must forward
 * its activity results to handleActivityResult for the flow to finish. After dispose, mHelper is
 * null and startFlow returns at once.
 */
package com.dorrara.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrara.android.AsyncRequest;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.android.payment.util.IabResult;
import com.dorrara.android.payment.util.Purchase;

public class GooglePlayInAppBillingHelper
{
	private static final String TAG = "sdkvendor";
	
	public interface OnFinishedListener
	{
		void onFinished();
	}
	
	IabHelper mHelper;
	private DorraraBase mDorrara;
	private String mSnid, mServ;
	private DorraraBase.DialogListener mDialogListener;
	
	/**
	 * Requires a non-empty public key from dorrara, and registers itself with dorrara so that
	 * activity results can be routed back here.
	 */
	public GooglePlayInAppBillingHelper(DorraraBase dorrara, String snid, String serv, DorraraBase.DialogListener dialogListener)
	{
		String base64PublicKey = dorrara.getBase64PublicKey();
		
		if(TextUtils.isEmpty(base64PublicKey))
		{
			throw new IllegalArgumentException("base64PublicKey is empty, please user Dorrara.setBase64PublicKey() set");
		}
		
		mDorrara = dorrara;
		mSnid = snid; 
		mServ = serv;
		mDialogListener = dialogListener;
		mHelper = new IabHelper(mDorrara.getActivity(), base64PublicKey);
		
		if(Util.getDebug())
		{
			mHelper.enableDebugLogging(true);
		}
		
		mDorrara.setGooglePlayInAppBillingHelper(this);
	}
	
	public void startFlow(final String sku, final String serv, final OnFinishedListener listener)
	{
		if(mHelper == null)
		{
			Util.log(TAG, "GooglePlayBillingHelper can not start folw, because this has disposed");
			return;
		}
		
		Util.log(TAG, "start payment flow");
		Util.log(TAG, "start setup");
		// The remark is an MD5 of snid, sku and the current time. The same value goes to the
		// server in the pre-post and to launchPurchaseFlow as its payload argument, which ties the
		// two together.
		final String remark = Util.md5(mSnid + sku + System.currentTimeMillis());
		// The pre-post is fired before setup and its reply is not awaited, so it is sent even if
		// setup later fails.
		prePostToServer(sku, serv, remark);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			@Override
			public void onIabSetupFinished(IabResult result) 
			{
				Util.log(TAG, "GooglePlayBillingHelper finished setup: "+ result);
				
				if (result.isSuccess())
				{
					Util.log(TAG, "GooglePlayBillingHelper launch purchase flow");
					// 10001 is the request code that the activity result carries back into
					// handleActivityResult.
					mHelper.launchPurchaseFlow(mDorrara.getActivity(), sku, 10001, mIabPurchaseFinishedListener, remark);
				}
				else if(mDialogListener != null)
				{
					mDialogListener.onError(new DorraraError(result.getMessage()));
				}
			}
		});
	}
	
	IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Util.log(TAG, "GooglePlayBillingHelper finished purchase flow: " + result);
			
			if (result.isSuccess())
			{
				Util.log(TAG, "GooglePlayBillingHelper start consume");
				// Consuming lets the same SKU be bought again, and the server is told only after
				// the consume succeeds.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else
			{
				if(mDialogListener != null)
				{
					mDialogListener.onError(new DorraraError(result.getMessage()));
				}
				Util.log(TAG, "purchase failed");
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Only a successful consume posts to the server; on failure nothing further happens.
			if (result.isSuccess())
			{
				Util.log(TAG, "GooglePlayBillingHelper finished consume: " + result);
				postToPaymentServer(purchase);
			}
		}
	};
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns IabHelper's answer on whether this result belonged to its purchase flow.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void dispose()
	{
		if(mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	private void prePostToServer(String productId, String serv, String remark)
	{
		Util.log(TAG, "GooglePlayBillingHelper start pre-post to Sdkvendor server");
		final Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("productId", productId);
		SignedRequestParams.putString("remark", remark);
		SignedRequestParams.putString("serv", serv);
		// Product, remark and serv are signed with the app secret, and only snid travels beside
		// the signed request.
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());
		String URL = (DorraraBase.paymentSandBox? Payment.PAYMENT_URL_SANDBOX: Payment.PAYMENT_URL)+ mDorrara.getAppId()+"/googlewallet/prePayment";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		new AsyncRequest(URL, Util.Method.get, params)
		{
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : "+result);
			}
		}.execute();
	}
	
	private void postToPaymentServer(Purchase purchase)
	{
		Util.log(TAG, "GooglePlayBillingHelper start post result to Sdkvendor server");
		final Bundle SignedRequestParams = new Bundle();
		SignedRequestParams.putString("signature", purchase.getSignature());
		SignedRequestParams.putString("json", purchase.getOriginalJson().toString());
		String SignedRequest = Util.generateSignedRequest(SignedRequestParams, mDorrara.getSecretKey());
		String URL = (DorraraBase.paymentSandBox? Payment.PAYMENT_URL_SANDBOX: Payment.PAYMENT_URL)+ mDorrara.getAppId()+"/googlewallet/record";
		Bundle params = new Bundle();
		params.putString("snid", mSnid);
		params.putString("signedRequest", SignedRequest);
		
		new AsyncRequest(URL, Util.Method.get, params)
		{
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				Util.log(TAG, "GooglePlayBillingHelper response from payment server : "+result);
				
				//purchase consumed; pass the server's signed response to the listener.
				if(result != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("payment_sig",result);
					bundle.putString("callback_type", Payment.CallBackType_Normal);
					if(mDialogListener !=null)
					{
						mDialogListener.onComplete(bundle);
					}
				}
			}
		}.execute();
	}
}
