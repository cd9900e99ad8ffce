/*
 * A paid purchase calls C.onPurchase with -1 for AdFree and with the pack's credits otherwise.
 */
package fabrica.stubs;

import fabrica.C;
import fabrica.api.type.PackType;
import fabrica.utils.Log;

/**
 * Stand-in for the app store's billing service, which is not part of the project. It offers no
 * price and answers every purchase as not paid, so nothing is ever credited; only a test's own
 * call to setPaid may make it report a purchase as paid.
 */
public class BillingStandIn {

	private boolean paid;

	/** For tests only. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** No price is offered, so the store shows the pack as unavailable. */
	public String requestPrice(PackType type) {
		return null;
	}

	/** Reports whether the purchase was paid; only a paid one reaches C.onPurchase. */
	public boolean purchase(PackType type) {
		if (!paid) {
			Log.i("Billing stand-in: purchase of " + type.productId + " not paid");
			return false;
		}
		Log.i("Billing stand-in: purchase of " + type.productId + " paid");
		C.onPurchase(type == PackType.AdFree ? -1 : type.credits);
		return true;
	}

}
