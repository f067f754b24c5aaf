package com.velnenia.screens;

import com.velnenia.billing.PaymentService;

/**
 * Adds credit through a PayPal payment, shows the outcome and finishes.
 */
public class PayPal extends InAppBill {

	@Override
	String channel() {
		return PaymentService.PAYPAL;
	}
}
