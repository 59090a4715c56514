/*
 * Tests of the recharge path from UnityX.Milelix_Recharge to the platform. An unpaid or unknown
 * purchase reports 0 to UnityPlayer and shows a dialog. A paid one reports 1, posts its receipt
 * and leaves no stored row. Held purchases are restored through IapClass with mode 2. A receipt
 * whose send fails stays stored until StartIAP sends it again.
 */
package com.milelix.goetiax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milelix.httpconn.CreateURL;
import com.milelix.iap.IapClass;
import com.milelix.main.MilelixService;
import com.milelix.platform.PlatformServer;
import com.milelix.tools.SqlLiteComm;
import com.milelix.util.IabHelper;
import com.milelix.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Before
	public void login() throws Exception {
		UnityHost.start(null);
		UnityHost.call("StartRootActivity");
		// Drops the login message so each test sees only the recharge's messages.
		UnityPlayer.messages.clear();
	}

	@Test
	public void unpaidRechargeIsCancelled() throws Exception {
		UnityHost.call("Milelix_Recharge gem_100 order7");
		assertEquals(List.of("UnitySendMessage Home MilelixRechargeCallBak 0"), UnityPlayer.messages);
		assertEquals(List.of("儲值取消 "), UnityHost.dialogs);
	}

	@Test
	public void paidRechargeSendsTheReceipt() throws Exception {
		// UnityHost.start resets this to false, so only this test's purchase is paid.
		IabHelper.paid = true;
		UnityHost.call("Milelix_Recharge gem_100 order7");
		assertEquals(List.of("UnitySendMessage Home MilelixRechargeCallBak 1"), UnityPlayer.messages);
		assertEquals(List.of("儲值完成 "), UnityHost.dialogs);
		JSONObject receipt = UnityHost.platform.receipts.get(0);
		assertEquals("gem_100", receipt.getString("productmark"));
		// uid equals the game account because the server gives user_id and game_account the same
		// member id.
		assertEquals(UnityX._MILELIX_GAME_ACCOUNT, receipt.getString("uid"));
		assertTrue(SqlLiteComm.Iapselectdata().isEmpty());
		// The price "100" comes from the server's price table by way of the invoice answer.
		assertEquals("AppPURCHASED gem_100 100", ShadowLog.getLogsForTag("MilelixAdvertising").get(0).msg);
	}

	@Test
	public void unknownProductIsRefused() throws Exception {
		// gem_999 is absent from the price table, so the invoice is refused and the server's
		// message is shown.
		UnityHost.call("Milelix_Recharge gem_999 order8");
		assertEquals(List.of("UnitySendMessage Home MilelixRechargeCallBak 0"), UnityPlayer.messages);
		assertEquals(List.of("查無此商品 gem_999"), UnityHost.dialogs);
	}

	@Test
	public void restoreConsumesEachHeldPurchase() throws Exception {
		// Two purchases already held, with order numbers ML1 and ML2, to be consumed and sent.
		IabHelper.held.add(new Purchase("gem_100", "ML1"));
		IabHelper.held.add(new Purchase("gem_100", "ML2"));
		List<String> finished = new ArrayList<String>();
		IapClass iap = new IapClass();
		iap.registerCallBack(finished::add);
		iap.IapStart(UnityPlayer.currentActivity, 2);
		UnityHost.settle();
		assertTrue(IabHelper.held.isEmpty());
		assertEquals(2, UnityHost.platform.receipts.size());
		// A single finish message for the whole restore, not one per purchase.
		assertEquals(List.of("產品已恢服 "), finished);
	}

	@Test
	public void failedSendIsSentAgain() throws Exception {
		IabHelper.paid = true;
		UnityX.Milelix_Recharge("gem_100", "order7");
		// Runs the queued main-thread work, then waits until the worker posts its next task, so
		// the server is stopped mid-flow and the receipt post that follows fails.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		UnityHost.platform.stop();
		UnityHost.settle();
		// This dialog text marks a receipt kept for later delivery.
		assertEquals(List.of("儲值完成，點數稍后將會發送至游戲中"), UnityHost.dialogs);
		assertEquals(1, SqlLiteComm.Iapselectdata().size());
		// Only iap.php is used from here on, so key and price table stay empty; BaseUrl is
		// repointed because the new server has a new port.
		UnityHost.platform = new PlatformServer("", Map.of());
		CreateURL.BaseUrl = UnityHost.platform.url();
		MilelixService.StartIAP();
		UnityHost.settle();
		// StartIAP always sends status 1 in the receipt.
		assertEquals(1, UnityHost.platform.receipts.get(0).getInt("status"));
		assertTrue(SqlLiteComm.Iapselectdata().isEmpty());
	}
}
