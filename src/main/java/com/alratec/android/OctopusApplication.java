package com.alratec.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alratec.android.event.EventArgs;
import com.alratec.android.event.EventCallback;
import com.alratec.android.event.EventManager;
import com.secneo.mmb.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Octopus Application class, which should be extended or used by the final Android application.
 * This is where startup initialization can and should be performed. Startup code should be placed in one or more classes implementing the 'onApplicationStartup' method (must be static).
 * Those classes are specified in the preload configuration file, separated by ';' (line breaks are ignored).
 * Each startup class will be initialized and each initialization is be attempted independently.
 * 
 * METHOD: onApplicationStartup, static
 * Configuration file: "$assets$/preload"
 * 	<pre>{@code
 *	com.example.MyStartupClass;
 *	com.example.MyStartupClass2;
 * 	}</pre>
 * 
 * ---------------------------------------------------------------------------------------------------------------------------------
 * METADATA: octopus.debugMode. Debug Mode (Log level = Debug, etc.). Boolean value: 1=>true, all other values => false
 * ---------------------------------------------------------------------------------------------------------------------------------
 * <pre>{@code
 * 	For debug:
 * 		<meta-data android:name="octopus.debugMode" android:value="1"/>
 * 	For release:
 * 		<meta-data android:name="octopus.debugMode" android:value="0"/>
 * }</pre> 
 * 
 */
public class OctopusApplication extends Application
{
	// Startup initialization
	public static final String PRELOAD_FILE_NAME = "preload";
	/**
	 * Same rule as the activity startup method: public, static, no arguments.
	 */
	public static final String METHOD_APPLICATION_STARTUP = "onApplicationStartup"; //NOTE: the method should be static and public
	public static final String METADATA_KEY_STARTUPCLASSES = "octopus\\.applicationStartupClass_[0-9]+";
	
	// Manifest config
	public static final String METADATA_KEY_DEBUGMODE = "octopus.debugMode";
	
	// Events
	public static final String EVENT_ONATTACHBASECONTEXT = "onAttachBaseContext";
	public static final String EVENT_ONCREATE = "onCreate";
	
	/**
	 * OctopusUtils uses this instance as the Context for manifest lookups, which only works once
	 * attachBaseContext has attached the base context.
	 */
	private static OctopusApplication instance;
	/**
	 * Stays false until attachBaseContext reads octopus.debugMode, so logDebug output before that
	 * is dropped.
	 */
	private static boolean debugMode;
	private final EventManager eventManager;
	
	public OctopusApplication()
	{
		instance = this;
		this.eventManager = new EventManager();
	}
	
	public static OctopusApplication getInstance()
	{
		return instance;
	}
	
	public static boolean getIsDebugMode()
	{
		return debugMode;
	}
	
	/**
	 * The order matters. super runs first because resources and the package manager need the base
	 * context. Helper.install runs before any startup class. Startup classes run before
	 * EVENT_ONATTACHBASECONTEXT fires, so callbacks they register receive it.
	 */
	@Override
	protected void attachBaseContext(Context ctx)
	{
		super.attachBaseContext(ctx);
		
		// The manifest flag has not been read yet, so this prints only if setDebugMode was called
		// earlier.
		OctopusUtils.logDebug("wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1wdd1");
		Helper.install(this);
		
		OctopusUtils.logDebug("wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2wdd2 ");
		// Start up class initialization
		this.doStartupInitialization();
		
		this.eventManager.fireEvent(EVENT_ONATTACHBASECONTEXT, new ApplicationEventArgs());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		this.eventManager.fireEvent(EVENT_ONCREATE, new ApplicationEventArgs());
	}
	
	public static void setDebugMode(boolean debugMode)
	{
		OctopusApplication.debugMode = debugMode;
	}
	
	private void doStartupInitialization()
	{
		try
		{
			String debugModeStr = OctopusUtils.getMetaDataValue(METADATA_KEY_DEBUGMODE);
			// Only the exact value "1" enables debug mode. android:value="1" is stored as an
			// integer and read back as "1"; "true" or a missing key gives false.
			debugMode = "1".equals(debugModeStr);
		}
		catch (Exception e)
		{
			OctopusUtils.logException("Error occurred while doing startup init: ", e);
		}
		
		// A separate try, so a failure reading the debug flag does not prevent the startup classes
		// from running.
		try
		{
			this.initializeStartupClasses();
		}
		catch (Exception e)
		{
			OctopusUtils.logException("Error initialing startup classes: ", e);
		}
	}
	
	/**
	 * Initialize the startup classes.
	 * <b>Reflection is used</b>
	 */
	private void initializeStartupClasses()
	{
		String preloadContent = this.getFromAssets(PRELOAD_FILE_NAME); // Inicializa todas las clases y el metodo STARTUP del preload
		if (!TextUtils.isEmpty(preloadContent))
		{
			//Replace all the new line characters and then split by the class (;) separator
			String[] applicationStartupClassNames = preloadContent.replace("\n", "").split(";"); 
			// readLine already strips \n, \r and \r\n, so only the re-added '\n' has to go. For
			// example, "a.B;\nc.D;\n" becomes "a.B;c.D;" and splits to ["a.B", "c.D"], with the
			// trailing empty part dropped. Spaces are not trimmed, so " c.D" is not found.
			for (String applicationStartupClassName: applicationStartupClassNames)
			{
				// Empty entries, such as those from ";;", are skipped.
				if (!TextUtils.isEmpty(applicationStartupClassName))
				{
					// Each class is tried independently; a failure moves on to the next name.
					try
					{
						Class<?> applicationStartupClass = Class.forName(applicationStartupClassName);
						Method applicationStartupMethod = applicationStartupClass.getMethod(METHOD_APPLICATION_STARTUP);
						applicationStartupMethod.invoke(null);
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
	
	/**
	 * Read the preload config file from the assets folder
	 * @param fileName the name of the file to read
	 * @return the whole file in a single String
	 */
	private String getFromAssets(String fileName)
	{
		String result = null;
		
		try
		{
			InputStreamReader inputReader;
			
			try
			{
				inputReader = new InputStreamReader(this.getResources().getAssets().open(fileName));
			}
			catch (IOException e)
			{
				// A missing asset means there is no preload file: null is returned without
				// logging, and no startup classes run.
				return result;
			}
			
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			// Lines are re-joined with '\n' whatever line endings the file used.
			try
			{
				while ((line = bufReader.readLine()) != null)
					sb.append(line).append('\n');
			}
			finally
			{
				bufReader.close();
			}
			
			result = sb.toString();
		}
		catch (Exception e)
		{
			// Any other read error is logged and null is returned, even if part of the file had
			// been read.
			OctopusUtils.logException("Error occurred while loading preload config file: ", e);
		}
		
		return result;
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
	
}
