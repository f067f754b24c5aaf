package com.velnenia.ui.messages;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The conversations adapter of the home strip (LandingScreen's horizontal list). Each row of
 * ConversationsAdapter sits in a holder whose tag is this class's ConversationListItemViews, so the
 * rows are built and bound by ConversationsAdapter alone.
 */
public class ConversationsAdapter1 extends ConversationsAdapter {

	public ConversationsAdapter1(Context context, Cursor c, boolean island) {
		super(context, c, island);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		FrameLayout holder = new FrameLayout(context);
		View row = super.newView(context, cursor, holder);
		holder.addView(row);
		ConversationListItemViews tagView = new ConversationListItemViews();
		tagView.row = (ConversationsAdapter.ConversationListItemViews) row.getTag();
		holder.setTag(tagView);
		return holder;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ConversationListItemViews tagView = (ConversationListItemViews) view.getTag();
		super.bindView(((ViewGroup) view).getChildAt(0), context, cursor);
		tagView.fromFull = tagView.row.fromFull;
		tagView.contactTo = tagView.row.contactTo;
	}

	public static final class ConversationListItemViews {
		public String fromFull;
		public String contactTo;
		ConversationsAdapter.ConversationListItemViews row;

		public String getRemoteNumber() {
			return row.getRemoteNumber();
		}
	}
}
