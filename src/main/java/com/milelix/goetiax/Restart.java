/*
 * Wraps Unity's UnityPlayer through reflection, behind a single shared instance. It looks up the
 * currentActivity field and the static UnitySendMessage method and caches the activity.
 * UnitySendMessage forwards a call to the stored game object name. Both restart methods schedule
 * the package's launch intent with AlarmManager, then finish the activity and kill the process, so
 * the system alarm relaunches the app.
 */
package com.milelix.goetiax;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Restart {
	private static final String TAG = "restart";

	/** The object name on which to call UnitySendMessage for callbacks **/
	private String gameObject;
	public Activity _activity;
	private Method _unitySendMessageMethod;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;

	/**
	 * Created once by getInstance; getInstanceInActivity returns null until that happens.
	 */
	private static Restart _instance;

	public static Restart getInstanceInActivity() {
		return _instance;
	}

	/**
	 * Only the first call's gameObject is kept; later arguments are ignored once the instance
	 * exists.
	 */
	public static Restart getInstance(String gameObject) {
		if (_instance == null) {
			_instance = new Restart(gameObject);
		}
		return _instance;
	}

	private Restart(String gameObject) {
		this.gameObject = gameObject;

		// Lookup failures are only logged, leaving the matching reflective fields null.
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass
					.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod(
					"UnitySendMessage", String.class, String.class, String.class);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): "
					+ e.getMessage());
		}

		this.getActivity();
	}

	public Activity getActivity() {
		// The activity is read only while the cache is null, so the first non-null activity found
		// stays in use afterwards.
		if (_activity == null) {
			try {
				_activity = (Activity) _unityPlayerActivityField
						.get(_unityPlayerClass);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}

		return _activity;
	}

	public void UnitySendMessage(String methodName, String message) {
		if (_unitySendMessageMethod != null) {
			try {
				// The static method is invoked with a null receiver; invocation errors are logged
				// and not rethrown.
				_unitySendMessageMethod.invoke(null, this.gameObject,
						methodName, message);
			} catch (IllegalArgumentException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG,
						"could not find UnitySendMessage method: "
								+ e.getMessage());
			}
		} else {
			// If the method was never found, the message is only logged.
			Log.i(TAG, "UnitySendMessage: " + this.gameObject + ", " + methodName + ", " + message);
		}
	}

	public void restart() {
		Intent startActivity = getActivity().getPackageManager()
				.getLaunchIntentForPackage(getActivity().getPackageName());

		int mPendingIntentId = 0;
		// Request code 0 with the launch intent, so repeated calls produce an equal PendingIntent.
		PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(),
				mPendingIntentId, startActivity,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		// The RTC alarm fires 2000 ms after the current wall-clock time. It outlives the process
		// killed below, which is what relaunches the app.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000,
				mPendingIntent);
		getActivity().finish();
		Process.killProcess(Process.myPid());
	}

	// millisecond：多少毫秒后重新启动
	public void restart(int millisecond) {
		// Non-positive delays fall back to 10000 ms; for example, restart(0) relaunches after 10
		// seconds, while restart(500) relaunches after half a second.
		if (millisecond <= 0) {
			millisecond = 10000;
		}
		Intent startActivity = getActivity().getPackageManager()
				.getLaunchIntentForPackage(getActivity().getPackageName());

		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(),
				mPendingIntentId, startActivity,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + millisecond,
				mPendingIntent);
		getActivity().finish();
		Process.killProcess(Process.myPid());
	}
}
