/*
 * Builds in code a horizontal bar of five equal-width buttons and routes their events to one
 * OnDialActionListener. A click becomes placeCall, placeVideoCall, deleteChar, contactPicker or
 * sendSMS, and a long press on delete becomes deleteAll. With no listener set, clicks and long
 * presses do nothing. The owner enables the call buttons through setEnabled and hides video
 * through setVideoEnabled.
 */
package com.velnenia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velnenia.R;

/**
 * The action row under the dial pad: contact picker, video call (R.id.dialVideoButton), call
 * (R.id.dialButton), SMS and delete. The buttons are built here. A long press on delete clears
 * the whole number.
 */
public class DialerCallBar extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	public interface OnDialActionListener {
		void placeCall();

		void placeVideoCall();

		void deleteChar();

		void deleteAll();

		void contactPicker();

		void sendSMS();
	}

	private OnDialActionListener actionListener;
	private final ImageButton contactButton;
	private final ImageButton videoButton;
	private final ImageButton callButton;
	private final ImageButton smsButton;
	private final ImageButton deleteButton;

	public DialerCallBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Buttons appear in the order they are added; only video and call get ids that
		// findViewById can reach.
		contactButton = addButton(View.NO_ID, android.R.drawable.ic_menu_add, "Contact");
		videoButton = addButton(R.id.dialVideoButton, android.R.drawable.presence_video_online, "Video");
		callButton = addButton(R.id.dialButton, android.R.drawable.sym_action_call, "Call");
		smsButton = addButton(View.NO_ID, android.R.drawable.sym_action_chat, "SMS");
		deleteButton = addButton(View.NO_ID, android.R.drawable.ic_input_delete, "Del");
		deleteButton.setOnLongClickListener(this);
	}

	private ImageButton addButton(int id, int icon, String description) {
		ImageButton b = new ImageButton(getContext());
		b.setId(id);
		b.setImageResource(icon);
		b.setContentDescription(description);
		b.setOnClickListener(this);
		// Converts 56 dp to pixels for this screen, so at density 2.0 the buttons are 112 px tall.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				getResources().getDisplayMetrics());
		// A width of 0 with weight 1 gives each visible button an equal share; a GONE video button
		// leaves its share to the other four.
		addView(b, new LinearLayout.LayoutParams(0, height, 1f));
		return b;
	}

	public void setOnDialActionListener(OnDialActionListener listener) {
		actionListener = listener;
	}

	/** Shows the video call button only when video calls are enabled. */
	public void setVideoEnabled(boolean enabled) {
		videoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** Enables the call buttons, which only make sense once a number has been entered. */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the call and video buttons follow this state; contact, SMS and delete stay usable.
		super.setEnabled(enabled);
		callButton.setEnabled(enabled);
		videoButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (actionListener == null) {
			return;
		}
		// Buttons are matched by reference rather than by id, which also covers the three buttons
		// that have no id.
		if (v == callButton) {
			actionListener.placeCall();
		} else if (v == videoButton) {
			actionListener.placeVideoCall();
		} else if (v == deleteButton) {
			actionListener.deleteChar();
		} else if (v == contactButton) {
			actionListener.contactPicker();
		} else if (v == smsButton) {
			actionListener.sendSMS();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == deleteButton && actionListener != null) {
			actionListener.deleteAll();
			// Returning true consumes the long press, so no deleteChar click follows it.
			return true;
		}
		return false;
	}
}
