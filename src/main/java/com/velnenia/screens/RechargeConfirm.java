/*
 * Shows a number to recharge, its operator and balance, and a list of coupon rows, then asks the
 * user to confirm a chosen coupon. The header comes from Settings.RECHARGE_DATA. A tapped row is
 * parsed into Settings.RECHARGE_AMOUNT, RECHARGE_CURRENCY and RECHARGE_PRICE, which the
 * confirmation and thank-you dialogs both read. thankYou broadcasts a registration event with type
 * 1 and leaves the screen.
 */
package com.velnenia.screens;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import java.util.ArrayList;

public class RechargeConfirm<CheckCredits> extends ListActivity {

	public boolean isActivated = false;
	/**
	 * Static, so thankYou's button handler can send its broadcast through it; onDestroy clears it
	 * only while it still points to this instance.
	 */
	private static Context context;
	private Button callButton;
	/**
	 * Holds the dialog most recently built by showOkDialog; the OK button dismisses whatever this
	 * field refers to when tapped.
	 */
	private static AlertDialog alert;
	private TextView numberView, connectionView,rateView;
	private ProgressDialog fetchProgDlg = null;
	ProgressDialog loginProgDlg;
	public CustomListAdapter listAdapt;
	public ArrayList<String> listItems = new ArrayList<String>();
	String finalString="";
	private ProgressBar progressBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Layout and views are set up while isActivated is false; the flag is set after.
		if (!isActivated) {

			setContentView(R.layout.recharge_confirm);
			progressBar = (ProgressBar) findViewById(R.id.Progress);
			numberView = (TextView) findViewById(R.id.txt_number);
			connectionView = (TextView) findViewById(R.id.txt_connection);
			rateView = (TextView) findViewById(R.id.txt_rate);
			Utils.e("**WG*","val for dummy" +Settings.RECHARGE_DATA.trim());
            // Fields are split on "@@". Indices 0, 1, 2 and 4 are read, so the data needs at least
            // five fields.
            String[] rechargeFields=Settings.RECHARGE_DATA.trim().split("@@");
            if(rechargeFields.length>4){
            	Utils.e("****WG**","inside dummyData arr "+rechargeFields[0].trim());
            	Settings.RECHARGE_NUMBER=rechargeFields[0].trim();
            	Settings.RECHARGE_OP=rechargeFields[1].trim();
            	Settings.RECHARGE_OP_ID=rechargeFields[2].trim();
            	numberView.setText(Settings.RECHARGE_NUMBER.trim());
				connectionView.setText(Settings.RECHARGE_OP.trim());
				// Field 3 is not read; field 4 is shown after the "Balance: " label.
				rateView.setText("Balance: " +rechargeFields[4].trim());
            }
			callButton = (Button) findViewById(R.id.call_button);
			callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					RechargeConfirm.this.finish();
			
				}
			});
			listAdapt = new CustomListAdapter(this,
					R.layout.log_list_item2, listItems);
			getListView().setAdapter(listAdapt);
			progressBar.setVisibility(View.VISIBLE);
			
		}
		isActivated = true;
	}

	public static void showOkDialog(String dlgText, Context parent) {
		// Not cancelable, so the dialog closes only through Ok.
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(dlgText)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();

					}
				});

		alert = builder.create();
		alert.show();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String number = (String) getListView().getItemAtPosition(position);
		Utils.e("***WG**","after clicking"+number);
		
		// A row "10 EUR@@12.50" gives amount "10", currency "EUR" and price "12.50". The part
		// before "@@" must hold a space, and the row needs a second field.
		String[] numArr=number.split("@@");
		String[] num=numArr[0].split(" "); 
		Settings.RECHARGE_AMOUNT=num[0].trim();
		Settings.RECHARGE_CURRENCY=num[1].trim();
		Settings.RECHARGE_PRICE=numArr[1].trim();
		if (Utils.isNetworkAvailable(context)) {
			confirmRecharge();
		}
		else {
			Utils.showInternetErrorMessage(context);
		}

	}

	
	
	/**
	 * Posted through runOnUiThread so it can be called from any thread. The message is built from
	 * the Settings values that onListItemClick set.
	 */
	public void confirmRecharge() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(RechargeConfirm.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								"Do you want to recharge this number "
										+ Settings.RECHARGE_NUMBER
										+ " with coupon "
										+ Settings.RECHARGE_AMOUNT + " "+Settings.RECHARGE_CURRENCY+" which will charge "
										+ Settings.RECHARGE_PRICE
										+ " from your account?")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Cancelled in finally, so the dialog closes even if
											// showing the progress bar throws.
											progressBar.setVisibility(View.VISIBLE);
										} catch (Exception e) {
										} finally {

											dialog.cancel();
										}
									}
								}).setNegativeButton(R.string.no, null).show();
			}
		});

	}
	
	/**
	 * The Yes handler sends the broadcast through the static context and then leaves the screen
	 * with onBackPressed.
	 */
	public void thankYou() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(RechargeConfirm.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(
										"This number "
												+ Settings.RECHARGE_NUMBER
												+ " has been recharged successfully "
												+ "with coupon "
												+ Settings.RECHARGE_AMOUNT + " "+Settings.RECHARGE_CURRENCY+" which will charge "
												+ Settings.RECHARGE_PRICE
												+ " from your account.")
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent broadcastIntent = new Intent();
												broadcastIntent
														.setAction("com.velneniaAPP.Registration");
												broadcastIntent.putExtra("type", 1);
												context.sendBroadcast(broadcastIntent);
												onBackPressed();
												
											}
										}).show();
			}
		});

	}
	/**
	 * 
	 * List adapter class to customize list's rows
	 * 
	 */
	public class CustomListAdapter extends ArrayAdapter<String> {

		/**
		 * Rows are shown from the outer listItems, not from the adapter's own copy of the objects.
		 */
		private Context parentContext;
		private int itemLayout;

		// Constructor
		public CustomListAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			parentContext = context;
			itemLayout = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int sipPos=position;
			Utils.e("**HIIIIIIIIIWG**","Positio s >> "+sipPos);
			// A recycled row view is reused, and a new one is inflated from itemLayout only when
			// none is passed in.
			if (v == null) {
				v = View.inflate(getContext(), itemLayout, null);
			}
			TextView itemTextView = (TextView) v.findViewById(R.id.text_view);
			TextView itemTextViewDuration = (TextView) v
					.findViewById(R.id.duration);
			TextView itemTextViewTime = (TextView) v.findViewById(R.id.time);
			ImageView view = (ImageView) v.findViewById(R.id.event);
			itemTextView.setTextColor(Color.BLACK);
			itemTextViewDuration.setTextColor(Color.BLACK);
			itemTextViewTime.setTextColor(Color.BLACK);
			String result = new String();
			String st = new String();
			// Field 0 becomes the title and field 1 the price line.
			String lines[] =  listItems.get(position).split("@@");
			String text=lines[0].trim();
			// "\r\n" is tried before "\r" and "\n", so a Windows line break becomes one space, not
			// two.
			text = text.replaceAll("\\r\\n|\\r|\\n", " ");
			Utils.e("**WG**","val for text is  "+text);
			if (itemTextView != null) {
				result = text;
				result = result.trim();
				itemTextView.setText(result);
			}
			if (itemTextViewTime != null) {
				 st = lines[1].trim();
				st = st.replaceAll("\\r\\n|\\r|\\n", " "); 
			     itemTextViewTime.setText( "Price: "+st);
			}

			return v;
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Drops the dialog reference when the screen is no longer visible.
		fetchProgDlg = null;

	}
	@Override
	protected void onStart() {
		super.onStart();
		// A Utils instance bound to this activity is created on every start.
		new Utils(this);

	}
	
	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Keeps the static field from holding a destroyed activity, without clearing a newer
		// instance that has already replaced it.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

}
