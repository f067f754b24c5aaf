package com.velnenia.ui.dialpad;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The number field of the dialer. In digits mode the number is typed on the dial pad, so the
 * field takes phone characters and keeps the soft keyboard away; in text mode it takes any text
 * (e.g. a SIP address) from the soft keyboard, whose action key is "Go".
 */
public class DigitsEditText extends EditText {

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isDigit true for digits mode, false for text mode
	 * @param autofocus in text mode, focus the field and bring up the soft keyboard
	 */
	public void setIsDigit(Boolean isDigit, boolean autofocus) {
		boolean digit = isDigit != null && isDigit.booleanValue();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		if (digit) {
			setInputType(InputType.TYPE_CLASS_PHONE);
			if (Build.VERSION.SDK_INT >= 21) {
				setShowSoftInputOnFocus(false);
			}
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			if (Build.VERSION.SDK_INT >= 21) {
				setShowSoftInputOnFocus(true);
			}
			if (autofocus) {
				requestFocus();
				if (imm != null) {
					imm.showSoftInput(this, 0);
				}
			}
		}
		// A new input type moves the cursor to the start; keep it after the text.
		setSelection(length());
	}
}
