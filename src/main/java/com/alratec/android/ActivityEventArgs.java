package com.alratec.android;

import com.alratec.android.event.EventArgs;

/**
 * Arguments of the events that OctopusActivity fires.
 */
public class ActivityEventArgs extends EventArgs
{
}
