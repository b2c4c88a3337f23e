/*
 * Drives OctopusActivity through Robolectric and checks which events it fires, in what order,
 * using recording callbacks: each appends its event name to events and maps the args object it got
 * to that name in args, by identity. Both collections are static, hence cleared before each test.
 * Unity messages and screen broadcasts are checked in the log after idling the main looper.
 */
package com.alratec.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alratec.android.event.EventArgs;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OctopusActivityTest
{
	static final List<String> events = new ArrayList<String>();
	static final Map<EventArgs, String> args = new IdentityHashMap<EventArgs, String>();

	/** Registers a recording callback for each lifecycle event, as a startup class would. */
	public static class Startup
	{
		/**
		 * Named under a startup-class meta-data key, this registers a recorder for all seven
		 * lifecycle events.
		 */
		public static void onActivityStartup()
		{
			for (String evt : asList(OctopusActivity.EVENT_ONCREATE, OctopusActivity.EVENT_ONSTART, OctopusActivity.EVENT_ONRESUME,
					OctopusActivity.EVENT_ONPAUSE, OctopusActivity.EVENT_ONSTOP, OctopusActivity.EVENT_ONRESTART, OctopusActivity.EVENT_ONDESTROY))
				OctopusActivity.getInstance().registerEventCallback(evt, record(evt));
		}
	}

	public static class NoStartup
	{
	}

	static ActivityEventCallback record(final String evt)
	{
		return new ActivityEventCallback() {
			@Override
			public void invoke(ActivityEventArgs eventArgs) {
				events.add(evt);
				args.put(eventArgs, evt);
			}
		};
	}

	@Before
	public void clear()
	{
		events.clear();
		args.clear();
	}

	@Test
	public void startupClassesNamedInTheMetaDataRunOnTheirOwn()
	{
		// _2 names a missing class and _3 one with no startup method; Startup appears under three
		// suffixes: none, 4a and 10.
		Bundle metaData = Logs.metaData();
		metaData.putString("octopus.activityStartupClass_2", "no.such.Startup");
		metaData.putString("octopus.activityStartupClass_3", NoStartup.class.getName());
		metaData.putString("octopus.activityStartupClass_", Startup.class.getName());
		metaData.putString("octopus.activityStartupClass_4a", Startup.class.getName());
		metaData.putString("octopus.activityStartupClass_10", Startup.class.getName());

		Robolectric.buildActivity(OctopusActivity.class).create();

		// One onCreate means Startup registered its recorders once though named three times, and
		// the two failing classes, whose errors are logged, stopped neither it nor the manifest's
		// MMBilling startup class behind the AppId line.
		assertEquals(asList(OctopusActivity.EVENT_ONCREATE), events);
		String logged = Logs.messages(OctopusUtils.LOG_TAG).toString();
		assertTrue(logged.contains("MMBilling: AppId"));
		assertTrue(logged.contains("class was not found: java.lang.ClassNotFoundException: no.such.Startup"));
		assertTrue(logged.contains("does not contain a proper doStartupInitialize method: java.lang.NoSuchMethodException"));
	}

	@Test
	public void callbacksGetTheLifecycleEventsUntilUnregistered()
	{
		Logs.metaData().putString("octopus.activityStartupClass_2", Startup.class.getName());
		ActivityController<OctopusActivity> controller = Robolectric.buildActivity(OctopusActivity.class).setup();
		OctopusActivity activity = controller.get();
		ActivityEventCallback own = record("custom");
		activity.registerEventCallback("custom", record("first"));
		activity.registerEventCallback("custom", own);
		activity.registerEventCallback("custom", record("last"));
		ActivityEventArgs customArgs = new ActivityEventArgs();
		// Callbacks under one name run in registration order; removing own drops only it, and a
		// name with no callbacks fires nothing.
		activity.fireEvent("custom", customArgs);
		activity.unregisterEventCallback("custom", own);
		activity.fireEvent("custom", customArgs);
		activity.fireEvent("nothing registered", customArgs);
		controller.pause().stop().restart().pause().stop().destroy();

		assertEquals(asList("onCreate", "onStart", "onResume", "first", "custom", "last", "first", "last",
				"onPause", "onStop", "onRestart", "onStart", "onPause", "onStop", "onDestroy"), events);
		// All three custom callbacks map customArgs to their own names, so "last", which runs
		// last, holds the entry; the ten lifecycle args are 3 from setup and 7 from the
		// pause-to-destroy chain.
		assertSame("last", args.get(customArgs));
		// Ten fresh args for the lifecycle events, and the caller's own for "custom".
		assertEquals(11, args.size());
	}

	@Test
	public void unityMessagesReachTheirObjectOnTheUiThread() throws InterruptedException
	{
		final OctopusActivity activity = Robolectric.buildActivity(OctopusActivity.class).setup().get();
		OctopusActivity.init("Game");
		// Sent off the main thread, so nothing may be logged before the main looper runs the
		// posted delivery.
		Thread caller = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.sendUnityMessage("OnEvent", "a;;b");
			}
		});
		caller.start();
		caller.join();
		assertTrue(Logs.messages(UnityPlayer.LOG_TAG).isEmpty());

		// The next call, made on the main thread, is expected in the log at once, addressed to the
		// object it names instead of Game.
		shadowOf(Looper.getMainLooper()).idle();
		activity.sendUnityMessage("Other", "OnOther", "c");
		assertEquals(asList("UnitySendMessage Game.OnEvent(a;;b)", "UnitySendMessage Other.OnOther(c)"),
				Logs.messages(UnityPlayer.LOG_TAG));
	}

	@Test
	public void screenBroadcastsFireTheirEventsWhileTheActivityExists()
	{
		ActivityController<OctopusActivity> controller = Robolectric.buildActivity(OctopusActivity.class).setup();
		for (String evt : asList(OctopusActivity.EVENT_ONSCREENON, OctopusActivity.EVENT_ONSCREENOFF, OctopusActivity.EVENT_ONUSERPRESENT))
			controller.get().registerEventCallback(evt, record(evt));
		sendScreenBroadcasts();
		// Broadcasts after destroy must add no events.
		controller.pause().stop().destroy();
		sendScreenBroadcasts();

		assertEquals(asList("onScreenOn", "onScreenOff", "onUserPresent"), events);
	}

	/**
	 * Receivers run on the main looper, hence the idle.
	 */
	private static void sendScreenBroadcasts()
	{
		for (String action : asList(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT))
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
