/*
 * Delivers stored purchase receipts to the platform. StartIAP walks every row kept by SqlLiteComm
 * on a worker thread and posts each one through sendIAP. sendIAP blocks on HttpConnect.Request and
 * deletes a row only when the platform answers status 1, using the tmpid from that answer.
 */
package com.milelix.main;

import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class MilelixService {

	private static String TAG = "MilelixService";

	/** Posts a receipt to the platform; an accepted one's kept row is removed. */
	public static boolean sendIAP(String parame) {
		try {
			JSONObject json = new JSONObject(HttpConnect.Request(CreateURL.CreateIAPURL(), parame));
			if (json.getInt("status") != 1) {
				return false;
			}
			// The row removed is the one named by the answer's tmpid.
			SqlLiteComm.Iapdeletedata(json.getString("tmpid"));
			return true;
		} catch (IOException | JSONException e) {
			Log.d(TAG, "sendIAP : " + e);
			return false;
		}
	}

	/** Sends each kept receipt again on a worker thread. */
	public static void StartIAP() {
		new Thread() {
			public void run() {
				// Rows come as signature, receipt, product_mark, tmpid, so row[1] is the receipt
				// and row[0] the signature; a failed send leaves its row for the next StartIAP.
				for (String[] row : SqlLiteComm.Iapselectdata()) {
					sendIAP("{receipt:" + FParame.UREncode(row[1]) +
							",sign:" + FParame.UREncode(row[0]) +
							",sid:" + FParame._LoginData.get("sid") +
							",uid:" + FParame._LoginData.get("user_id") +
							",productmark:" + row[2] +
							",gameaccount:" + FParame._LoginData.get("game_account") +
							",mode:" + FParame._LoginData.get("mode") +
							",tmpid:" + row[3] +
							",status:" + 1 + "}");
				}
			}
		}.start();
	}
}
