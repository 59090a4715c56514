/*
 * Stand-in for the publisher's platform server (sign-in, game servers, invoices, receipts,
 * reports): the real one isn't rebuilt. An in-process HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver), started by the example and the tests; it signs logins with the app key
 * that it is given and prices products from the table that it is given.
 */
package com.milelix.platform;

import com.milelix.tools.FParame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer implements HttpHandler {

	final HttpServer server;
	final String appKey;
	final Map<String, String> prices;
	/** Member id of each device. */
	public final Map<String, String> members = new HashMap<String, String>();
	/** The game server that each member entered. */
	public final Map<String, String> entered = new HashMap<String, String>();
	/** The character that each member made, as "cid cname". */
	public final Map<String, String> characters = new HashMap<String, String>();
	/** The receipts received. */
	public final List<JSONObject> receipts = new ArrayList<JSONObject>();
	int orders = 0;

	public PlatformServer(String appKey, Map<String, String> prices) throws IOException {
		this.appKey = appKey;
		this.prices = prices;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		JSONObject answer = new JSONObject();
		int code = 200;
		try {
			switch (ex.getRequestURI().getPath()) {
			case "/login.php":
				String muid = members.get(q.get("device"));
				if (muid == null) {
					muid = Integer.toString(10001 + members.size());
					members.put(q.get("device"), muid);
				}
				String time = Long.toString(System.currentTimeMillis() / 1000);
				answer.put("status", 1).put("sid", UUID.randomUUID().toString())
						.put("user_id", muid).put("game_account", muid).put("mode", "guest")
						.put("servers", new JSONObject().put("1", "S1").put("2", "S2"))
						.put("check", true).put("version", 1)
						.put("muid", muid).put("plat", 1).put("time", time).put("sign_prefix", "ml")
						.put("sign", FParame.getMD5Str("ml" + muid + 1 + time + appKey));
				break;
			case "/invoice.php":
				String price = prices.get(q.get("product"));
				if (price == null) {
					answer.put("status", 0).put("message", "查無此商品 " + q.get("product"));
				} else {
					answer.put("status", 1).put("order_no", "ML" + (++orders)).put("price", price);
				}
				break;
			case "/server.php":
				entered.put(q.get("uid"), q.get("server"));
				answer.put("status", 1);
				break;
			case "/character.php":
				characters.put(q.get("uid"), q.get("cid") + " " + q.get("cname"));
				answer.put("status", 1);
				break;
			case "/iap.php":
				InputStream in = ex.getRequestBody();
				JSONObject receipt = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				receipts.add(receipt);
				answer.put("status", 1).put("tmpid", receipt.getString("tmpid"));
				break;
			default:
				code = 404;
			}
		} catch (JSONException e) {
			code = 400;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
