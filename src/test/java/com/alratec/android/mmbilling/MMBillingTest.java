/*
 * Checks MMBilling's startup and order path through the logs: Helper installs, init results and
 * the OnBillingFinish messages Unity would get, with Purchase answering unpaid unless a test sets
 * paid.
 */
package com.alratec.android.mmbilling;

import android.os.Looper;

import com.alratec.android.Logs;
import com.alratec.android.OctopusActivity;
import com.alratec.android.OctopusUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import mm.purchasesdk.Purchase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MMBillingTest
{
	private static final String INIT_OK = "MMBilling: init finished, code = " + Purchase.INIT_OK;

	@Test
	public void billingStartsWithTheAppAndActivityAndOnRequest() throws InterruptedException
	{
		// Once from OctopusApplication.attachBaseContext, once from MMBilling's onAttachBaseContext callback.
		assertEquals(2, Logs.messages("Helper").size());
		// Creating the activity runs MMBilling's startup class, which logs the AppId and the first
		// init result.
		Robolectric.buildActivity(OctopusActivity.class).create();
		List<String> logged = Logs.messages(OctopusUtils.LOG_TAG);
		assertTrue(logged.contains("MMBilling: AppId = 000000000000"));
		assertTrue(logged.contains(INIT_OK));

		Thread unity = new Thread(new Runnable() {
			@Override
			public void run() {
				MMBilling.initMMBilling();
			}
		});
		// initMMBilling called off the main thread logs no new init result until the main looper
		// runs what it posted: 1 before idling, 2 after.
		unity.start();
		unity.join();
		assertEquals(1, Collections.frequency(Logs.messages(OctopusUtils.LOG_TAG), INIT_OK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Collections.frequency(Logs.messages(OctopusUtils.LOG_TAG), INIT_OK));
	}

	@Test
	public void orderResultsReachUnity()
	{
		Robolectric.buildActivity(OctopusActivity.class).setup();
		// Back to the state before the Unity side's init: an earlier test may have set it.
		MMBilling.init(null);
		// With no object from init, an order sends Unity nothing.
		MMBilling.order("30000000000001");
		assertTrue(Logs.messages(UnityPlayer.LOG_TAG).isEmpty());

		MMBilling.init("Shop");
		// Unpaid, this order fails: the message starts with false.
		MMBilling.order("30000000000002");
		Purchase.getInstance().setPaid(true);
		try
		{
			MMBilling.order("30000000000003");
		}
		finally
		{
			// Purchase keeps one static instance, so paid is reset even if order throws, and later
			// orders fail again.
			Purchase.getInstance().setPaid(false);
		}

		assertEquals(asList("UnitySendMessage Shop.OnBillingFinish(false;30000000000002)",
				"UnitySendMessage Shop.OnBillingFinish(true;30000000000003)"), Logs.messages(UnityPlayer.LOG_TAG));
		// Only the successful order saves order info, and what is saved is the order id Purchase
		// made, not the paycode.
		assertNull(MMBilling.getOrderInfo("30000000000002"));
		assertNotNull(MMBilling.getOrderInfo("30000000000003"));
		assertNotEquals("30000000000003", MMBilling.getOrderInfo("30000000000003"));
	}
}
