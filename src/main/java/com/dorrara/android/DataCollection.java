/*
 * collection() gathers the app id, player id, device id, package name, model and OS release, and
 * posts them to log/tracking through an AsyncRequest; the response is never read.
 */
package com.dorrara.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Sends the device's data to the SDK server.
 */
public class DataCollection
{
	private Activity mActivity;
	private String mAppId, mPlayerId;

	public DataCollection(Activity activity, String appId, String playerId)
	{
		mActivity = activity;
		mAppId = appId;
		mPlayerId = playerId;
	}

	public void collection()
	{
		Bundle params = new Bundle();
		params.putString("appId", mAppId);
		params.putString("snid", mPlayerId);
		// getIMEI returns an empty string when the permission is missing or no id is reported, so
		// this field is always present.
		params.putString("imei", Util.getIMEI(mActivity));
		params.putString("package_id", mActivity.getPackageName());
		params.putString("model", Build.MODEL);
		params.putString("os_version", Build.VERSION.RELEASE);
		new AsyncRequest(DorraraBase.getBaseUrl() + "log/tracking", Util.Method.post, params).execute();
	}
}
