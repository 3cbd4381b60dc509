package subscription;

import android.util.Log;

/**
 * Stand-in for the Play billing subscription, which cannot be had here. It offers one product
 * (its price below) and always answers unpaid: launchPurchaseFlow grants nothing.
 */
public class SubscriptionManager {

	private static final String PRICE = "US$ 1.99";

	private static SubscriptionManager instance;

	private final SkuDetails skuDetails = new SkuDetails(PRICE);

	private SubscriptionManager() {
	}

	public static synchronized SubscriptionManager getInstance() {
		if (instance == null)
			instance = new SubscriptionManager();
		return instance;
	}

	/** The product offered is known. */
	public boolean hasSkuDetails() {
		return this.skuDetails != null;
	}

	public SkuDetails getSkuDetails() {
		return this.skuDetails;
	}

	public boolean isActive() {
		return false;
	}

	/** Null while unpaid, which is always. */
	public Purchase getPurchase() {
		return null;
	}

	/** There is no billing service to buy from, so nothing is granted. */
	public void launchPurchaseFlow() {
		Log.d("subscription", "Billing is not available: nothing purchased");
	}

	public static class SkuDetails {

		private final String price;

		SkuDetails(String price) {
			this.price = price;
		}

		public String getPrice() {
			return this.price;
		}
	}

	public static class Purchase {

		private final long time;

		Purchase(long time) {
			this.time = time;
		}

		/** Purchase time in milliseconds. */
		public long getTime() {
			return this.time;
		}
	}
}
