/*
 * Shared state and small helpers. The login session and the last error message are static fields,
 * written by the network code and read when addresses and receipts are built. Alongside them are
 * Unix time, MD5 hex and UTF-8 URL encoding.
 */
package com.milelix.tools;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class FParame {

	/** sid, user_id, game_account and mode of the logged-in player, filled by Funmilyframework.Init. */
	public static HashMap<String, String> _LoginData = new HashMap<String, String>();
	/** The message of the last failed request. */
	public static String ErrorString = "";

	/**
	 * Whole seconds since the epoch; for example, 1700000000123 ms gives "1700000000".
	 */
	public static String getThisUnixTime() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// %032x restores the leading zeros that BigInteger drops, so the result is always 32
			// lowercase hex digits.
			return String.format("%032x", new BigInteger(1, md.digest(str.getBytes("UTF-8"))));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String UREncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
