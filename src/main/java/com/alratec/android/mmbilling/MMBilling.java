/*
 * Static bridge between a Unity game and the Purchase billing SDK. Startup hooks on the
 * application and activity install Helper and initialize the SDK, or the game calls initMMBilling
 * itself. order then buys a paycode through the shared purchase and iapListener fields. Results go
 * back to the Unity object named in init, and orderInfos keeps order details by order id.
 */
package com.alratec.android.mmbilling;

import com.alratec.android.ActivityEventArgs;
import com.alratec.android.ActivityEventCallback;
import com.alratec.android.ApplicationEventArgs;
import com.alratec.android.ApplicationEventCallback;
import com.alratec.android.OctopusActivity;
import com.alratec.android.OctopusApplication;
import com.alratec.android.OctopusUtils;
import com.secneo.mmb.Helper;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;

public class MMBilling {

	public static final String METADATA_APPID = "MMBILLING_APPID";
	
	public static final String METADATA_APPKEY = "MMBILLING_APPKEY";
	
	public static final String METADATA_HWAPPID = "MMBILLING_HWAPPID";
	
	public static final String METADATA_HWAPPKEY = "MMBILLING_HWAPPKEY";
	
	/**
	 * Shared by every caller; saving an existing order id again replaces its earlier info.
	 */
	private static Map<String, String> orderInfos = new HashMap<String, String>();

	private static Purchase purchase;

	private static IapListener iapListener;

	private static String unityGameObjectName;

	/**
	 * Call before the application attaches its base context, so that Helper.install runs inside
	 * that event.
	 */
	public static void onApplicationStartup() {
		OctopusApplication.getInstance().registerEventCallback(
				OctopusApplication.EVENT_ONATTACHBASECONTEXT, new ApplicationEventCallback() {
					@Override
					public void invoke(ApplicationEventArgs arg) {
						Helper.install(OctopusApplication.getInstance());
					}
				});
	}

	public static void onActivityStartup() {
		OctopusActivity.getInstance().registerEventCallback(OctopusActivity.EVENT_ONCREATE,
				new ActivityEventCallback() {
					@Override
					public void invoke(ActivityEventArgs arg) {
						internalInitMMBilling();
					}
				});
	}

	/**
	 * Until this is called, onBillingResult sends nothing to Unity.
	 */
	public static void init(String unityGameObjectName) {
		MMBilling.unityGameObjectName = unityGameObjectName;
	}

	public static void initMMBilling() {
		OctopusActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internalInitMMBilling();
			}
		});
	}

	/**
	 * The message reads "success;paycode", so success true with a null paycode is sent as "true;".
	 */
	public static void onBillingResult(boolean success, String paycode) {
		if (unityGameObjectName != null) {
			OctopusActivity.getInstance().sendUnityMessage(unityGameObjectName,
					"OnBillingFinish",
					String.format("%s;%s", String.valueOf(success), paycode == null ? "" : paycode));
		}
	}

	/**
	 * Needs initialization first; before that, purchase is null and the resulting exception is
	 * caught and printed on the UI thread.
	 */
	public static void order(final String paycode) {
		OctopusActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					purchase.order(OctopusActivity.getInstance(), paycode, iapListener);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	
	public static void saveOrderInfo(String orderId, String orderInfo) {
		orderInfos.put(orderId, orderInfo);
	}

	/**
	 * Returns null for an order id that was never saved.
	 */
	public static String getOrderInfo(String orderId) {
		return orderInfos.get(orderId);
	}
	
	private static void internalInitMMBilling() {
		// Every "__" is removed from the metadata value, so "__12__" becomes "12".
		String appId = OctopusUtils.getMetaDataValue(METADATA_APPID).replace("__", "");
		String appKey = OctopusUtils.getMetaDataValue(METADATA_APPKEY).replace("__", "");
		OctopusUtils.logDebug("MMBilling: AppId = " + appId);
		try {
			OctopusUtils.logDebug("MMBilling: Initing...1");
			purchase = Purchase.getInstance();
			OctopusUtils.logDebug("MMBilling: Initing...2");
			purchase.setAppInfo(appId, appKey);
			IapListener iapListener = new IapListener();
			OctopusUtils.logDebug("MMBilling: Initing...3");
			purchase.init(OctopusActivity.getInstance(), iapListener);
			// The listener is stored only after init returns without throwing.
			MMBilling.iapListener = iapListener;
			OctopusUtils.logDebug("MMBilling: Initing...4");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
