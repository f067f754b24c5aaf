package com.velnenia.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-screen picture view of the image preview screens.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
