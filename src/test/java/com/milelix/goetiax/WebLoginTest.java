/*
 * Tests of the web login that StartLoginAny opens. The browser first loads LoadActivity.StartUrl.
 * A callback address logs in only when it carries a valid signature. Other addresses leave the
 * activity open and show the page title in its bar.
 */
package com.milelix.goetiax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.tools.FParame;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

	@Test
	public void callbackAddressLogsIn() throws Exception {
		UnityHost.start(null);
		UnityHost.call("StartLoginAny");
		assertEquals(LoadActivity.StartUrl, shadowOf(LoadActivity.thisBrowser).getLastLoadedUrl());
		// A callback without plat, time and sign sends nothing and keeps the page open.
		UnityHost.call("page http://login-callback.example/index.html?muid=777");
		assertEquals(List.of(), UnityPlayer.messages);
		assertFalse(LoadActivity._activity.isFinishing());
		// The expected sign is the MD5 of prefix, muid and plat, then time, then the app key: here
		// "ml7771", "1700000000" and the key.
		String sign = FParame.getMD5Str("ml7771" + "1700000000" + "goetiax-app-key");
		UnityHost.call("page http://login-callback.example/index.html?muid=777&plat=1&time=1700000000&sign="
				+ sign + "&sign_prefix=ml");
		assertEquals(List.of("UnitySendMessage TapStart LoginMessage 777"), UnityPlayer.messages);
		assertTrue(LoadActivity._activity.isFinishing());
	}

	@Test
	public void otherAddressStaysAndTheTitleShows() throws Exception {
		UnityHost.start(null);
		UnityHost.call("StartLoginAny");
		UnityHost.call("page http://game-portal.example/other.php");
		assertEquals(List.of(), UnityPlayer.messages);
		assertFalse(LoadActivity._activity.isFinishing());
		shadowOf(LoadActivity.thisBrowser).getWebChromeClient().onReceivedTitle(LoadActivity.thisBrowser, "Portal");
		// View id 100 holds the title bar; its second child shows the title after a leading space.
		TextView bar = (TextView) ((ViewGroup) LoadActivity._activity.findViewById(100)).getChildAt(1);
		assertEquals(" Portal", bar.getText().toString());
	}
}
