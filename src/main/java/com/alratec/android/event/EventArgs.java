package com.alratec.android.event;

/**
 * Base class of the arguments handed to an {@link EventCallback} when its event fires.
 */
public class EventArgs
{
}
