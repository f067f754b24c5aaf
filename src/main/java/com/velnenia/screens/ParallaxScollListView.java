package com.velnenia.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a header picture that grows while the list is pulled down past its top, and
 * springs back to its height when the finger is lifted.
 */
public class ParallaxScollListView extends ListView {

	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private double mZoomRatio = 0.5;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
		mImageViewHeight = -1;
	}

	/** The picture may grow by this part of its own height (0.7 = up to 170%). */
	public void setViewsBounds(double zoomRatio) {
		mZoomRatio = zoomRatio;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (mImageView != null && isTouchEvent && deltaY < 0) {
			if (mImageViewHeight < 0) {
				mImageViewHeight = mImageView.getHeight();
			}
			ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
			int max = (int) (mImageViewHeight * (1 + mZoomRatio));
			if (lp != null && mImageView.getHeight() < max) {
				lp.height = Math.min(max, mImageView.getHeight() - deltaY / 2);
				mImageView.requestLayout();
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mImageView != null && mImageViewHeight >= 0 && mImageView.getLayoutParams() != null
				&& mImageView.getHeight() > mImageViewHeight) {
			mImageView.getLayoutParams().height = mImageViewHeight;
			mImageView.requestLayout();
		}
		return super.onTouchEvent(ev);
	}
}
