/*
 * WebChromeClient subclass that adds no behaviour of its own.
 */
package com.milelix.webview;

import android.webkit.WebChromeClient;

public class MilelixWebChromeClient extends WebChromeClient {
}
