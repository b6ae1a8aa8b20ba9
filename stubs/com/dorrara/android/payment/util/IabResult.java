// Stand-in for Google Play in-app billing's result: a response code (0 is success) and a message.
package com.dorrara.android.payment.util;

public class IabResult
{
	private int mResponse;
	private String mMessage;

	/**
	 * The message is kept exactly as given, where the sample's `IabResult` appends the response's
	 * description to it.
	 */
	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public String getMessage()
	{
		return mMessage;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
