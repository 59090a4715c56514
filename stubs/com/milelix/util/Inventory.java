/* Stand-in for Google Play billing's Inventory: the purchases that a query found. */
package com.milelix.util;

import java.util.List;

public class Inventory {

	List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
