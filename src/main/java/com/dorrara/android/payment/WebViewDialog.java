/*
 * The page URL is built once in the constructor and loaded on every show(). A load error dismisses
 * the dialog and reports the numeric code, and backing out of the dialog reports onCancel.
 */
package com.dorrara.android.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

/**
 * Shows a payment or share page. A page whose URL holds Payment.mComplete ends the dialog: its
 * query goes to callback.onComplete, or to callback.onError when it holds "error".
 */
public class WebViewDialog extends Dialog
{
	private String mUrl;
	private Payment.Callback mCallback;
	private WebView mWebView;

	public WebViewDialog(DorraraBase dorrara, String snid, String url, String action, Bundle params,
			Payment.Callback callback)
	{
		super(dorrara.getActivity());
		// For action "share/x" with params name and description, the URL is url +
		// "share/x?name=...&description=...". Empty params leave a trailing "?".
		mUrl = url + action + "?" + Util.encodeUrl(params);
		mCallback = callback;
		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Util.log("sdkvendor", "WebViewDialog: " + url);
				if (!url.contains(Payment.mComplete))
				{
					return;
				}
				// Loading stops before the dismiss, so the completion page itself is never
				// rendered.
				view.stopLoading();
				dismiss();
				Uri uri = Uri.parse(url);
				Bundle values = new Bundle();
				for (String key : uri.getQueryParameterNames())
				{
					// getQueryParameter returns only the first value of a repeated key.
					values.putString(key, uri.getQueryParameter(key));
				}
				if (values.containsKey("error"))
				{
					mCallback.onError(values.getString("error"), values.getString("msg"));
				}
				else
				{
					mCallback.onComplete(values);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// dismiss() does not fire the cancel listener, so an error is never also reported
				// as onCancel.
				dismiss();
				mCallback.onError(String.valueOf(errorCode), description);
			}
		});
		setContentView(mWebView);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// This runs only on cancel, from back or touching outside, and never after the
				// dismiss calls above.
				mCallback.onCancel();
			}
		});
	}

	@Override
	public void show()
	{
		super.show();
		// Loading starts only after the dialog is shown, so each show() reloads the page.
		mWebView.loadUrl(mUrl);
	}
}
