/*
 * Stand-in for com.secneo.mmb.Helper, which ships with the MM purchase SDK and can't be had:
 * install does nothing but note its call in the Android log (tag "Helper").
 */
package com.secneo.mmb;

import android.content.Context;
import android.util.Log;

public class Helper
{
	public static void install(Context context)
	{
		Log.i("Helper", "install");
	}
}
