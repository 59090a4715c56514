/*
 * Tests of the login that StartRootActivity starts against the local platform server. A good
 * signature sends the member id to UnityPlayer and closes MLogin. A wrong app key or a stopped
 * server sends nothing and leaves a log line. Restarting the root activity reopens login only
 * while no login has succeeded.
 */
package com.milelix.goetiax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static boolean Logged(String msg) {
		// Matches by prefix, so a logged message only has to start with msg.
		return ShadowLog.getLogsForTag("LoginActivity").stream().anyMatch(l -> l.msg.startsWith(msg));
	}

	@Test
	public void loginSendsTheMemberToUnity() throws Exception {
		UnityHost.start(null);
		assertEquals("0", UnityX.isLogin());
		UnityHost.call("StartRootActivity");
		// The server assigns the id, so it is read from its members table, which holds one entry
		// after one login.
		String muid = UnityHost.platform.members.values().iterator().next();
		assertEquals(List.of("UnitySendMessage TapStart LoginMessage " + muid), UnityPlayer.messages);
		assertEquals("1", UnityX.isLogin());
		assertTrue(UnityHost.activities.get(1).get() instanceof MLogin);
		assertTrue(UnityHost.activities.get(1).get().isFinishing());
	}

	@Test
	public void wrongSignatureSendsNothing() throws Exception {
		// The server signs with this key instead of the app's, so the app's check fails and logs
		// the error.
		UnityHost.start("another-key");
		UnityHost.call("StartRootActivity");
		assertEquals(List.of(), UnityPlayer.messages);
		assertEquals("0", UnityX.isLogin());
		assertTrue(Logged("GAME KEY ERRROR"));
	}

	@Test
	public void failedRequestClosesTheLogin() throws Exception {
		UnityHost.start(null);
		// With the server stopped, Gethttp fails and the login's onError runs.
		UnityHost.platform.stop();
		UnityHost.call("StartRootActivity");
		assertEquals(List.of(), UnityPlayer.messages);
		assertTrue(Logged("onError"));
		assertTrue(UnityHost.activities.get(1).get().isFinishing());
	}

	@Test
	public void onRestartReopensTheLoginOnlyBeforeLogin() throws Exception {
		ActivityController<?> root = UnityHost.start(null);
		// Before login, the restart opens the login activity, which logs in: two activities and
		// one message.
		root.pause().stop().restart().resume();
		UnityHost.settle();
		assertEquals(2, UnityHost.activities.size());
		assertEquals(1, UnityPlayer.messages.size());
		// After login, a second restart opens no further activity, so the count stays at 2.
		root.pause().stop().restart().resume();
		UnityHost.settle();
		assertEquals(2, UnityHost.activities.size());
	}
}
