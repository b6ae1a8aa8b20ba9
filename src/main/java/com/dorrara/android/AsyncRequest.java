/*
 * Runs Util.openUrl in doInBackground and turns any exception into a logged null result.
 * Subclasses overriding onPostExecute must therefore treat null as failure.
 */
package com.dorrara.android;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Sends one request off the main thread; onPostExecute gets the response body, or null when the
 * request failed.
 */
public class AsyncRequest extends AsyncTask<Void, Void, String>
{
	private String mUrl;
	private Util.Method mMethod;
	private Bundle mParams;

	public AsyncRequest(String url, Util.Method method, Bundle params)
	{
		mUrl = url;
		mMethod = method;
		mParams = params;
	}

	@Override
	protected String doInBackground(Void... nothing)
	{
		try {
			return Util.openUrl(mUrl, mMethod, mParams);
		} catch (Exception e) {
			Util.log("sdkvendor", "AsyncRequest " + mUrl + ": " + e);
			return null;
		}
	}
}
