/*
 * Tests of the fire-and-forget reports, the customer-service page and Restart. Server and
 * character reports must be recorded by the local platform under the member's uid, and an unknown
 * server id shows a dialog. The service page opens as a view intent carrying the session query.
 * Restart schedules an alarm, finishes the activity and sends a message through UnityPlayer.
 */
package com.milelix.goetiax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@Test
	public void reportsReachThePlatform() throws Exception {
		UnityHost.start(null);
		UnityHost.call("StartRootActivity");
		UnityHost.call("Milelix_ActionServerId 3");
		UnityHost.call("Milelix_CharacterInfo c1 Hero");
		// The server keys reports by the uid from Member, which equals the game account.
		assertEquals("3", UnityHost.platform.entered.get(UnityX._MILELIX_GAME_ACCOUNT));
		assertEquals("c1 Hero", UnityHost.platform.characters.get(UnityX._MILELIX_GAME_ACCOUNT));
		UnityHost.call("Milelix_ActionServerId 999");
		assertEquals(List.of(" 999 "), UnityHost.dialogs);
	}

	@Test
	public void customerServiceOpensThePlatformPage() throws Exception {
		UnityHost.start(null);
		UnityHost.call("StartRootActivity");
		UnityX.OpenCSActivity();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith(UnityHost.platform.url() + "/cs.php?"));
		// uid is the last part of Member's query, so the address ends with it.
		assertTrue(intent.getDataString().endsWith("uid=" + UnityX._MILELIX_GAME_ACCOUNT));
	}

	@Test
	public void restartSetsTheAlarmAndTalksToUnity() throws Exception {
		Activity root = UnityHost.start(null).get();
		Restart restart = Restart.getInstance("Home");
		ShadowAlarmManager alarms = shadowOf(root.getSystemService(AlarmManager.class));
		// Taken before restart so each alarm time can be checked with a 500 ms tolerance.
		long now = System.currentTimeMillis();
		restart.restart();
		// restart() schedules about 2 s ahead and finishes the root activity.
		assertEquals(now + 2000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 500);
		assertTrue(root.isFinishing());
		// restart(0) schedules about 10 s ahead instead.
		restart.restart(0);
		assertEquals(now + 10000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 500);
		restart.UnitySendMessage("RestartDone", "1");
		assertEquals(List.of("UnitySendMessage Home RestartDone 1"), UnityPlayer.messages);
	}
}
