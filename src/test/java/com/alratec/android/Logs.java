/*
 * Both helpers read Robolectric's shadow state: messages copies each ShadowLog entry's text for a
 * tag, in log order; metaData reaches the shadow package manager's package info.
 */
package com.alratec.android;

import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: what was logged under a tag, and the app's manifest meta-data. */
public class Logs
{
	public static List<String> messages(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	public static Bundle metaData()
	{
		// Tests add keys to this Bundle before starting the code that reads them.
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.alratec.android").applicationInfo.metaData;
	}
}
