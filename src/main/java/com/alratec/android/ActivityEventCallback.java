package com.alratec.android;

import com.alratec.android.event.EventCallback;

/**
 * Callback for the events that OctopusActivity fires.
 */
public interface ActivityEventCallback extends EventCallback<ActivityEventArgs>
{
}
