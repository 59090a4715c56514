/*
 * Acts as the Unity player activity. On creation it records itself and sets login_status to 1.
 * When it comes back to the foreground and no account has been sent yet, it reopens the MLogin
 * screen, unless one is still alive. The two start methods open MLogin on the UI thread of Unity's
 * current activity.
 */
package com.milelix.goetiax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class RootActivity extends UnityPlayerActivity {
	
	private static String TAG="RootActivity";
	public static Activity _activity;
	public static String _MILELIX_GAME_ACCOUNT;
	public static int login_status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RootActivity._activity = this;
		// Status 1 allows onRestart to relaunch the login screen.
		RootActivity.login_status = 1 ;
	}

	
	public static void StartRootActivity(){
		// The start runs on Unity's current activity, which can differ from this instance.
		final Activity act = UnityPlayer.currentActivity; 
		act.runOnUiThread(new Runnable() {  
            public void run() {  
            	Log.d(TAG, " --- Unity Call Android Go --- ");
            	Intent intent = new Intent(act, MLogin.class);
            	act.startActivity(intent);
            } 
		});
		
		
	}
	public void StartRootActivityX(){
		final Activity act = UnityPlayer.currentActivity; 
		act.runOnUiThread(new Runnable() {  
            public void run() {  
            	Log.d(TAG, " --- Unity Call Android Go --- ");
            	Intent intent = new Intent(act, MLogin.class);
            	act.startActivity(intent);
            } 
		});
		
		
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);

		Log.d(TAG,
				"--------------------------onConfigurationChanged : --------------------------");
	}

	@Override
	protected void onResume() {
		System.out.println(" RootActivity onResume  ");
		super.onResume();
	}
	@Override
	protected void onPause() {
		System.out.println(" RootActivity onPause  ");
		super.onPause();
	}

	/**
	 * Shows a dialog that can't be cancelled and closes only through its single button.
	 */
	public void MessageDialog(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	@Override
	protected void onRestart() {
		System.out.println(" RootActivity onRestart  ");
		// UnityX._MILELIX_GAME_ACCOUNT is set by UnityX.SendLoginMessage, so once any login path
		// succeeds, returning to the game no longer reopens login.
		if (UnityX._MILELIX_GAME_ACCOUNT == null) {
			// A null MLogin._activity means no login screen is alive, so returning to the game
			// before logging in opens exactly one new screen.
			if (RootActivity.login_status == 1 && MLogin._activity == null) {
					RootActivity.StartRootActivity();
			}
			
		}
		
		super.onRestart();
	}
	
	
}
