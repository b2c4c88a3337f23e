/*
 * Hosts the Unity player as the app's Activity and passes its lifecycle on to registered
 * listeners. On construction it stores itself as the static instance and creates an EventManager.
 * It then calls the static, argument-free onActivityStartup method of each class named in manifest
 * meta-data whose key matches METADATA_KEY_STARTUPCLASSES. Each lifecycle override calls the
 * superclass first and then fires its event. A receiver registered from onCreate to onDestroy
 * turns screen broadcasts into events. Messages to Unity are posted to the UI thread, by default
 * to the game object set through init.
 */
package com.alratec.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Octopus Activity class, which should be used by the final Android application.
 *
 * This specialization of {@link UnityPlayerActivity} acts as the main Activity, allowing additional initialization and communication (Unity - Android/Android - Unity).
 * This is where additional Android startup initialization can and should be performed. Startup code should be placed in one or more classes implementing the 'onActivityStartup' method
 * (must be perfectly static). Those classes may be declared in the application's AndroidManifest.xml; add the trailing number in ascending order for multiple startup classes:
 * 	<pre>{@code
 * 	<meta-data android:name="octopus.activityStartupClass_1" android:value="com.example.MyStartupClass" />
 * 	}</pre>
 */
public class OctopusActivity extends UnityPlayerActivity
{
	/**
	 * Looked up with getMethod and no parameter types, so only a public method that takes no
	 * arguments is found.
	 */
	public static final String METHOD_ACTIVITY_STARTUP = "onActivityStartup"; //NOTE: the method should be static and public
	/**
	 * Matched against whole meta-data keys with String.matches. For example,
	 * octopus.activityStartupClass_1 and octopus.activityStartupClass_12 match, but
	 * octopus.activityStartupClass_ with no digits does not.
	 */
	public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.activityStartupClass_[0-9]+";
	
	// Events
	public static final String EVENT_ONCREATE = "onCreate";
	public static final String EVENT_ONSTART = "onStart";
	public static final String EVENT_ONRESUME = "onResume";
	public static final String EVENT_ONPAUSE = "onPause";
	public static final String EVENT_ONSTOP = "onStop";
	public static final String EVENT_ONRESTART = "onRestart";
	public static final String EVENT_ONDESTROY = "onDestroy";
	public static final String EVENT_ONUSERPRESENT = "onUserPresent";
	public static final String EVENT_ONSCREENON = "onScreenOn";
	public static final String EVENT_ONSCREENOFF = "onScreenOff";
	
	/**
	 * Set by the constructor, so it holds the most recently constructed activity and is null
	 * before any exists.
	 */
	private static OctopusActivity instance;
	/**
	 * Target of the two-argument sendUnityMessage; it stays null until init is called.
	 */
	private static String unityGameObjectName;
	private final EventManager eventManager;
	/**
	 * Registered from onCreate to onDestroy; fires the screen event that matches each broadcast.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the three filtered actions arrive here, so any action that is neither screen on
			// nor screen off is reported as user present.
			fireEvent(Intent.ACTION_SCREEN_ON.equals(action) ? EVENT_ONSCREENON
					: Intent.ACTION_SCREEN_OFF.equals(action) ? EVENT_ONSCREENOFF : EVENT_ONUSERPRESENT,
					new ActivityEventArgs());
		}
	};
	
	/**
	 * Startup classes run here, before onCreate. An exception they throw is logged by
	 * doStartupInitialization and does not abort construction.
	 */
	public OctopusActivity()
	{
		OctopusUtils.logDebug("Initializing OctopusActivity");
		
		instance = this;
		this.eventManager = new EventManager();
		
		// Start up class initialization
		this.doStartupInitialization();
	}
	
	/**
	 * Sets the default game object for sendUnityMessage(method, args); a later call replaces it.
	 */
	public static void init(String unityGameObjectName)
	{
		OctopusUtils.logDebug("OctopusActivity: init");
		
		OctopusActivity.unityGameObjectName = unityGameObjectName;
	}

	public static OctopusActivity getInstance() {
		return instance;
	}

	public static boolean getIsDebugMode() {
		return OctopusApplication.getIsDebugMode();
	}

	public static void setDebugMode(boolean debugMode) {
		OctopusApplication.setDebugMode(debugMode);
	}
	
	public void sendUnityMessage(final String method, final String args)
	{
		this.sendUnityMessage(unityGameObjectName, method, args);
	}
	
	public void sendUnityMessage(final String gameObject, final String method, final String args)
	{
		OctopusUtils.logDebug("OctopusActivity: sendUnityMessage");
		
		// The send is posted to the UI thread, so this returns before Unity receives the message.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(gameObject, method, args);
			}
		});
	}
	
	public <T extends EventArgs> void registerEventCallback(String evt, EventCallback<T> callback)
	{
		this.eventManager.registerEventCallback(evt, callback);
	}
	
	public <T extends EventArgs> void unregisterEventCallback(String evt, EventCallback<T> callback)
	{
		this.eventManager.unregisterEventCallback(evt, callback);
	}
	
	public void fireEvent(String evt, EventArgs eventArgs)
	{
		this.eventManager.fireEvent(evt, eventArgs);
	}
	
    @Override 
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Paired with the unregisterReceiver call in onDestroy, so screen events fire only between
        // those two callbacks.
        this.registerReceiver(this.screenReceiver, screenFilter);
        // Listeners get onCreate only after super.onCreate has returned.
        this.eventManager.fireEvent(EVENT_ONCREATE, new ActivityEventArgs());
    }

    @Override 
    protected void onStart()
	{
        super.onStart();
        this.eventManager.fireEvent(EVENT_ONSTART, new ActivityEventArgs());
    }

    @Override 
    protected void onResume()
    {
        super.onResume();
        this.eventManager.fireEvent(EVENT_ONRESUME, new ActivityEventArgs());
    }

    @Override 
    protected void onPause()
    {
        super.onPause();
        this.eventManager.fireEvent(EVENT_ONPAUSE, new ActivityEventArgs());
    }

    @Override 
    protected void onStop()
    {
        super.onStop();
        this.eventManager.fireEvent(EVENT_ONSTOP, new ActivityEventArgs());
    }

    @Override 
    protected void onRestart() 
    {
        super.onRestart();
        this.eventManager.fireEvent(EVENT_ONRESTART, new ActivityEventArgs());
    }

    @Override 
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering before the destroy event means no screen event can reach listeners after
        // onDestroy.
        this.unregisterReceiver(this.screenReceiver);
        this.eventManager.fireEvent(EVENT_ONDESTROY, new ActivityEventArgs());
    }
	
	private void doStartupInitialization()
	{
		try
		{
			this.initializeStartupClasses();
		}
		catch (Exception e)
		{
			OctopusUtils.logException("Error initialing startup classes: ", e);
		}
	}
	
	private void initializeStartupClasses()
	{
		// The manifest is read through the OctopusApplication instance. The result is null if the
		// package lookup fails and an empty map if no key matches.
		Map<String, String> activityStartupClasses = OctopusUtils.getMetaDataValues(METADATA_KEY_STARTUPCLASSES);
		
		if (activityStartupClasses != null)
		{
			for (Map.Entry<String, String> kv : activityStartupClasses.entrySet())
			{
				String activityStartupClassName = kv.getValue();
				
				// Empty values are skipped. Each class is tried on its own, so a missing class or
				// method is logged and the loop moves on.
				if (!TextUtils.isEmpty(activityStartupClassName))
				{
					try
					{
						Class<?> activityStartupClass = Class.forName(activityStartupClassName);
						Method activityStartupMethod = activityStartupClass.getMethod(METHOD_ACTIVITY_STARTUP);
						// The null receiver requires a static method. An exception thrown inside
						// the startup method arrives wrapped in InvocationTargetException and is
						// printed.
						activityStartupMethod.invoke(null);
					}
					catch (ClassNotFoundException e)
					{
						OctopusUtils.logException("Activity Startup class was not found: ", e);
					}
					catch (NoSuchMethodException e)
					{
						OctopusUtils.logException("Activity Startup class does not contain a proper doStartupInitialize method: ", e);
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
