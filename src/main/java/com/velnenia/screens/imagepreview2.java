/*
 * Shows one chat picture full screen with its optional caption; a path starting with "http" is
 * loaded through Utils.displayImage, and any other path is read from disk and rescaled by
 * SipChatManage.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

/**
 * Full-screen chat picture: "file" is a local path or an address, "text" its caption.
 */
public class imagepreview2 extends Activity {

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.imagepreview_caption);
		// The layout must hold a TouchImageView with this id, or the cast fails.
		ImageView imageView = (TouchImageView) findViewById(R.id.get_imagep);
		TextView caption = (TextView) findViewById(R.id.image_caption);

		String path = getIntent().getStringExtra("file");
		String text = getIntent().getStringExtra("text");
		if (path != null) {
			Utils.e("", "path for image preview " + path);
			if (path.startsWith("http")) {
				Utils.displayImage(path, imageView, this);
			} else {
				imageView.setImageBitmap(SipChatManage.ImageRescale(path));
			}
		}
		// A null or empty caption hides the caption view entirely.
		if (text != null && text.length() > 0) {
			caption.setText(text);
			caption.setVisibility(View.VISIBLE);
		} else {
			caption.setVisibility(View.GONE);
		}
		findViewById(R.id.back_button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this button resets Settings.IMAGE_SET; the system back key leaves it
				// unchanged.
				Settings.IMAGE_SET = "NO";
				imagepreview2.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
	}
}
