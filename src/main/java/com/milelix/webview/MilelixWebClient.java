/*
 * WebViewClient subclass with no overrides of its own.
 */
package com.milelix.webview;

import android.webkit.WebViewClient;

public class MilelixWebClient extends WebViewClient {
}
