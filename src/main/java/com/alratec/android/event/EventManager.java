package com.alratec.android.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the callbacks registered under each event name and calls them, in the order they were
 * registered, when that event fires.
 */
public class EventManager
{
	private final Map<String, List<EventCallback<?>>> callbacks = new HashMap<String, List<EventCallback<?>>>();
	
	public <T extends EventArgs> void registerEventCallback(String evt, EventCallback<T> callback)
	{
		List<EventCallback<?>> evtCallbacks = this.callbacks.get(evt);
		
		if (evtCallbacks == null)
		{
			evtCallbacks = new ArrayList<EventCallback<?>>();
			this.callbacks.put(evt, evtCallbacks);
		}
		
		evtCallbacks.add(callback);
	}
	
	public <T extends EventArgs> void unregisterEventCallback(String evt, EventCallback<T> callback)
	{
		List<EventCallback<?>> evtCallbacks = this.callbacks.get(evt);
		
		if (evtCallbacks != null)
			evtCallbacks.remove(callback);
	}
	
	/**
	 * A callback registered under evt for another kind of EventArgs fails with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public void fireEvent(String evt, EventArgs eventArgs)
	{
		List<EventCallback<?>> evtCallbacks = this.callbacks.get(evt);
		
		if (evtCallbacks != null)
		{
			for (EventCallback<?> callback : evtCallbacks)
				((EventCallback<EventArgs>) callback).invoke(eventArgs);
		}
	}
}
