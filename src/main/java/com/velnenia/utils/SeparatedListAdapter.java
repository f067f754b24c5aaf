package com.velnenia.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections: each section is a header row (built by getHeaderView) followed by the
 * rows of the section's adapter. Positions count header rows too, so a list with sections "A"
 * (2 rows) and "B" (1 row) has 5 positions: header A, A0, A1, header B, B0.
 * Section sizes are read on every call, so rows added to a section adapter after addSection show
 * up at the next refresh.
 */
public abstract class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> sectionNames = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
	}

	/**
	 * Appends a section. Adding an adapter that is already a section changes nothing, while the
	 * same name with another adapter makes a second section.
	 */
	public void addSection(String section, Adapter adapter) {
		for (Adapter a : sections) {
			if (a == adapter) {
				return;
			}
		}
		sectionNames.add(section);
		sections.add(adapter);
	}

	public void clearSections() {
		sectionNames.clear();
		sections.clear();
	}

	/**
	 * Builds the header row of the section whose adapter is given; position is its list position.
	 */
	protected abstract View getHeaderView(int position, View convertView, ViewGroup parent,
			Adapter adapter);

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * The section name for a header row, otherwise the section adapter's item.
	 */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		if (at == null) {
			return null;
		}
		return at[1] == -1 ? sectionNames.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows have their own type; a section row's type is its adapter's type shifted by one.
	 */
	@Override
	public int getViewTypeCount() {
		int types = 1;
		for (Adapter adapter : sections) {
			types = Math.max(types, adapter.getViewTypeCount());
		}
		return types + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at == null) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		if (at[1] == -1) {
			return TYPE_SECTION_HEADER;
		}
		int type = sections.get(at[0]).getItemViewType(at[1]);
		return type < 0 ? type : type + 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Header rows cannot be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		if (at == null || at[1] == -1) {
			return false;
		}
		Adapter adapter = sections.get(at[0]);
		return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at == null) {
			return null;
		}
		Adapter adapter = sections.get(at[0]);
		return at[1] == -1 ? getHeaderView(position, convertView, parent, adapter)
				: adapter.getView(at[1], convertView, parent);
	}

	/**
	 * The section of a list position and the position inside that section (-1 for its header row),
	 * or null past the last section.
	 */
	private int[] locate(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position < size) {
				return new int[] { i, position - 1 };
			}
			position -= size;
		}
		return null;
	}
}
