// STAND-IN: not the real payment services. In-app billing and PayPal can't be had here, so every
// purchase is answered as unpaid and no credit is ever added.
package com.velnenia.billing;

public final class PaymentService {

	public static final String IN_APP = "in_app";
	public static final String PAYPAL = "paypal";

	private PaymentService() {
	}

	/** Asks the payment service (channel IN_APP or PAYPAL) to pay for item; true = paid. */
	public static boolean purchase(String channel, String item) {
		return false;
	}
}
