package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.billing.PaymentService;

/**
 * Buys credit through the store's in-app billing, shows the outcome and finishes.
 */
public class InAppBill extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = PaymentService.purchase(channel(), "credit");
		Toast.makeText(this, paid ? R.string.payment_paid : R.string.payment_unpaid, Toast.LENGTH_LONG).show();
		finish();
	}

	/** The payment service that is asked. */
	String channel() {
		return PaymentService.IN_APP;
	}
}
