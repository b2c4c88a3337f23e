package com.alratec.android.event;

/**
 * Called by {@link EventManager#fireEvent(String, EventArgs)} for the event it was registered under.
 */
public interface EventCallback<T extends EventArgs>
{
	void invoke(T args);
}
