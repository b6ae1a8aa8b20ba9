// Stand-in for Google Play in-app billing's purchase: the purchase JSON and its signature.
package com.dorrara.android.payment.util;

public class Purchase
{
	private String mOriginalJson, mSignature;

	/**
	 * Reads no fields from the JSON, unlike the sample's `Purchase`, which parses it on
	 * construction.
	 */
	public Purchase(String jsonPurchaseInfo, String signature)
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
