package com.velnenia.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Contact photo holder: an ImageView inside a frame. When a contact URI is assigned, a click
 * opens that contact in the system quick-contact window.
 */
public class QuickContactBadge extends FrameLayout implements View.OnClickListener {

	/** Side of a message bubble's arrow, which is the side the photo sits on. */
	public enum ArrowPosition {
		LEFT, RIGHT
	}

	private final ImageView mImageView;
	private Uri mContactUri;

	public QuickContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/** The contact opened on click; null or a non-contact URI makes the click do nothing. */
	public void assignContactUri(Uri contactUri) {
		mContactUri = contactUri;
	}

	@Override
	public void onClick(View v) {
		if (mContactUri != null && ContactsContract.AUTHORITY.equals(mContactUri.getAuthority())) {
			ContactsContract.QuickContact.showQuickContact(getContext(), this, mContactUri,
					ContactsContract.QuickContact.MODE_MEDIUM, null);
		}
	}
}
