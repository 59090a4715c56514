/*
 * Receives one text message when a registered IapClass flow ends.
 */
package com.milelix.iap;

public interface IapCallBack {

	void IapFinish(String str);
}
