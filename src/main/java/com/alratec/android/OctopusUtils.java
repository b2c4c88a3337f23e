package com.alratec.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class
 */
public abstract class OctopusUtils
{
	public static final String LOG_TAG = "OctopusCore";
	public static final String SEPARATOR_STRINGARGS = ";;";
	public static final String METADATA_PREFIX = "__";
	
	/**
	 * Combined with abstract, this prevents instances; every member is static.
	 */
	private OctopusUtils()
	{
	}
	
	/**
	 * Get meta-data value from manifest without the eventual {@link OctopusUtils#METADATA_PREFIX} prefix.
	 * @see OctopusUtils#getMetaDataValue(String)
	 */
	public static String getMetaDataValueNoPrefix(String name)
	{
		// A missing key gives "" instead of null.
		return getMetaDataValueNoPrefix(name, "");
	}
	
	/**
	 * Get meta-data value from manifest without the eventual {@link OctopusUtils#METADATA_PREFIX} prefix.
	 * @see OctopusUtils#getMetaDataValue(String,String)
	 */
	public static String getMetaDataValueNoPrefix(String name, String def)
	{
		String val = getMetaDataValue(name, def);
		
		// Only a leading "__" is removed: "__abc" gives "abc", while "a__b" is unchanged.
		// replaceFirst takes a regex, but "__" has no special characters, and startsWith
		// guarantees the first match is at the start.
		if (val != null && val.startsWith(METADATA_PREFIX))
			val = val.replaceFirst(METADATA_PREFIX, "");
		
		return val;
	}
	
	/**
	 * Get meta-data value from manifest
	 * @see OctopusUtils#getMetaDataValue(String)
	 * @return String meta-data value or default string
	 */
	public static String getMetaDataValue(String name, String def)
	{
		String value = getMetaDataValue(name);
		return value != null ? value : def;
	}
	
	/**
	 * Get meta-data value from manifest (inside application tag).
	 * @return String meta-data value or null
	 */
	public static String getMetaDataValue(String name)
	{
		// Requires the running Application to be an OctopusApplication that has already been
		// constructed and attached.
		Context context = OctopusApplication.getInstance();
		PackageManager packageManager = context.getPackageManager();
		Object value = null;
		
		try
		{
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if (applicationInfo != null && applicationInfo.metaData != null)
				value = applicationInfo.metaData.get(name);
			
			// Returns null when the manifest has no meta-data bundle or no such key.
			if (value == null) return null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			logException("Could not read the name in the manifest file. ", e);
			return null;
		}
		
		// toString also covers non-string values; android:value="1" is an Integer in the bundle
		// and comes back as "1".
		return value.toString();
	}
	
	/**
	 * Get meta-data values from manifest matching the regex filter. This method is useful to get all the metadata values of initialiation classes. 
	 * @return map of the matching meta-data keys and values or null
	 */
	public static Map<String, String> getMetaDataValues(String regexFilter)
	{
		// A null or empty filter is rejected.
		if (TextUtils.isEmpty(regexFilter))
			throw new IllegalArgumentException("regexFilter");
		
		Context context = OctopusApplication.getInstance();
		PackageManager packageManager = context.getPackageManager();
		
		try
		{
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = null;
			
			if(applicationInfo != null)
			{
				if( applicationInfo.metaData != null)
				{
					metaData = applicationInfo.metaData;
				}
			}

			Map<String, String> result = new HashMap<String, String>();
			
			if (metaData != null)
			{
				for (String key: metaData.keySet())
				{
					// matches requires the whole key to match the pattern, not just part of it.
					if (key.matches(regexFilter))
					{
						// getString yields null for values that are not strings, such as numbers,
						// and that null is stored under the key.
						String value = metaData.getString(key);
						result.put(key, value);
					}
				}
			}
			
			// Returns an empty map when the manifest has no meta-data; null is returned only when
			// the package lookup fails.
			return result;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			logException("Could not read the name in the manifest file. ", e);
			return null;
		}
	}
	
	/**
	 * Safely get string args of unity messages
	 * @return the string arguments array of <code>null</code> if it <code>args</code> is null
	 */
	public static String[] getStringArgs(String args)
	{
		// ";;" is split as a regex and trailing empty parts are dropped: "a;;b;;" gives ["a",
		// "b"], "a;;;b" gives ["a", ";b"], and "" gives [""].
		return args != null ? args.split(SEPARATOR_STRINGARGS) : null;
	}
	
	/**
	 * Write a debug message to the 'logcat'.
	 * This method checks the Application's debug mode ({@link OctopusApplication#getIsDebugMode()}). If debug messages are enabled, this message will be written to the log.
	 * @param msg the message to log
	 */
	public static void logDebug(String msg)
	{
		// This is the only log level gated by debug mode; the others always write.
		if (OctopusApplication.getIsDebugMode())
			Log.d(LOG_TAG, msg);
	}

	public static void logInfo(String msg)
	{
		Log.i(LOG_TAG, msg);
	}

	public static void logWarning(String msg)
	{
		Log.w(LOG_TAG, msg);
	}

	public static void logError(String msg)
	{
		Log.e(LOG_TAG, msg);
	}

	public static void logException(Exception e)
	{
		logException(null, e);
	}

	/**
	 * A null msg logs only the exception. Each stack frame goes on its own line within a single
	 * log entry.
	 */
	public static void logException(String msg, Exception e)
	{
		StringBuilder sb = new StringBuilder();
		if (msg != null)
			sb.append(msg);
		sb.append(e.toString()).append("\n");
		StackTraceElement[] st = e.getStackTrace();
		for (int i = 0; i < st.length; i++) {
			sb.append(st[i].toString()).append("\n");
		}

		Log.e(LOG_TAG, sb.toString());
	}
}
