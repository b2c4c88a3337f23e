/*
 * Checks OctopusApplication's startup: the manifest that Robolectric uses, the preload asset that
 * names startup classes, and the debug-mode meta-data. startApplication writes the preload text as
 * the only asset of a temporary APK, and attaches a new OctopusApplication to the running app's
 * context with only getResources swapped for one over that APK, so meta-data still comes from the
 * shared manifest. Startup's recorders fill the static events list.
 */
package com.alratec.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OctopusApplicationTest
{
	static final List<String> events = new ArrayList<String>();

	public static class Startup
	{
		public static void onApplicationStartup()
		{
			for (final String evt : asList(OctopusApplication.EVENT_ONATTACHBASECONTEXT, OctopusApplication.EVENT_ONCREATE))
				OctopusApplication.getInstance().registerEventCallback(evt, new ApplicationEventCallback() {
					@Override
					public void invoke(ApplicationEventArgs args) {
						events.add(evt);
					}
				});
		}
	}

	public static class NoStartup
	{
	}

	@Test
	public void shippedManifestStartsOctopusApplicationInDebugMode()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof OctopusApplication);
		assertTrue(OctopusApplication.getIsDebugMode());
	}

	@Test
	public void eachPreloadClassStartsOnItsOwnBeforeTheEvents() throws Exception
	{
		events.clear();
		// Three names, ended by \r\n, a doubled semicolon and \n: the asserts need the first two
		// to fail with their own logged errors and Startup to run once, before the attach event,
		// since its callback records that event.
		OctopusApplication app = startApplication("no.such.Startup;\r\n" + NoStartup.class.getName() + ";;\n"
				+ Startup.class.getName() + ";\n");
		// onCreate is called by hand; startApplication only attaches the base context.
		app.onCreate();

		assertEquals(asList(OctopusApplication.EVENT_ONATTACHBASECONTEXT, OctopusApplication.EVENT_ONCREATE), events);
		String logged = Logs.messages(OctopusUtils.LOG_TAG).toString();
		assertTrue(logged.contains("class was not found: java.lang.ClassNotFoundException: no.such.Startup"));
		assertTrue(logged.contains("does not contain a proper doStartupInitialize method: java.lang.NoSuchMethodException"));
	}

	@Test
	public void preloadAssetIsClosedOnceRead() throws Exception
	{
		// With the preload stream left open after attach, the count would read 2.
		OctopusApplication app = startApplication(NoStartup.class.getName() + ";\n");
		// The asset manager's own reference plus one for each asset stream still open
		assertEquals(1, (int) ReflectionHelpers.getField(app.getResources().getAssets(), "mNumRefs"));
	}

	@Test
	public void onlyOneTurnsDebugModeOn() throws Exception
	{
		// The manifest's value is "1"; here "true" must leave debug mode off, and startApplication
		// alone must pick it up, without onCreate.
		Logs.metaData().putString(OctopusApplication.METADATA_KEY_DEBUGMODE, "true");
		startApplication("");
		assertFalse(OctopusApplication.getIsDebugMode());
	}

	/** A new OctopusApplication attached to this app's context, with preload as its only asset. */
	private static OctopusApplication startApplication(String preload) throws Exception
	{
		File apk = File.createTempFile("preload", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// Under assets/ in the APK, the entry is an asset named PRELOAD_FILE_NAME.
		zip.putNextEntry(new ZipEntry("assets/" + OctopusApplication.PRELOAD_FILE_NAME));
		zip.write(preload.getBytes("UTF-8"));
		zip.close();
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Context base = RuntimeEnvironment.getApplication();
		final Resources resources = new Resources(assets, base.getResources().getDisplayMetrics(), base.getResources().getConfiguration());

		OctopusApplication app = new OctopusApplication();
		app.attachBaseContext(new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		return app;
	}
}
