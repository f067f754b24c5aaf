package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

/**
 * Full-screen group or conference picture from the address in the "file" extra.
 */
public class imagepreview3 extends Activity {

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.imagepreview);
		ImageView imageView = (TouchImageView) findViewById(R.id.get_imagep);

		String path = getIntent().getStringExtra("file");
		if (path != null) {
			Utils.e("", "path for image preview " + path);
			Utils.setpicaso(path, imageView, this);
		} else {
			imageView.setImageResource(R.drawable.setup_user);
		}
		findViewById(R.id.back_button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Settings.IMAGE_SET = "NO";
				imagepreview3.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
	}
}
