/*
 * Checks OctopusUtils against the shipped manifest's meta-data and Robolectric's log: single and
 * prefixed meta-data lookups, splitting of Unity argument strings, and which log levels the shared
 * debug flag filters.
 */
package com.alratec.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OctopusUtilsTest
{
	@Test
	public void metaDataIsReadFromTheManifest()
	{
		assertEquals("1", OctopusUtils.getMetaDataValue(OctopusApplication.METADATA_KEY_DEBUGMODE));
		assertNull(OctopusUtils.getMetaDataValue("missing"));
		assertEquals("default", OctopusUtils.getMetaDataValue("missing", "default"));
		assertEquals("1", OctopusUtils.getMetaDataValue(OctopusApplication.METADATA_KEY_DEBUGMODE, "default"));
		assertEquals("000000000000__", OctopusUtils.getMetaDataValueNoPrefix("MMBILLING_APPID"));
		// getMetaDataValueNoPrefix answers "" rather than null for an absent key.
		assertEquals("", OctopusUtils.getMetaDataValueNoPrefix("missing"));

		// A suffix with letters, 2a, is left out of the result.
		Logs.metaData().putString("octopus.activityStartupClass_2a", "a.B");
		assertEquals(Collections.singletonMap("octopus.activityStartupClass_1", "com.alratec.android.mmbilling.MMBilling"),
				OctopusUtils.getMetaDataValues(OctopusActivity.METADATA_KEY_STARTUPCLASSES));
		// A prefix matching no key gives an empty map; an empty prefix throws.
		assertTrue(OctopusUtils.getMetaDataValues("octopus").isEmpty());
		try
		{
			OctopusUtils.getMetaDataValues("");
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void unityArgsAreSplitOnTheSeparator()
	{
		// Only the doubled semicolon separates arguments; the single one in b;c stays inside the
		// second.
		assertArrayEquals(new String[] { "a", "b;c" }, OctopusUtils.getStringArgs("a;;b;c"));
		assertNull(OctopusUtils.getStringArgs(null));
	}

	@Test
	public void onlyDebugMessagesDependOnDebugMode()
	{
		ShadowLog.clear();
		// The flag is shared: OctopusActivity turns it off and OctopusApplication turns it on, and
		// only logDebug output depends on it.
		OctopusActivity.setDebugMode(false);
		OctopusUtils.logDebug("hidden");
		OctopusUtils.logInfo("info");
		OctopusUtils.logWarning("warning");
		OctopusUtils.logError("error");
		OctopusApplication.setDebugMode(true);
		OctopusUtils.logDebug("shown");
		assertEquals(asList("info", "warning", "error", "shown"), Logs.messages(OctopusUtils.LOG_TAG));

		ShadowLog.clear();
		OctopusUtils.logException("failed: ", new IllegalStateException("boom"));
		OctopusUtils.logException(new IllegalStateException("bang"));
		List<String> logged = Logs.messages(OctopusUtils.LOG_TAG);
		// logException writes its prefix, the exception's toString, a newline and then the stack
		// frames, starting at the throwing test method.
		assertTrue(logged.get(0).startsWith("failed: java.lang.IllegalStateException: boom\n"
				+ OctopusUtilsTest.class.getName() + ".onlyDebugMessagesDependOnDebugMode(OctopusUtilsTest.java:"));
		assertTrue(logged.get(1).startsWith("java.lang.IllegalStateException: bang\n"));
	}
}
