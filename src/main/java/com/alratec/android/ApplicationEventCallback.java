package com.alratec.android;

import com.alratec.android.event.EventCallback;

/**
 * Callback for the events that OctopusApplication fires.
 */
public interface ApplicationEventCallback extends EventCallback<ApplicationEventArgs>
{
}
