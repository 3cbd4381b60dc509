package subscription;

import android.util.Log;

/**
 * Stand-in for the Play billing subscription, which cannot be had here. It offers one product
 * (its price below) and always answers unpaid: launchPurchaseFlow grants nothing. Only a test in
 * this package can record a purchase, through setPurchase.
 */
public class SubscriptionManager {

	private static final String PRICE = "US$ 1.99";

	private static SubscriptionManager instance;

	private final SkuDetails skuDetails = new SkuDetails(PRICE);

	private Purchase purchase;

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
		return this.purchase != null;
	}

	/** Null while unpaid. */
	public Purchase getPurchase() {
		return this.purchase;
	}

	/** There is no billing service to buy from, so nothing is granted. */
	public void launchPurchaseFlow() {
		Log.d("subscription", "Billing is not available: nothing purchased");
	}

	void setPurchase(Purchase purchase) {
		this.purchase = purchase;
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
