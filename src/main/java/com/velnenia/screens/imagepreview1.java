/*
 * Shows one contact's picture full screen in a TouchImageView. It takes the image URL from the
 * "file" extra that VoiceCallDetailPage passes and maps it with getprofilepath to the full-size
 * local path.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

public class imagepreview1 extends Activity {

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.imagepreview);
		ImageView imageView = (TouchImageView) findViewById(R.id.get_imagep);

		Intent iin = getIntent();
		Bundle b = iin.getExtras();

		if (b != null) {

			String path = (String) b.get("file");
			Utils.e("", "inside second page");

			// An intent that has extras but no "file" value leaves the layout's own image
			// unchanged.
			if (path!=null) {

				Utils.e("", "path for image preview "+path);

				path = Utils.getprofilepath(path);
				Utils.displayImage(path, imageView, this);

			}
		} else {
			imageView.setImageResource(R.drawable.setup_user);
		}
		// Leaving through the back button also sets Settings.IMAGE_SET to "NO" before the normal
		// back handling.
		findViewById(R.id.back_button1).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Settings.IMAGE_SET = "NO";
				imagepreview1.this.onBackPressed();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);

	}

}
