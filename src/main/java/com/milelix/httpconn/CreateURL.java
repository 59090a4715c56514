/*
 * Builds the platform's request addresses by joining BaseUrl, a script path and a query string.
 * Caller-supplied values pass through FParame.UREncode, while ServerId and the session part from
 * Member go in as they are. Every builder except CreateLoginURL and CreateIAPURL reads the session
 * that login stored in FParame._LoginData.
 */
package com.milelix.httpconn;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

/** The platform's addresses, all under BaseUrl. */
public class CreateURL {

	/**
	 * Read on each builder call, so assigning it, as the tests do, redirects every later address.
	 */
	public static String BaseUrl = "http://game-portal.example";

	public static String CreateLoginURL(String device) {
		return BaseUrl + "/login.php?device=" + FParame.UREncode(device);
	}

	public static String CreateInvoiceNumURL(String product_mark, String cooperorderCode) {
		return BaseUrl + "/invoice.php?" + Member() + "&server=" + Funmilyframework.ServerId
				+ "&product=" + FParame.UREncode(product_mark) + "&order="
				+ FParame.UREncode(cooperorderCode);
	}

	public static String CreateActionServerIdURL(String id) {
		return BaseUrl + "/server.php?" + Member() + "&server=" + FParame.UREncode(id);
	}

	public static String CreateCharacterURL(String cid, String cname) {
		return BaseUrl + "/character.php?" + Member() + "&server=" + Funmilyframework.ServerId
				+ "&cid=" + FParame.UREncode(cid) + "&cname=" + FParame.UREncode(cname);
	}

	public static String CreateCSURL() {
		return BaseUrl + "/cs.php?" + Member();
	}

	public static String CreateIAPURL() {
		return BaseUrl + "/iap.php";
	}

	/**
	 * Session query part, for example "sid=abc&uid=10001", taken unencoded from the login data.
	 */
	static String Member() {
		return "sid=" + FParame._LoginData.get("sid") + "&uid=" + FParame._LoginData.get("user_id");
	}
}
