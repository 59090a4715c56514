/*
 * Entry points the game calls: a device-keyed login, server and character reports, a
 * customer-service page and in-app purchases. Login and reports share HttpConnect's one static
 * listener and sUrl, so each call registers its listener, sets the address, then starts Gethttp,
 * which captures both at once and answers on the main thread. A successful login stores the
 * session in FParame._LoginData, which the later addresses read. Purchases pass product and order
 * to IapClass through static fields before IapStart.
 */
package com.milelix.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.iap.IapCallBack;
import com.milelix.iap.IapClass;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.TreeMap;

public class Funmilyframework {

	private static String TAG = "Funmilyframework";
	/**
	 * Put into invoice and character addresses; 0 until SetServerId is called.
	 */
	public static int ServerId = 0;
	/**
	 * onRecharge calls it directly, so a listener must be registered before any recharge status
	 * arrives.
	 */
	static MilelixRechargeListener RechargeListener;

	/** Logs the player in on the platform as a guest keyed by the device. */
	public static void Init(Activity activity, final MilelixLoginListener listener) {
		// SqlLiteComm opens its database with this context, so it must be set before any receipt
		// is stored or read.
		SqlLiteComm._Context = activity;
		HttpConnect.register_Listener(new HttpListener() {
			public void onRequest(String results, int status) {
				// Transport failure: Gethttp reported status 1 and left the exception text in
				// FParame.ErrorString.
				if (status > 0) {
					listener.onError(FParame.ErrorString);
					return;
				}
				try {
					JSONObject json = new JSONObject(results);
					// A refusal from the platform carries its own message.
					if (json.getInt("status") != 1) {
						listener.onError(json.getString("message"));
						return;
					}
					// A missing key throws JSONException and ends in onError, possibly after the
					// earlier keys were already stored.
					for (String key : new String[] { "sid", "user_id", "game_account", "mode" }) {
						FParame._LoginData.put(key, json.getString(key));
					}
					// TreeMap orders servers by numeric id, so keys "2" and "1" come out as
					// {1=..., 2=...}.
					TreeMap<Integer, String> map = new TreeMap<Integer, String>();
					JSONObject servers = json.getJSONObject("servers");
					for (Iterator<String> ids = servers.keys(); ids.hasNext();) {
						String id = ids.next();
						map.put(Integer.valueOf(id), servers.getString(id));
					}
					// The order is fixed: server list, loading complete, then the member login
					// with its signature fields.
					listener.SendServerList(map, json.getBoolean("check"), json.getInt("version"));
					listener.onLoadingComplete();
					listener.onUserLogin(json.getString("muid"), json.getInt("plat"),
							json.getString("time"), json.getString("sign"),
							json.getString("sign_prefix"));
				} catch (JSONException e) {
					listener.onError(e.toString());
				}
			}
		});
		// The device's ANDROID_ID is the login key; sUrl is set after the listener and before
		// Gethttp, which reads both.
		HttpConnect.sUrl = CreateURL.CreateLoginURL(Settings.Secure.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		HttpConnect.Gethttp(TAG);
	}

	public static void SetServerId(int id) {
		ServerId = id;
	}

	public static void register_recharge_listener(MilelixRechargeListener listener) {
		RechargeListener = listener;
	}

	public static void onRecharge(int status) {
		RechargeListener.onRecharge(status);
	}

	/** Buys the product adid for the game's order puid through Google Play. */
	public static void Recharge(String adid, String puid, Activity activity) {
		// Product and order travel to IapClass in static fields, so they hold only the latest
		// Recharge's values.
		SqlLiteComm._Context = activity;
		IapClass.product_mark = adid;
		IapClass.cooperorderCode = puid;
		IapClass iap = new IapClass();
		iap.registerCallBack(new IapCallBack() {
			public void IapFinish(String str) {
				Log.d(TAG, "IapFinish : " + str);
			}
		});
		// RechargeTest passes 2 instead to restore purchases already held.
		iap.IapStart(activity, 1);
	}

	public static void SetActionServerId(Activity activity, String id) {
		Report(CreateURL.CreateActionServerIdURL(id));
	}

	public static void CreateCharacter(Activity activity, String cid, String cname) {
		Report(CreateURL.CreateCharacterURL(cid, cname));
	}

	public static void OpenCSActivity(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CreateURL.CreateCSURL())));
	}

	/**
	 * Fire-and-forget GET whose answer is only logged; replacing the shared listener leaves a
	 * request already started untouched, because Gethttp captured the earlier one.
	 */
	static void Report(String url) {
		HttpConnect.register_Listener(new HttpListener() {
			public void onRequest(String results, int status) {
				Log.d(TAG, "report : " + status + " " + results);
			}
		});
		HttpConnect.sUrl = url;
		HttpConnect.Gethttp(TAG);
	}
}
