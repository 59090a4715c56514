/* Stand-in for Google Play billing's Purchase: a product bought, with its JSON and signature. */
package com.milelix.util;

import java.util.UUID;

public class Purchase {

	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOriginalJson = "{\"orderId\":\"" + UUID.randomUUID() + "\",\"productId\":\"" + sku
				+ "\",\"developerPayload\":\"" + developerPayload + "\"}";
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return Integer.toHexString(mOriginalJson.hashCode());
	}

	public String toString() {
		return "PurchaseInfo(type:inapp):" + mOriginalJson;
	}
}
