// Stand-in for the simple-crop-image library's crop screen (not served by the package registry):
// a small working replacement. It loads the image at the IMAGE_PATH extra, crops it centred to the
// ASPECT_X:ASPECT_Y ratio asked (the whole image when none is asked), and shows the result with OK and
// Cancel buttons built in code. OK writes the crop back to the same path and returns RESULT_OK with
// IMAGE_PATH in the result data; Cancel, or an image that can't be read, returns RESULT_CANCELED.
// SCALE and SCALE_UP_IF_NEEDED are accepted; with no output size asked they change nothing.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	/** Longest side the image is decoded at, so camera photos fit in memory. */
	private static final int MAX_SIDE = 2048;

	private String path;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra(IMAGE_PATH);
		cropped = path != null ? crop(decode(path), getIntent().getIntExtra(ASPECT_X, 0),
				getIntent().getIntExtra(ASPECT_Y, 0)) : null;
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(cropped);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The largest centred part of src with width:height = ax:ay (src itself when ax or ay is not positive). */
	static Bitmap crop(Bitmap src, int ax, int ay) {
		if (src == null || ax <= 0 || ay <= 0)
			return src;
		int w = src.getWidth(), h = src.getHeight();
		int cw = w, ch = h;
		if ((long) w * ay > (long) h * ax)
			cw = (int) ((long) h * ax / ay);
		else
			ch = (int) ((long) w * ay / ax);
		if (cw == w && ch == h)
			return src;
		return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
	}

	private void save() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			cropped.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
		finish();
	}
}
