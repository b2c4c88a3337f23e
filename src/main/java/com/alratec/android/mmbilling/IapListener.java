package com.alratec.android.mmbilling;

import com.alratec.android.OctopusUtils;

import java.util.Map;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseListener;

/**
 * Receives the answers of the MM purchase SDK and hands billing results on to {@link MMBilling}.
 */
public class IapListener implements PurchaseListener
{
	@Override
	public void onInitFinish(int code)
	{
		OctopusUtils.logDebug("MMBilling: init finished, code = " + code);
	}

	/**
	 * A successful order's id is saved under its paycode, so the Unity side, which learns only the
	 * paycode from OnBillingFinish, can read it with {@link MMBilling#getOrderInfo(String)}.
	 */
	@Override
	public void onBillingFinish(int code, Map<String, String> result)
	{
		boolean success = code == Purchase.ORDER_OK;
		String paycode = result.get(Purchase.PAYCODE);
		
		if (success)
			MMBilling.saveOrderInfo(paycode, result.get(Purchase.ORDER_ID));
		
		MMBilling.onBillingResult(success, paycode);
	}
}
