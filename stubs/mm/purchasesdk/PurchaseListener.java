/*
 * Stand-in for the MM purchase SDK's listener, which can't be had: the answers that the
 * stand-in Purchase gives.
 */
package mm.purchasesdk;

import java.util.Map;

public interface PurchaseListener
{
	void onInitFinish(int code);

	/**
	 * @param result what the service has for the order: its paycode under Purchase.PAYCODE and,
	 * on success, its order id under Purchase.ORDER_ID
	 */
	void onBillingFinish(int code, Map<String, String> result);
}
