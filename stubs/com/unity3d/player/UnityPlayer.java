/*
 * Stand-in for the Unity engine's UnityPlayer, which hosts this plug-in: the engine isn't rebuilt.
 * It keeps the current activity and, in place of the game objects, prints each message sent to
 * them and keeps them in order for the example and the tests to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
		System.out.println(line);
		messages.add(line);
	}
}
