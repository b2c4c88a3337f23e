package com.alratec.android;

import com.alratec.android.mmbilling.MMBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README.md): Robolectric starts OctopusApplication and OctopusActivity from the
 * shipped manifest and assets; this then does what the Unity side does, ordering each paycode
 * in the comma-separated system property "paycodes".
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		Robolectric.buildActivity(OctopusActivity.class).setup();
		OctopusActivity.init("Shop");
		MMBilling.init("Shop");
		for (String paycode : System.getProperty("paycodes", "").split(","))
		{
			if (!paycode.isEmpty())
				MMBilling.order(paycode);
		}
	}
}
