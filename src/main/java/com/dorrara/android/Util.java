/*
 * Static helpers shared across the SDK: HTTP requests with form-encoded params, device and network
 * queries, an MD5 hex digest, and HMAC-SHA256 signed requests. openUrl is the one place requests
 * leave the device, and the one place the dorrara.server property redirects them.
 * generateSignedRequest and decodeSignedRequest share sign() and the same Base64 flags, so a value
 * made by one verifies in the other with the same secret. Logging stays off until setDebug(true).
 */
package com.dorrara.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Util
{
	public enum Method { get, post }

	private static boolean mDebug = false;
	/**
	 * URL-safe Base64 with no padding and no line breaks never contains '.'. A signed request can
	 * therefore go into a query value and still split at its single dot.
	 */
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	public static boolean getDebug()
	{
		return mDebug;
	}

	public static void setDebug(boolean debug)
	{
		mDebug = debug;
	}

	public static void log(String tag, String msg)
	{
		if (mDebug)
		{
			Log.d(tag, msg);
		}
	}

	/**
	 * Sends the params (GET: in the query string, POST: as the form body) and returns the
	 * response body. When the system property dorrara.server is set, the request goes to that
	 * base instead of the url's scheme and host.
	 */
	public static String openUrl(String url, Method method, Bundle params) throws Exception
	{
		String server = System.getProperty("dorrara.server");
		if (!TextUtils.isEmpty(server))
		{
			// Trailing slashes are stripped from the base, and getFile() keeps the URL's path and
			// query. A base ending in "/" plus the URL with file "/payment/info" therefore gives
			// base + "/payment/info".
			url = server.replaceAll("/+$", "") + new URL(url).getFile();
		}
		String query = encodeUrl(params);
		if (method == Method.get)
		{
			// GET joins the query with "&" if the URL already has "?", else with "?". An empty
			// Bundle still appends a bare "?".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		log("sdkvendor", method + " " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (method == Method.post)
		{
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// HttpURLConnection throws here for error statuses, so callers get an exception, which
		// AsyncRequest turns into null, rather than an error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
		{
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/**
	 * key=value pairs joined by "&"; keys without a value are left out.
	 */
	public static String encodeUrl(Bundle params)
	{
		StringBuilder sb = new StringBuilder();
		// Order follows the Bundle's key set. Only String values are read, so a null or non-String
		// entry is skipped. For example, {a:"x y", b:null} gives "a=x+y".
		for (String key : params.keySet())
		{
			String value = params.getString(key);
			if (value == null)
			{
				continue;
			}
			try {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
						.append("=").append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getIMEI(Context context)
	{
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			// A device that reports no id gives "", the same as a refused permission.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String md5(String s)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			{
				// Each digest byte becomes two lowercase hex digits, so the result is always 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * base64url(HMAC-SHA256(payload, secret)) + "." + payload, where payload is the base64url
	 * JSON of params.
	 */
	public static String generateSignedRequest(Bundle params, String secret)
	{
		JSONObject json = new JSONObject();
		try {
			for (String key : params.keySet())
			{
				// Values are read with getString, and org.json's put drops a key whose value is
				// null.
				json.put(key, params.getString(key));
			}
			String payload = Base64.encodeToString(json.toString().getBytes("UTF-8"), BASE64_FLAGS);
			// The signature comes first and the payload second, which is the order
			// decodeSignedRequest splits on.
			return sign(payload, secret) + "." + payload;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "error" is "false" and "payload" holds the JSON text when the signature holds, else "error"
	 * is "true".
	 */
	public static Bundle decodeSignedRequest(String signedRequest, String secret)
	{
		Bundle result = new Bundle();
		// The result starts as failure, so malformed input, a bad signature and any exception all
		// report "true".
		result.putString("error", "true");
		try {
			// The limit of 2 splits at the first dot only. Input with no dot gives one part and
			// fails the check.
			String[] parts = signedRequest.split("\\.", 2);
			if (parts.length == 2 && sign(parts[1], secret).equals(parts[0]))
			{
				result.putString("payload", new String(Base64.decode(parts[1], BASE64_FLAGS), "UTF-8"));
				result.putString("error", "false");
			}
		} catch (Exception e) {
			log("sdkvendor", "decodeSignedRequest: " + e);
		}
		return result;
	}

	private static String sign(String payload, String secret) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
		return Base64.encodeToString(mac.doFinal(payload.getBytes("UTF-8")), BASE64_FLAGS);
	}
}
