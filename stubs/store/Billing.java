// Stand-in for the app store's billing service, which is not rebuilt here: it reaches no store,
// so every purchase answers unpaid. Only a test's own call to setPaid makes purchases paid.
package store;

public class Billing {
	private static boolean paid;

	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}

	/**
	 * Returns whether the product was paid for.
	 */
	public static boolean purchase(String product) {
		return paid;
	}
}
