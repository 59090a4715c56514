/*
 * Callback for HttpConnect.Gethttp: the body text and status 0 on success or 1 on failure.
 */
package com.milelix.httpconn;

public interface HttpListener {

	void onRequest(String results, int status);
}
