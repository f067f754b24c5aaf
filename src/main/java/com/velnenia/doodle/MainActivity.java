/*
 * Runs a doodle screen built around a DrawingView, with dialogs for pattern brushes and sizes,
 * eraser sizes, colors, clearing the canvas and picking a gallery image as the background. Each
 * choice is pushed into the DrawingView (erase flag, brush size, last brush size, color) and into
 * the static Settings.mode and Settings.sweet, which hold the brush mode and the decoded pattern
 * bitmap. onCreate must run first, because it looks up the views and loads the brush sizes that
 * every listener reads. Saving renders the view to JPEG bytes, returns them in the "bitmap" extra
 * of the result intent and finishes the activity.
 */
package com.velnenia.doodle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.screens.UpdateProfileActivity;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The activity itself is the click listener for the toolbar views set up in onCreate, and onClick
 * dispatches on the clicked view's id; the dialog buttons get their own anonymous listeners.
 */
public class MainActivity extends Activity implements OnClickListener {
	// custom drawing view

	private DrawingView drawView;
	// buttons

	private ImageView eraseBtn;
	/**
	 * Assigned twice in onCreate, first to the draw button and then to the color-menu view, so
	 * after onCreate it refers to the color-menu view; both views still reach onClick.
	 */
	private ImageView drawBtn;
	private ImageView newBtn;
	/**
	 * Nothing in this class assigns it, so it stays null and the view != currPaint checks pass for
	 * every non-null view.
	 */
	private ImageView currPaint;
	private ImageView colorslct;
	private TextView saveBtn;
	private ImageView colormenu;
	private ImageView attachment;
	/**
	 * Holds the last ImageButton that iconClicked switched to the pressed drawable.
	 */
	private ImageView currIcon;

	/**
	 * Read once from integer resources in onCreate and widened to float; the size dialogs pass
	 * these to DrawingView.setBrushSize and setLastBrushSize.
	 */
	private float smallBrush, mediumBrush, largeBrush, extraLargeBrush,
			superLargeBrush;
	private TextView bk_button;
	/**
	 * Tag of the last pattern view handled; ImageSelector splits it on "_" to find the pattern
	 * family.
	 */
	private String nameimg;
	/**
	 * Target file for the raw copy of a picked gallery image; its name is reused for the
	 * compressed copy.
	 */
	private File mFileTemp;
	private Drawable backgroundDrawable;
	/**
	 * Request code sent by openGallery and matched in onActivityResult.
	 */
	final int SELECT_PICTURE = 1;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.doodle_activity_main);
		// get drawing view
		drawView = (DrawingView) findViewById(R.id.drawing);
		attachment = (ImageView) findViewById(R.id.attachment);

		// Settings.mode is static and outlives this activity, so it is reset to "brush" each time
		// the screen is created.
		Settings.mode = "brush";

		attachment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openGallery();
			}
		});

		// Must be set before a gallery result arrives, since onActivityResult writes the picked
		// image into this file.
		mFileTemp = UpdateProfileActivity.forImageInitial(this);

		/* paint size view */

		smallBrush = getResources().getInteger(R.integer.small_size);
		mediumBrush = getResources().getInteger(R.integer.medium_size);
		largeBrush = getResources().getInteger(R.integer.large_size);
		extraLargeBrush = getResources().getInteger(R.integer.extra_large_size);
		superLargeBrush = getResources().getInteger(R.integer.super_large_size);

		// draw button

		drawBtn = (ImageView) findViewById(R.id.draw_btn);
		drawBtn.setOnClickListener(this);
		bk_button = (TextView) findViewById(R.id.bk_button);
		bk_button.setOnClickListener(this);
		// set initial size
		drawView.setBrushSize(mediumBrush);

		// erase button
		eraseBtn = (ImageView) findViewById(R.id.erase_btn);
		eraseBtn.setOnClickListener(this);

		// new button
		newBtn = (ImageView) findViewById(R.id.new_btn);
		newBtn.setOnClickListener(this);

		// save button
		saveBtn = (TextView) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);

		// The color-menu view reuses the drawBtn field and routes its clicks to onClick, which
		// opens the color dialog for R.id.colormenu.
		drawBtn = (ImageView) findViewById(R.id.colormenu);
		drawBtn.setOnClickListener(this);

	}

	/**
	 * Starts the system picker for any image type; the chosen content Uri comes back in
	 * onActivityResult under SELECT_PICTURE.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Only RESULT_OK results are handled. A picked image is copied to mFileTemp, compressed into a
	 * file with the same name under Utils.getFolderPath(), and set as the drawing view's
	 * background so strokes are drawn over it. Any exception in these steps is logged and shown in
	 * a toast, and a failed load leaves the previous background as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PICTURE:
				// Both streams start as null so the catch block can close whichever one was opened
				// before the failure.
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = getContentResolver().openInputStream(
							data.getData());
					fos = new FileOutputStream(mFileTemp);
					UpdateProfileActivity.copyStream(is, fos);
					// The streams are closed before compressImage reads mFileTemp by path, so the
					// whole copied image is in the file when it is read.
					fos.close();
					is.close();
					// The destination path is Utils.getFolderPath() joined directly to the temp
					// file's name, with no separator added here; the returned bitmap becomes the
					// canvas background.
					Bitmap sendBitmap = SipChatManage.compressImage(
							mFileTemp.getPath(), (Utils.getFolderPath())
									+ mFileTemp.getName());
					backgroundDrawable = new BitmapDrawable(sendBitmap);
					// Setting the view background, not drawing into the canvas, keeps the picture
					// underneath the strokes.
					drawView.setBackgroundDrawable(backgroundDrawable);
					System.gc();
					Runtime.getRuntime().gc();
				} catch (Exception e) {
					// Reached on any failure, including a null Uri or a failed copy, so streams
					// left open are closed here.
					Utils.closeQuietly(fos);
					Utils.closeQuietly(is);
					Log.e("", "cannot copy picked image", e);
					Toast.makeText(MainActivity.this, "Unable to load the selected image", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// super.onActivityResult is reached only when resultCode is RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Scales the bitmap to the display size, scaling x and y separately, so the aspect ratio is
	 * not kept; e.g. a 500x1000 bitmap on a 1080x1920 display gets scales 2.16 and 1.92 and comes
	 * back 1080x1920.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int newWidth = size.x; 
		int newHeight = size.y;

		int width = bm.getWidth();
		int height = bm.getHeight();
		// The float cast avoids integer division: 1080 / 500 in ints would give 2, not 2.16.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP

		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	// user clicked paint
	public void paintClicked(View view) {
		// use chosen color
		drawView.setErase(false);
		drawView.setBrushSize(drawView.getLastBrushSize());
		if (view != currPaint) {
			ImageView imgView = (ImageView) view;
			// The view's tag string goes straight to setColor; a view with no tag throws here, and
			// the color dialog's listeners catch that and still dismiss.
			String color = view.getTag().toString();
			drawView.setColor(color);
		}
	}

	/**
	 * Does what paintClicked does, then also marks the clicked button with the pressed drawable
	 * and remembers it in currIcon.
	 */
	public void iconClicked(View view) {
		// use chosen color
		drawView.setErase(false);
		drawView.setBrushSize(drawView.getLastBrushSize());
		if (view != currPaint) {
			// The view must be an ImageButton; a plain ImageView would throw ClassCastException
			// here.
			ImageButton imgView = (ImageButton) view;
			String color = view.getTag().toString();
			drawView.setColor(color);
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.paint_pressed_con));
			currIcon = (ImageButton) view;
		}
	}

	/**
	 * The view's tag must be the name of a drawable in the "com.velnenia" package. The decoded
	 * bitmap is stored in Settings.sweet. An unknown name makes getIdentifier return 0.
	 */
	public void ImagePattern(View v) {
		nameimg = v.getTag().toString();
		int patternID = getResources().getIdentifier(nameimg, "drawable",
				"com.velnenia");
		// The decoded bitmap replaces Settings.sweet whatever the current Settings.mode is.
		Settings.sweet = BitmapFactory.decodeResource(getResources(), patternID);

	}

	/**
	 * Handles a pattern choice: it stores that pattern, sets the mode, then rebuilds the brush
	 * dialog so its five size buttons show the chosen pattern family.
	 */
	public void ImageSelector(final View v, final Dialog brushDialog) {
		nameimg = v.getTag().toString();
		// Setting the content view again replaces every view in the dialog, which is why all size
		// and pattern listeners below are attached again instead of reusing those from onClick.
		brushDialog.setContentView(R.layout.doodle_brush_chooser);
		int patternID = getResources().getIdentifier(nameimg, "drawable",
				"com.velnenia");
		Settings.sweet = BitmapFactory.decodeResource(getResources(), patternID);
		// Only the medium_brush1 view selects plain "brush" mode; every other pattern view selects
		// "image" mode.
		if (v.getId() == R.id.medium_brush1) {
			Settings.mode = "brush";
		} else {
			Settings.mode = "image";
		}

		// The family prefix is the text before the first "_", e.g. tag "star_1" gives "star"; a
		// tag with no "_" gives the whole tag as tag[0].
		String[] tag = nameimg.split("_");
		// Size buttons map to suffixes in reverse: small gets _6, medium _5, large _4, extra large
		// _3 and super large _2.
		int patternID6 = getResources().getIdentifier(tag[0] + "_6",
				"drawable", "com.velnenia");
		ImageView small_brush = (ImageView) brushDialog
				.findViewById(R.id.small_brush);
		small_brush.setImageResource(patternID6);
		// The tag is set so that ImagePattern, called from the size listener, decodes the image
		// that matches the size picked.
		small_brush.setTag(tag[0] + "_6");

		int patternID5 = getResources().getIdentifier(tag[0] + "_5",
				"drawable", "com.velnenia");
		ImageView medium_brush = (ImageView) brushDialog
				.findViewById(R.id.medium_brush);
		medium_brush.setImageResource(patternID5);
		medium_brush.setTag(tag[0] + "_5");

		int patternID4 = getResources().getIdentifier(tag[0] + "_4",
				"drawable", "com.velnenia");
		ImageView large_brush = (ImageView) brushDialog
				.findViewById(R.id.large_brush);
		large_brush.setImageResource(patternID4);
		large_brush.setTag(tag[0] + "_4");

		int patternID3 = getResources().getIdentifier(tag[0] + "_3",
				"drawable", "com.velnenia");
		ImageView extra_large_brush = (ImageView) brushDialog
				.findViewById(R.id.extra_large_brush);
		extra_large_brush.setImageResource(patternID3);
		extra_large_brush.setTag(tag[0] + "_3");

		int patternID2 = getResources().getIdentifier(tag[0] + "_2",
				"drawable", "com.velnenia");
		ImageView super_large_brush = (ImageView) brushDialog
				.findViewById(R.id.super_large_brush);
		super_large_brush.setImageResource(patternID2);
		super_large_brush.setTag(tag[0] + "_2");

		// These size listeners leave Settings.mode as set above, unlike the medium to super-large
		// listeners in onClick, which force "image".
		small_brush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.setErase(false);
				ImagePattern(v);
				drawView.setBrushSize(smallBrush);
				drawView.setLastBrushSize(smallBrush);
				brushDialog.dismiss();
			}
		});
		medium_brush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.setErase(false);
				ImagePattern(v);
				drawView.setBrushSize(mediumBrush);
				drawView.setLastBrushSize(mediumBrush);
				brushDialog.dismiss();
			}
		});
		large_brush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.setErase(false);
				ImagePattern(v);
				drawView.setBrushSize(largeBrush);
				drawView.setLastBrushSize(largeBrush);
				brushDialog.dismiss();
			}
		});
		extra_large_brush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.setErase(false);
				ImagePattern(v);
				drawView.setBrushSize(extraLargeBrush);
				drawView.setLastBrushSize(extraLargeBrush);
				brushDialog.dismiss();
			}
		});
		super_large_brush.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.setErase(false);
				ImagePattern(v);
				drawView.setBrushSize(superLargeBrush);
				drawView.setLastBrushSize(superLargeBrush);
				brushDialog.dismiss();
			}
		});

		ImageView mediumBtn1 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush1);
		// Sets "brush" and then calls ImageSelector, which sets "brush" again from the view id;
		// the finally block makes sure the dialog is rebuilt even if the assignment threw.
		mediumBtn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Settings.mode = "brush";
				} catch (Exception e) {
				} finally {
					ImageSelector(v, brushDialog);
				}
			}
		});

		// Each remaining pattern view reruns ImageSelector on the same dialog, so every pattern
		// click rebuilds the dialog and attaches fresh listeners.
		ImageView mediumBtn10 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush10);

		// the click-listener
		mediumBtn10.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn2 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush2);

		// the click-listener
		mediumBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn3 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush3);

		// the click-listener
		mediumBtn3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn4 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush4);

		// the click-listener
		mediumBtn4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn5 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush5);

		// the click-listener
		mediumBtn5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn6 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush6);

		// the click-listener
		mediumBtn6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn7 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush7);

		// the click-listener
		mediumBtn7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn8 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush8);

		// the click-listener
		mediumBtn8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

		ImageView mediumBtn9 = (ImageView) brushDialog
				.findViewById(R.id.medium_brush9);

		// the click-listener
		mediumBtn9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImageSelector(v, brushDialog);
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Each branch builds a new Dialog on every click, so no dialog state carries over between
		// openings.
		if (view.getId() == R.id.draw_btn) {
			// draw button clicked
			final Dialog brushDialog = new Dialog(this);
			brushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			brushDialog.setContentView(R.layout.doodle_brush_chooser);
			ImageView smallBtn = (ImageView) brushDialog
					.findViewById(R.id.small_brush);
			// Unlike the other four size buttons, small does not set Settings.mode, so it keeps
			// whatever mode was last chosen ("brush" after onCreate).
			smallBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(false);
					ImagePattern(v);
					drawView.setBrushSize(smallBrush);
					drawView.setLastBrushSize(smallBrush);
					brushDialog.dismiss();

				}
			});
			ImageView mediumBtn = (ImageView) brushDialog
					.findViewById(R.id.medium_brush);
			mediumBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(false);
					ImagePattern(v);
					drawView.setBrushSize(mediumBrush);
					drawView.setLastBrushSize(mediumBrush);
					// Picking this size switches to "image" mode even if the current pattern was
					// chosen as a plain brush.
					Settings.mode = "image";
					brushDialog.dismiss();
				}
			});
			ImageView largeBtn = (ImageView) brushDialog
					.findViewById(R.id.large_brush);
			largeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(false);
					ImagePattern(v);
					drawView.setBrushSize(largeBrush);
					drawView.setLastBrushSize(largeBrush);
					Settings.mode = "image";
					brushDialog.dismiss();
				}
			});
			ImageView extralargeBtn = (ImageView) brushDialog
					.findViewById(R.id.extra_large_brush);
			extralargeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(false);
					ImagePattern(v);
					drawView.setBrushSize(extraLargeBrush);
					drawView.setLastBrushSize(extraLargeBrush);
					Settings.mode = "image";
					brushDialog.dismiss();
				}
			});
			ImageView superlargeBtn = (ImageView) brushDialog
					.findViewById(R.id.super_large_brush);
			superlargeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(false);
					ImagePattern(v);
					drawView.setBrushSize(superLargeBrush);
					drawView.setLastBrushSize(superLargeBrush);
					Settings.mode = "image";
					brushDialog.dismiss();
				}
			});

			// These ten pattern views are wired the same way as in ImageSelector, which takes over
			// after the first pattern click.
			ImageView mediumBtn1 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush1);
			mediumBtn1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Settings.mode = "brush";
					} catch (Exception e) {
					} finally {
						ImageSelector(v, brushDialog);
					}
				}
			});

			ImageView mediumBtn10 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush10);

			// the click-listener
			mediumBtn10.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn2 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush2);

			// the click-listener
			mediumBtn2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn3 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush3);

			// the click-listener
			mediumBtn3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn4 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush4);

			// the click-listener
			mediumBtn4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn5 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush5);

			// the click-listener
			mediumBtn5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn6 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush6);

			// the click-listener
			mediumBtn6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn7 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush7);

			// the click-listener
			mediumBtn7.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn8 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush8);

			// the click-listener
			mediumBtn8.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			ImageView mediumBtn9 = (ImageView) brushDialog
					.findViewById(R.id.medium_brush9);

			// the click-listener
			mediumBtn9.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ImageSelector(v, brushDialog);
				}
			});

			brushDialog.show();
		} else if (view.getId() == R.id.erase_btn) {
			// switch to erase - choose size
			final Dialog brushDialog = new Dialog(this);
			brushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The eraser layout offers only three sizes, so only small, medium and large are wired
			// here.
			brushDialog.setContentView(R.layout.doodle_brush_chooser_eraser);
			ImageView smallBtn = (ImageView) brushDialog
					.findViewById(R.id.small_brush);
			smallBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The eraser sets the brush size but not the last brush size, so paintClicked
					// and iconClicked can restore the drawing size afterwards.
					drawView.setErase(true);
					drawView.setBrushSize(smallBrush);
					brushDialog.dismiss();
				}
			});
			ImageView mediumBtn = (ImageView) brushDialog
					.findViewById(R.id.medium_brush);
			mediumBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(true);
					drawView.setBrushSize(mediumBrush);
					brushDialog.dismiss();
				}
			});
			ImageView largeBtn = (ImageView) brushDialog
					.findViewById(R.id.large_brush);
			largeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					drawView.setErase(true);
					drawView.setBrushSize(largeBrush);
					brushDialog.dismiss();
				}
			});
			brushDialog.show();
		} else if (view.getId() == R.id.new_btn) {
			// new button
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView desc = (TextView) dialog.findViewById(R.id.desc);
			Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
			Button buttoncancel = (Button) dialog
					.findViewById(R.id.buttonCancel);
			ImageView iconimage = (ImageView) dialog
					.findViewById(R.id.imageView);
			ImageView iconimage1 = (ImageView) dialog
					.findViewById(R.id.imageView1);
			// Both icons in the shared alert layout are hidden and the cancel button shown; the
			// save dialog uses the same setup.
			iconimage1.setVisibility(View.GONE);
			iconimage.setVisibility(View.GONE);
			buttoncancel.setVisibility(View.VISIBLE);

			Utils.setFontStyle(MainActivity.this, buttonok);
			Utils.setFontStyle(MainActivity.this, buttoncancel);
			Utils.setFontStyle(MainActivity.this, title);
			Utils.setFontStyle(MainActivity.this, desc);

			title.setText(getString(R.string.new_drawing));
			desc.setText(getString(R.string.start_new_drawing_text));

			Utils.setFontStyle(MainActivity.this, title);
			buttonok.setText(getString(R.string.ok));
			buttoncancel.setText(getString(R.string.cancel));
			buttonok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The gallery background is removed before startNew, so the new drawing starts
					// blank rather than over the old picture.
					drawView.setBackgroundDrawable(null);
					drawView.startNew();
					dialog.dismiss();
				}
			});

			buttoncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();

		} else if (view.getId() == R.id.save_btn) {

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView desc = (TextView) dialog.findViewById(R.id.desc);
			Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
			Button buttoncancel = (Button) dialog
					.findViewById(R.id.buttonCancel);
			ImageView iconimage = (ImageView) dialog
					.findViewById(R.id.imageView);
			ImageView iconimage1 = (ImageView) dialog
					.findViewById(R.id.imageView1);
			iconimage1.setVisibility(View.GONE);
			iconimage.setVisibility(View.GONE);
			buttoncancel.setVisibility(View.VISIBLE);

			Utils.setFontStyle(MainActivity.this, buttonok);
			Utils.setFontStyle(MainActivity.this, buttoncancel);
			Utils.setFontStyle(MainActivity.this, title);
			Utils.setFontStyle(MainActivity.this, desc);

			title.setText(getString(R.string.save_drawing));
			desc.setText(getString(R.string.save_drawing_to_gallery));

			Utils.setFontStyle(MainActivity.this, title);
			buttonok.setText(getString(R.string.ok));
			buttoncancel.setText(getString(R.string.cancel));
			buttonok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The drawing cache renders the whole view, background included, so a
						// gallery image chosen as the background appears in the saved JPEG.
						drawView.setDrawingCacheEnabled(true);
						Bitmap bitmapOg = drawView.getDrawingCache();
						if (bitmapOg != null) {
							// return the drawing as JPEG bytes to the caller
							ByteArrayOutputStream bs = new ByteArrayOutputStream();
							// Quality 100 is the highest JPEG setting, so the output file is as
							// large as it gets.
							bitmapOg.compress(Bitmap.CompressFormat.JPEG, 100,
									bs);
							byte[] byteArray = bs.toByteArray();
							// The launching intent is reused as the result intent; the caller
							// reads the byte array under the "bitmap" key and has to decode it
							// itself.
							Intent intent = getIntent();
							intent.putExtra("bitmap", byteArray);
							setResult(Activity.RESULT_OK, intent);
						}
						// Frees the cached bitmap once its bytes have been copied into byteArray.
						drawView.destroyDrawingCache();

					} catch (Exception e) {
					} finally {
						// finish runs in finally, so the screen closes even if the cache was null
						// or an exception occurred; in those cases setResult was never called and
						// the caller gets the default RESULT_CANCELED.
						finish();

						dialog.cancel();
					}
				}
			});

			buttoncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();

		} else if (view.getId() == R.id.bk_button) {

			// Closes without calling setResult, so the caller gets no drawing back.
			finish();
		} else if (view.getId() == R.id.colormenu) {

			// Every color view's listener calls paintClicked, discards any exception from it and
			// dismisses the dialog in finally, so the dialog closes even for a bad tag.
			final Dialog brushDialog = new Dialog(this);
			brushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			brushDialog.setContentView(R.layout.doodle_brush_chooser_color);
			ImageView color1 = (ImageView) brushDialog
					.findViewById(R.id.color1);
			color1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color2 = (ImageView) brushDialog
					.findViewById(R.id.color2);
			color2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color3 = (ImageView) brushDialog
					.findViewById(R.id.color3);
			color3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color4 = (ImageView) brushDialog
					.findViewById(R.id.color4);
			color4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color5 = (ImageView) brushDialog
					.findViewById(R.id.color5);
			color5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color6 = (ImageView) brushDialog
					.findViewById(R.id.color6);
			color6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color7 = (ImageView) brushDialog
					.findViewById(R.id.color7);
			color7.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color8 = (ImageView) brushDialog
					.findViewById(R.id.color8);
			color8.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color9 = (ImageView) brushDialog
					.findViewById(R.id.color9);
			color9.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color10 = (ImageView) brushDialog
					.findViewById(R.id.color10);
			color10.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});

			ImageView color12 = (ImageView) brushDialog
					.findViewById(R.id.color12);
			color12.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color13 = (ImageView) brushDialog
					.findViewById(R.id.color13);
			color13.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color14 = (ImageView) brushDialog
					.findViewById(R.id.color14);
			color14.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			// The variable color15 is bound to R.id.color11, so the color11 view gets a listener;
			// no view is looked up under R.id.color15.
			ImageView color15 = (ImageView) brushDialog
					.findViewById(R.id.color11);
			color15.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			ImageView color16 = (ImageView) brushDialog
					.findViewById(R.id.color16);
			color16.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						paintClicked(v);
					} catch (Exception e) {
					} finally {
						brushDialog.dismiss();
					}
				}
			});
			// The dialog is shown only after every listener is attached, so no color can be tapped
			// before its handler exists.
			brushDialog.show();
		}
	}

}
