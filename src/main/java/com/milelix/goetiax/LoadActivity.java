/*
 * Shows a full-screen web login page with a title strip above it. The WebView loads StartUrl, and
 * each page title it receives is copied into the strip. Every navigation is inspected: a login
 * callback URL whose query holds muid is checked with MLogin.CheckLoginSign. On a match, the
 * account goes to Unity through UnityX.SendLoginMessage and the activity closes. The activity and
 * the browser live in static fields so the anonymous clients can reach them.
 */
package com.milelix.goetiax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;

public class LoadActivity extends Activity {

	private static String TAG = "LoadActivity";
	public static String StartUrl = "http://game-portal.example/all_user.php";
	private static RelativeLayout rootlayout = null;
	private TextView txv;

	public static Activity _activity;
	public static Context _Context;
	public static String PurchaseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);// 透明

		super.onCreate(savedInstanceState);

		LoadActivity._activity = this;
		// The value from FParame.getThisUnixTime becomes the browser's view id, and that id plus
		// one becomes the title strip's id, so the layout rule below can point at the strip.
		int browserId = Integer.valueOf(FParame.getThisUnixTime());
		this.rootlayout = new RelativeLayout(this);
		this.rootlayout.setBackgroundColor(Color.WHITE);
		this.rootlayout.setId(100);
		RelativeLayout.LayoutParams rp0 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		thisBrowser = new MilelixWebView(this);

		thisBrowser.setId(browserId);
		txv = new TextView(this);
		txv.setId(browserId + 1);
		txv.setText(" GAMEPORTAL ");
		txv.setTextColor(Color.BLACK);
		txv.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams pw = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Puts the browser below the title strip, which is pinned to the parent top;
		// RelativeLayout resolves this rule at layout time, so adding the strip afterwards still
		// works.
		pw.addRule(RelativeLayout.BELOW, browserId + 1);
		rootlayout.addView(thisBrowser, pw);

		RelativeLayout.LayoutParams txvpw = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txvpw.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootlayout.addView(txv, txvpw);
		this.addContentView(this.rootlayout, rp0);

		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				txv.setText(" " + title);
				super.onReceivedTitle(view, title);
			}

		});

		thisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 开始启动顺序
				try {
					String signQuery = null;
					Log.d("URL", url);
					// Only URLs that start with the callback prefix yield a query; any other URL
					// leaves signQuery null and loads as usual.
					if (url.indexOf("http://login-callback.example/index.html?") == 0) {
						signQuery = url.replace(
								"http://login-callback.example/index.html?", "");
					}
					System.out.println("------" + signQuery);

					if (signQuery != null && signQuery.indexOf("muid") >= 0) {
						Uri callback = Uri.parse(url);
						String muid = callback.getQueryParameter("muid");
						// A missing or non-numeric plat makes parseInt throw, and the catch below
						// absorbs it, so the callback then loads like any page.
						if (MLogin.CheckLoginSign(muid,
								Integer.parseInt(callback.getQueryParameter("plat")),
								callback.getQueryParameter("time"),
								callback.getQueryParameter("sign"),
								callback.getQueryParameter("sign_prefix"))) {
							UnityX.SendLoginMessage(muid);
							_activity.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning false lets the WebView go on loading every URL, the callback included.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing history once the start page finishes keeps the back list from reaching
				// anything loaded before it.
				if (url.equals(StartUrl)) {
					thisBrowser.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		thisBrowser.loadUrl(StartUrl);
	}

	static MilelixWebView thisBrowser = null;

}
