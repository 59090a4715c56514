package com.milelix.httpconn;

import com.milelix.iap.IapClass;
import com.milelix.tools.FParame;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandle {

	/** Reads the platform's invoice answer; a refused one leaves its message in FParame.ErrorString. */
	public static boolean RequestInvoiceNumHandleDo(String results) {
		try {
			JSONObject json = new JSONObject(results);
			if (json.getInt("status") == 1) {
				IapClass.FunmilyorderNo = json.getString("order_no");
				IapClass._Price = json.getString("price");
				return true;
			}
			FParame.ErrorString = json.getString("message");
		} catch (JSONException e) {
			FParame.ErrorString = e.toString();
		}
		return false;
	}
}
