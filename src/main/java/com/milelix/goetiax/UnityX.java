/*
 * Holds the static entry points that Unity calls on Android. It starts the SDK login screen
 * (MLogin) or the web login (LoadActivity), forwards server, character, recharge and support calls
 * to Funmilyframework, and reports results back through UnityPlayer.UnitySendMessage. Logins are
 * sent to the "TapStart" object and recharge results to "Home". The shared status value goes from
 * 0 to 1 at init and to 2 after a verified login, and isLogin reads it.
 */
package com.milelix.goetiax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.milelix.listener.MilelixRechargeListener;
import com.milelix.main.Funmilyframework;
import com.unity3d.player.UnityPlayer;

public class UnityX {

	public static String _MILELIX_GAME_ACCOUNT;
	private static String TAG = "UnityX";
	public static int status=0;
	public static int _Restart=1;

	public UnityX(Context context) {
		// Each construction resets the shared static _Restart to 1.
		this._Restart = 1;
	}

	public static void SendLoginMessage(String muid) {
		// Stored before sending, so RootActivity.onRestart sees the account and stops reopening
		// login.
		_MILELIX_GAME_ACCOUNT = muid;
		Log.d(TAG, "SendMessage : " + _MILELIX_GAME_ACCOUNT);
		UnityPlayer.UnitySendMessage("TapStart", "LoginMessage",
				_MILELIX_GAME_ACCOUNT);
	}

	public static String isLogin(){
		// Status 0 or 1 gives "0"; only 2 or higher, after a verified login, gives "1".
		if(UnityX.status < 2){
			return "0";
		}else{
			return "1";
		}
		
	}

	public static void SendMessage() {
		UnityPlayer.UnitySendMessage("TapStart", "MilelixMessage", "1");
	}

	static MilelixRechargeListener RunupRechListener = new MilelixRechargeListener() {
		@Override
		public void onRecharge(int status) {
			// The SDK's int status goes to Unity as a decimal string, for example 1 becomes "1".
			UnityPlayer.UnitySendMessage("Home", "MilelixRechargeCallBak",
					Integer.toString(status));
		}
	};

	public static void Milelix_ActionServerId(final String stringid) {
		Funmilyframework.SetActionServerId(UnityPlayer.currentActivity,
				stringid);
		// The id "999" is still passed to the SDK first, and a dialog is shown afterwards.
		if (stringid.equals("999")) {
			MessageDialog(" 999 ");
		}

	}

	public static void Milelix_CharacterInfo(final String cid,
			final String cname) {
		Funmilyframework.CreateCharacter(UnityPlayer.currentActivity, cid,
				cname);
	}

	public static void Milelix_Recharge(final String adid, final String puid) {
		// The listener is registered again before each recharge, so results always reach
		// RunupRechListener.
		Funmilyframework.register_recharge_listener(RunupRechListener);
		Funmilyframework.Recharge(adid, puid, UnityPlayer.currentActivity);
	}

	public static void OpenCSActivity() {
		Funmilyframework.OpenCSActivity(UnityPlayer.currentActivity);
	}

	public static void MessageDialog(String mess) {
		// Uses Unity's current activity as the dialog's context; the dialog can't be cancelled and
		// closes only through its button.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UnityPlayer.currentActivity);
		builder.setMessage(mess);
		builder.setCancelable(false);
		builder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	//測試用
	public static void StartTest(){
		Log.d(TAG, " --- Unity Call Android Go StartTest--- ");
	}
	
	//開始登入
	public static void StartRootActivity() {
		
		Log.d(TAG, " --- Unity Call Android Go StartTestStatic--- ");
		// Reads Unity's current activity and starts MLogin from its UI thread.
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, " --- Unity Call Android Go --- ");
				Intent intent = new Intent(act, MLogin.class);
				act.startActivity(intent);
			}
		});
		
	}
	//開始動作
	public static void StartLoginAny() {
		Log.d(TAG, " --- Unity Call Android Go StartLoginAny--- ");
		final Activity act = UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, " --- Unity Call Android Go --- ");
				// Opens the web login page instead of the SDK login screen.
				Intent intent = new Intent(act, LoadActivity.class);
				act.startActivity(intent);
			}
		});
		
	}
}
