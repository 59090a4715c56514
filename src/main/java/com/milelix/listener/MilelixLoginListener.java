/*
 * Funmilyframework.Init calls SendServerList, onLoadingComplete, then onUserLogin on success, or
 * onError alone on failure.
 */
package com.milelix.listener;

import java.util.TreeMap;

public interface MilelixLoginListener {

	void onUserLogin(String muid, int plat, String now_time, String MilelixCode, String sign_prefix);

	void onLoadingComplete();

	void SendServerList(TreeMap<Integer, String> map, Boolean check, int serverVersion);

	void onError(String msg);
}
