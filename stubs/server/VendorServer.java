// Stand-in for the SDK vendor's servers (sdk, payment and portal hosts): one small HTTP server on
// 127.0.0.1. It keeps each request, answers payment/info with the catalogue it is given, checks
// signed requests with the app's secret, issues a transactionId on googlewallet/record and tells
// on payment/verify whether it issued one; other paths answer "ok". Point the SDK at it with the
// system property dorrara.server = base().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorServer
{
	public static class Request
	{
		public final String path;
		/** the request's parameters, with "payload" the JSON of a signedRequest that holds */
		public final Map<String, String> params;
		public final String answer;

		Request(String path, Map<String, String> params, String answer)
		{
			this.path = path;
			this.params = params;
			this.answer = answer;
		}
	}

	private final String mSecret, mCatalogue;
	private final HttpServer mServer;
	private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
	private final Set<String> mIssued = Collections.synchronizedSet(new HashSet<String>());

	public VendorServer(String secret, String catalogue) throws IOException
	{
		mSecret = secret;
		mCatalogue = catalogue;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String base()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public List<Request> requests()
	{
		return new ArrayList<Request>(mRequests);
	}

	/** the last request to path, or null */
	public Request last(String path)
	{
		Request found = null;
		for (Request request : requests())
		{
			found = request.path.equals(path) ? request : found;
		}
		return found;
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String answer;
		try {
			answer = answer(path, params);
		} catch (JSONException e) {
			answer = "invalid signature";
		}
		mRequests.add(new Request(path, params, answer));
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer.equals("invalid signature") ? 403 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, Map<String, String> params) throws JSONException
	{
		JSONObject payload = null;
		if (params.containsKey("signedRequest"))
		{
			payload = verify(params.get("signedRequest"));
			if (payload == null)
			{
				return "invalid signature";
			}
			params.put("payload", payload.toString());
		}
		if (path.equals("/payment/info"))
		{
			return mCatalogue;
		}
		if (path.endsWith("/googlewallet/record") && payload != null)
		{
			String transactionId = "T" + (mIssued.size() + 1);
			mIssued.add(transactionId);
			return sign(new JSONObject().put("transactionId", transactionId).put("snid", params.get("snid")));
		}
		if (path.equals("/payment/verify") && payload != null)
		{
			return String.valueOf(mIssued.contains(payload.optString("transactionId")));
		}
		return "ok";
	}

	private static void parse(String query, Map<String, String> params)
	{
		if (query == null || query.isEmpty())
		{
			return;
		}
		for (String pair : query.split("&"))
		{
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private String sign(JSONObject json)
	{
		String payload = Base64.getUrlEncoder().withoutPadding()
				.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
		return hmac(payload) + "." + payload;
	}

	private JSONObject verify(String signedRequest) throws JSONException
	{
		String[] parts = signedRequest.split("\\.", 2);
		if (parts.length != 2 || !hmac(parts[1]).equals(parts[0]))
		{
			return null;
		}
		return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
	}

	private String hmac(String payload)
	{
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(mSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
