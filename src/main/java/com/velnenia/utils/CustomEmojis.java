package com.velnenia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Emoji picker cells for the chat's emoji grid. A tap on cell i appends emojis[i] to the message
 * text, so the order of the array is the order of the grid.
 */
public class CustomEmojis extends BaseAdapter {

	public static String[] emojis = { "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊",
			"😋", "😎", "😍", "😘", "😗", "😙", "😚", "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄",
			"😏", "😣", "😥", "😮", "😯", "😪", "😫", "😴", "😌", "😛", "😜", "😝", "😒", "😓",
			"😔", "😕", "🙃", "😲", "😞", "😟", "😤", "😢", "😭", "😱", "😡", "👍", "👎", "👏",
			"🙏", "💪", "👋", "❤", "💔", "🎉", "🌹", "⭐", "☕", "🎂", "🔥", "💯" };

	/**
	 * Row holder shared with the sticker grids.
	 */
	public static class ViewHolder {
		public ImageView imageView;
	}

	private final Context context;

	public CustomEmojis(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return emojis.length;
	}

	@Override
	public Object getItem(int position) {
		return emojis[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		cell.setText(emojis[position]);
		return cell;
	}
}
