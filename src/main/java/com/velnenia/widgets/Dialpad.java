/*
 * Builds a dial pad in code as four horizontal rows of three keys, each face drawn by KeyFace from
 * its label. The parallel arrays LABELS, NAMES, IDS, KEY_CODES and TONES share one index, which
 * each key stores as its tag. On a click, onClick reads that tag and reports the matching key code
 * and DTMF tone to the listener. applyTheme uses NAMES to replace the drawn faces and backgrounds
 * with theme drawables.
 */
package com.velnenia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velnenia.R;
import com.velnenia.utils.Theme;

/**
 * The twelve dial keys (1-9, *, 0, #) in four rows of three. The keys are ImageButtons built here,
 * with ids R.id.button0..button9, button_star and button_pound; a click reports the key code and
 * the DTMF tone of the key to the {@link OnDialKeyListener}.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		/**
		 * @param keyCode KeyEvent.KEYCODE_* of the key
		 * @param dialTone ToneGenerator.TONE_DTMF_* of the key
		 */
		void onTrigger(int keyCode, int dialTone);
	}

	/**
	 * All five arrays must keep the same length and order. The index runs row by row, so index 9
	 * is the bottom-left key, *.
	 */
	private static final String[] LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final String[] NAMES = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "star", "0", "pound" };
	private static final int[] IDS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button_star,
			R.id.button0, R.id.button_pound };
	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR,
			KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND };
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P };

	private final ImageButton[] keys = new ImageButton[LABELS.length];
	private OnDialKeyListener onDialKeyListener;

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
				getResources().getDisplayMetrics());
		LinearLayout row = null;
		for (int i = 0; i < LABELS.length; i++) {
			// New rows start at indexes 0, 3, 6 and 9, giving four rows of three, and row is
			// always set before the first key is added.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			ImageButton key = new ImageButton(context);
			key.setId(IDS[i]);
			// The tag is the array index that onClick reads: the key 0 has tag 10, so it reports
			// KEYCODE_0 with TONE_DTMF_0.
			key.setTag(i);
			key.setImageDrawable(new KeyFace(LABELS[i]));
			key.setContentDescription(LABELS[i]);
			key.setOnClickListener(this);
			row.addView(key, new LinearLayout.LayoutParams(0, keyHeight, 1f));
			keys[i] = key;
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		onDialKeyListener = listener;
	}

	/** Gives each key the theme's key background and face, where the theme has them. */
	public void applyTheme(Theme t) {
		for (int i = 0; i < keys.length; i++) {
			t.applyBackgroundDrawable(keys[i], "btn_dial");
			// Resource names come from NAMES, so index 9 asks the theme for dial_num_star.
			t.applyImageDrawable(keys[i], "dial_num_" + NAMES[i]);
		}
	}

	@Override
	public void onClick(View v) {
		// v is always one of the keys, since only they have this listener, and each carries an
		// Integer tag.
		int i = (Integer) v.getTag();
		if (onDialKeyListener != null) {
			onDialKeyListener.onTrigger(KEY_CODES[i], TONES[i]);
		}
	}

	/** Key face: the key's label drawn centred, sized to the key. */
	private static class KeyFace extends Drawable {
		private final String label;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		KeyFace(String label) {
			this.label = label;
			paint.setColor(0xFF333333);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// Text size follows the key's height: a 112 px tall key gets a label about 61.6 px
			// high.
			paint.setTextSize(b.height() * 0.55f);
			// Ascent is negative and descent positive, so subtracting half their sum lowers the
			// baseline to centre the glyphs. With ascent -40 and descent 10, the baseline sits 15
			// px below the centre.
			float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(label, b.exactCenterX(), y, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Only the text pixels are painted, so the rest of the face is see-through.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
