package com.velnenia.ui.dialpad;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Filter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.utils.contacts.ContactsSearchAdapter;

/**
 * Side list of the contacts matching the number being dialled (dual-pane dialer).
 */
public class DialerAutocompleteDetailsFragment extends SherlockListFragment {

	private ContactsSearchAdapter adapter;
	private String constraint = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactsSearchAdapter(getActivity());
		setListAdapter(adapter);
		if (constraint != null) {
			filter(constraint);
		}
	}

	/** Shows the contacts matching the given text; empty text empties the list. */
	public void filter(String constraint) {
		this.constraint = constraint;
		if (adapter == null) {
			return;
		}
		if (TextUtils.isEmpty(constraint)) {
			adapter.changeCursor(null);
		} else {
			adapter.getFilter().filter(constraint, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					if (adapter != null && TextUtils.isEmpty(DialerAutocompleteDetailsFragment.this.constraint)) {
						adapter.changeCursor(null);
					}
				}
			});
		}
	}
}
