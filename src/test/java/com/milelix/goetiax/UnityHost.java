package com.milelix.goetiax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.milelix.httpconn.CreateURL;
import com.milelix.platform.PlatformServer;
import com.milelix.tools.FParame;
import com.milelix.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: does Unity's part. Starts the platform stand-in on 127.0.0.1, launches the launcher
 * activity, then calls the UnityX methods that -Dcalls names ("isLogin;StartRootActivity;isLogin"),
 * or has LoadActivity's WebView navigate ("page URL"). After each step it runs the background work,
 * builds the activities started, and prints and taps OK on each dialog, as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	public static PlatformServer platform;
	public static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	public static final List<String> dialogs = new ArrayList<String>();
	static final Set<Dialog> answered = new HashSet<Dialog>();

	@Test
	public void run() throws Exception {
		start(null);
		for (String step : System.getProperty("calls", "").split(";")) {
			if (!step.trim().isEmpty()) {
				call(step);
			}
		}
	}

	/** A new game on a device: the platform stand-in signing with appKey (null: the app's key), then the launcher activity. */
	public static ActivityController<? extends Activity> start(String appKey) throws Exception {
		UnityX.status = 0;
		UnityX._MILELIX_GAME_ACCOUNT = null;
		MLogin._activity = null;
		RootActivity.login_status = 0;
		FParame._LoginData.clear();
		UnityPlayer.messages.clear();
		IabHelper.paid = false;
		IabHelper.held.clear();
		activities.clear();
		dialogs.clear();
		answered.clear();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a77c2d94b38");
		PackageManager pm = app.getPackageManager();
		if (appKey == null) {
			appKey = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("milelix_app_key");
		}
		if (platform != null) {
			platform.stop();
		}
		platform = new PlatformServer(appKey, Collections.singletonMap("gem_100", "100"));
		CreateURL.BaseUrl = platform.url();
		return Build(pm.getLaunchIntentForPackage(app.getPackageName()));
	}

	/** One step: a UnityX method with its string arguments, or "page URL". */
	public static void call(String step) throws Exception {
		String[] words = step.trim().split(" +");
		if (words[0].equals("page")) {
			shadowOf(LoadActivity.thisBrowser).getWebViewClient()
					.shouldOverrideUrlLoading(LoadActivity.thisBrowser, words[1]);
		} else {
			Class<?>[] types = new Class<?>[words.length - 1];
			Arrays.fill(types, String.class);
			Object result = UnityX.class.getMethod(words[0], types).invoke(null,
					(Object[]) Arrays.copyOfRange(words, 1, words.length));
			if (result != null) {
				System.out.println(result);
			}
		}
		settle();
	}

	/** Runs the main looper and Android's part until nothing has happened for 300 ms. */
	public static void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 300;) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || Working();
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
				if (intent.getComponent() == null) {
					System.out.println("Intent " + intent.getAction() + " " + intent.getData());
				} else {
					Build(intent);
				}
			}
			for (ActivityController<? extends Activity> c : activities) {
				if (c.get().isFinishing() && !c.get().isDestroyed()) {
					c.destroy();
					busy = true;
				}
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && answered.add(dialog)) {
					String message = shadowOf((AlertDialog) dialog).getMessage().toString();
					System.out.println("Dialog " + message);
					dialogs.add(message);
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					busy = true;
				}
			}
			if (busy) {
				quiet = System.currentTimeMillis();
			} else {
				Thread.sleep(20);
			}
		}
	}

	static ActivityController<? extends Activity> Build(Intent intent) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activities.add(c);
		return c;
	}

	/** Whether a worker thread of the plug-in is still at work. */
	static boolean Working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Thread-") && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}
}
