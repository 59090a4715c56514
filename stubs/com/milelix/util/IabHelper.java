/*
 * Stand-in for Google Play's in-app billing (the IabHelper wrapper): the store isn't rebuilt and
 * no screen opens. It answers unpaid: setup succeeds, the inventory holds nothing, a purchase flow
 * ends in a failure result, consume succeeds. Results arrive on the main thread; an async call
 * while another runs throws IabAsyncInProgressException. Only code among the tests sets it to paid
 * (held purchases, or paid for a purchase flow that succeeds).
 */
package com.milelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	/** The purchases that the store holds, not yet consumed. */
	public static final List<Purchase> held = new ArrayList<Purchase>();
	/** Whether a purchase flow is paid. */
	public static boolean paid = false;

	Handler handler = new Handler(Looper.getMainLooper());
	boolean async = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}

	public IabHelper(Context ctx) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		final Inventory inv = new Inventory(new ArrayList<Purchase>(held));
		Finish(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		final Purchase purchase = paid ? new Purchase(sku, extraData) : null;
		Finish(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(purchase != null ? new IabResult(0, "Success")
						: new IabResult(-1005, "User canceled."), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		held.remove(purchase);
		Finish(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku "
						+ purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
	}

	void Finish(final Runnable result) throws IabAsyncInProgressException {
		if (async) {
			throw new IabAsyncInProgressException();
		}
		async = true;
		handler.post(new Runnable() {
			public void run() {
				async = false;
				result.run();
			}
		});
	}
}
