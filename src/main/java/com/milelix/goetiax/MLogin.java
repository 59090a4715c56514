/*
 * Runs the SDK login flow behind a transparent screen. On creation it stores itself in _activity
 * and calls Funmilyframework.Init with RunupLoginListener. A login callback is verified by
 * CheckLoginSign, which LoadActivity also uses; on success the account is recorded, UnityX.status
 * goes to 2, Unity is told, and the screen finishes. Errors and failed init also finish it.
 * onDestroy clears _activity, which RootActivity reads to tell whether a login screen is still
 * open.
 */
package com.milelix.goetiax;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.milelix.listener.MilelixLoginListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MLogin extends Activity {
	private static String TAG = "LoginActivity";
	public static String _MILELIX_GAME_ACCOUNT;
	public static Activity _activity;
	private static RelativeLayout rootlayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		MLogin.rootlayout = new RelativeLayout(this);

		MLogin.rootlayout.setBackgroundResource(android.R.color.white);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// A zero alpha makes the white background fully transparent, so the game stays visible
		// behind the SDK's UI.
		MLogin.rootlayout.getBackground().setAlpha(0);
		this.addContentView(MLogin.rootlayout, rp);
		// Kept static so the listener callbacks and Afinish can close this instance; it must be
		// set before init, since those callbacks dereference it.
		this._activity = this;
		this.MilelixUnityInit();
	}

	/**
	 * Shared by every MLogin instance; its callbacks act on whichever instance last set _activity.
	 */
	static MilelixLoginListener RunupLoginListener = new MilelixLoginListener() {
		@Override
		public void onUserLogin(String muid, int plat, String now_time,
				String MilelixCode, String sign_prefix) {
			if (CheckLoginSign(muid, plat, now_time, MilelixCode, sign_prefix)) {

				// Status 2 makes UnityX.isLogin answer "1".
				UnityX.status = 2;
				_MILELIX_GAME_ACCOUNT = muid;
				Log.d(TAG, "_MILELIX_GAME_ACCOUNT : " + _MILELIX_GAME_ACCOUNT);
				Log.d(TAG, _MILELIX_GAME_ACCOUNT);
				UnityX.SendLoginMessage(_MILELIX_GAME_ACCOUNT);
				_activity.finish();
			} else {
				Log.d(TAG, "GAME KEY ERRROR");
			}
		}

		@Override
		public void onLoadingComplete() {
			Log.d(TAG, "onLoadingComplete");
		}

		@Override
		public void SendServerList(TreeMap<Integer, String> map, Boolean check,
				int serverVersion) {
			// Only a checked list with serverVersion below 1 sets the server id; for example 0 is
			// passed on, while 1 or higher is ignored.
			if (check == true) {
				if (serverVersion < 1) {
					Funmilyframework.SetServerId(serverVersion);
				}
			}
		}

		@Override
		public void onError(String msg) {
			Log.d(TAG, "onError : " + msg);

			_activity.finish();
		}

	};

	public static void MilelixUnityInit() {
		try {
			// Status 1 marks init as started; isLogin still answers "0" until a verified login
			// raises it to 2.
			UnityX.status = 1;
			// Init gets Unity's current activity, not this login screen.
			Funmilyframework.Init(UnityPlayer.currentActivity,
					RunupLoginListener);
		} catch (Exception e) {
			e.printStackTrace();
			_activity.finish();
		}

	}

	/**
	 * Finishes the stored activity 3000 ms later on a new Timer thread; _activity must still be
	 * non-null when the task runs.
	 */
	public static void Afinish() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 要执行的任务
				_activity.finish();
			}
		};
		Timer timer = new Timer();

		timer.schedule(task, 3000);
	}

	public Activity s_activity;
	/**
	 * The restartCount guard lets Restart run its relaunch at most once per MLogin instance; later
	 * calls only log.
	 */
	int restartCount = 0;
	private Class<?> _unityPlayerClass;
	public Field _unityPlayerActivityField;

	public void Restart() {
		Log.d("TAG", "-------------Re Start- START-------------------");
		if (restartCount > 0) {
			Log.d("TAG", "-------restartCount >0------Re Start--------------------");
			return;
		} else {
			restartCount = 1;
		}
		try {
			// The Unity activity is read by reflection only to log its name; a failure is logged
			// and the relaunch goes on.
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass
					.getField("currentActivity");
			s_activity = (Activity) _unityPlayerActivityField
					.get(_unityPlayerClass);
			System.out.println("-----------------------  unity activity name "+s_activity.getLocalClassName());
		} catch (Exception e) {
			Log.d("Unity-Error-On-Restart-", e.toString());
		}
		Log.d("TAG", "-------------Re Start--------------------");
		final Intent intent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// NEW_TASK plus CLEAR_TOP brings the app's launch activity forward and drops any
		// activities above it.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			System.out.println("addFlags-Error-On-Restart-");
		}
		// A Handler bound to the calling thread's Looper posts the launch 2 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
			}
		}, 2);
	}

	/**
	 * Builds the string sign_prefix + muid + serverId + now_time + the app's "milelix_app_key"
	 * manifest meta-data, hashes it with FParame.getMD5Str, and compares the result to MilelixCode
	 * with equals. For example, prefix "a", muid "u1", serverId 3 and time "100" give "au13100"
	 * followed by the key. The comparison is case-sensitive, so a hash that differs only in letter
	 * case fails.
	 */
	protected static boolean CheckLoginSign(String muid, int serverId,
			String now_time, String MilelixCode, String sign_prefix) {

		ApplicationInfo appInfo = null;
		try {
			appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(
					UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String _hashKey = appInfo.metaData.getString("milelix_app_key");
		String sign = FParame.getMD5Str(sign_prefix + muid + serverId + now_time
				+ _hashKey);
		if (sign.equals(MilelixCode)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default back handling from closing the
		// login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);

		Log.d(TAG,
				"--------------------------onConfigurationChanged : --------------------------");
	}

	@Override
	protected void onResume() {
		System.out.println(" Mlogin onResume  ");
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.out.println(" Mlogin onPause  ");
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Clearing this tells RootActivity.onRestart that no login screen is open.
		_activity = null;
		System.out.println("xxxxx Mlogin onDestroy  ");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		System.out.println(" Mlogin onStop  ");
		super.onStop();
	}

	@Override
	protected void onStart() {
		System.out.println(" Mlogin onStart  ");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		System.out.println(" Mlogin onRestart  ");

		super.onRestart();
	}
};
