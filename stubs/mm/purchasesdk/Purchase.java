/*
 * Stand-in for the MM purchase SDK's billing service, which can't be had: it charges nothing and
 * answers unpaid. Every order fails unless a test has called setPaid(true); then each order
 * succeeds with an order id made for it.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Purchase
{
	public static final int INIT_OK = 0;
	public static final int ORDER_OK = 1;
	public static final int ORDER_FAILED = 2;

	public static final String PAYCODE = "Paycode";
	public static final String ORDER_ID = "OrderId";

	private static final Purchase instance = new Purchase();

	private boolean paid;

	public static Purchase getInstance()
	{
		return instance;
	}

	/** Only tests call this. */
	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	public void setAppInfo(String appId, String appKey)
	{
	}

	public void init(Context context, PurchaseListener listener)
	{
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, PurchaseListener listener)
	{
		Map<String, String> result = new HashMap<String, String>();
		result.put(PAYCODE, paycode);
		if (this.paid)
			result.put(ORDER_ID, UUID.randomUUID().toString());
		listener.onBillingFinish(this.paid ? ORDER_OK : ORDER_FAILED, result);
	}
}
