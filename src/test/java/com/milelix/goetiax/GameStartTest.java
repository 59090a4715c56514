/*
 * Robolectric tests of the launch. The launcher activity must be RootActivity, become
 * UnityPlayer.currentActivity and end with login_status 1. Messages and dialogs raised through
 * UnityX or RootActivity must reach UnityPlayer.messages and UnityHost.dialogs in call order.
 */
package com.milelix.goetiax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launcherStartsRootActivity() throws Exception {
		Activity root = UnityHost.start(null).get();
		assertTrue(root instanceof RootActivity);
		assertSame(root, UnityPlayer.currentActivity);
		assertEquals(1, RootActivity.login_status);
	}

	@Test
	public void messagesAndDialogsReachThePlayer() throws Exception {
		RootActivity root = (RootActivity) UnityHost.start(null).get();
		UnityX.SendMessage();
		UnityX.MessageDialog("a");
		root.MessageDialog("b");
		UnityHost.settle();
		// settle must run first so the posted message and both dialogs have been delivered and
		// answered.
		assertEquals(List.of("UnitySendMessage TapStart MilelixMessage 1"), UnityPlayer.messages);
		assertEquals(List.of("a", "b"), UnityHost.dialogs);
	}
}
