package com.velnenia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Alphabet index drawn down the side of a contact list. Touching or dragging over a letter moves
 * the list set by setListView to that letter's section, as given by the list adapter's
 * SectionIndexer (getSections must hold the letters as Strings).
 */
public class SideSelector extends View {
	public static final char[] ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView list;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		list = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int index = (int) (event.getY() * ALPHABET.length / getHeight());
			if (index >= 0 && index < ALPHABET.length) {
				scrollToLetter(String.valueOf(ALPHABET[index]));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void scrollToLetter(String letter) {
		if (list == null) {
			return;
		}
		ListAdapter adapter = list.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(sections[i])) {
				list.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) ALPHABET.length;
		float x = getWidth() / 2f;
		// Each letter is centred in its cell of the view's height.
		float baseline = cell / 2f - (paint.descent() + paint.ascent()) / 2f;
		for (int i = 0; i < ALPHABET.length; i++) {
			canvas.drawText(String.valueOf(ALPHABET[i]), x, baseline + i * cell, paint);
		}
	}
}
