package fabrica;

/**
 * Implemented by screens that C.onPurchase notifies, on the render thread, with a product id.
 */
public interface PurchaseListener {

	void onPurchased(String gooleProductId);

}
