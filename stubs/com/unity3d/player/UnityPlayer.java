/*
 * Stand-in for the Unity player, which comes with the Unity engine and is not rebuilt here:
 * UnitySendMessage writes each message it receives to the Android log (tag "Unity").
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static final String LOG_TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String args)
	{
		Log.i(LOG_TAG, "UnitySendMessage " + gameObject + "." + method + "(" + args + ")");
	}
}
