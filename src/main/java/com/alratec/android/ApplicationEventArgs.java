package com.alratec.android;

import com.alratec.android.event.EventArgs;

/**
 * Arguments of the events that OctopusApplication fires.
 */
public class ApplicationEventArgs extends EventArgs
{
}
