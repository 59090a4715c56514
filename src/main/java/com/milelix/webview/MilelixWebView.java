/*
 * WebView whose constructor enables JavaScript for every page it loads.
 */
package com.milelix.webview;

import android.content.Context;
import android.webkit.WebView;

public class MilelixWebView extends WebView {

	public MilelixWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
