package com.velnenia.ui.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnenia.R;

/**
 * Top layout of the dialer (vertical). While the dial pad is shown, the autocomplete list
 * (R.id.autoCompleteList) is only shown when the layout leaves it enough height; when that
 * changes, the list is shown or hidden and the listener is told.
 */
public class DialerLayout extends LinearLayout {

	public interface OnAutoCompleteListVisibilityChangedListener {
		void onAutoCompleteListVisibiltyChanged();
	}

	/** Least height the list needs to be of use, in dp. */
	private static final int MIN_LIST_HEIGHT_DP = 96;

	private boolean canShowList = false;
	private OnAutoCompleteListVisibilityChangedListener listener;

	public DialerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAutoCompleteListVisibiltyChangedListener(
			OnAutoCompleteListVisibilityChangedListener l) {
		listener = l;
	}

	/** Whether the autocomplete list fits beside the dial pad. */
	public boolean canShowList() {
		return canShowList;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final View list = findViewById(R.id.autoCompleteList);
		if (list == null) {
			return;
		}
		// Height left once every other visible child has its place.
		int free = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE || child == list
					|| (child instanceof ViewGroup && child.findViewById(R.id.autoCompleteList) != null)) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			free -= child.getHeight() + lp.topMargin + lp.bottomMargin;
		}
		int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				MIN_LIST_HEIGHT_DP, getResources().getDisplayMetrics());
		boolean can = free >= minHeight;
		if (can != canShowList) {
			canShowList = can;
			post(new Runnable() {
				@Override
				public void run() {
					View dialPad = findViewById(R.id.dialPad);
					// In text mode (dial pad hidden) the list always stays shown.
					if (dialPad != null && dialPad.getVisibility() == View.VISIBLE) {
						list.setVisibility(canShowList ? View.VISIBLE : View.GONE);
					}
					if (listener != null) {
						listener.onAutoCompleteListVisibiltyChanged();
					}
				}
			});
		}
	}
}
