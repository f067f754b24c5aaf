package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.billing.PaymentService;

/**
 * Adds credit through a PayPal payment, shows the outcome and finishes.
 */
public class PayPal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = PaymentService.purchase(PaymentService.PAYPAL, "credit");
		Toast.makeText(this, paid ? R.string.payment_paid : R.string.payment_unpaid, Toast.LENGTH_LONG).show();
		finish();
	}
}
