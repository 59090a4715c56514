/*
 * Receives the status that Funmilyframework.onRecharge forwards to the registered listener.
 */
package com.milelix.listener;

public interface MilelixRechargeListener {

	void onRecharge(int status);
}
