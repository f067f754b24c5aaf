/*
 * Lets the user pick pictures for the chat held in Settings.mulnum and hands them to that chat.
 * The picker result becomes a list of Uris, each one is resolved to a readable file path, with
 * content addresses copied into the app folder, and the paths go into MyArray.Imagelist. When at
 * least one picture survives and a chat number is set, the chat screen is reopened to send them;
 * otherwise a toast says that nothing was picked.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks several pictures from the gallery for the chat in Settings.mulnum / mulname. The
 * pictures go to MyArray.Imagelist ("id", "name", "path" = a file path), Settings.SHAREMULIMAGE is
 * set, and the chat is opened again; MessageFragment.onResume sends them.
 */
public class SelectImage extends Activity {

	static final int PICK_IMAGES = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation so that the picker is not opened a second time while its result is
		// still pending.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(pick, PICK_IMAGES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGES) {
			return;
		}
		List<Uri> picked = new ArrayList<Uri>();
		if (resultCode == RESULT_OK && data != null) {
			// Several pictures come back as ClipData; a single pick may come only as the intent's
			// data.
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					picked.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				picked.add(data.getData());
			}
		}
		// The list is replaced, not extended, so pictures from an earlier pick do not remain in
		// it.
		MyArray.Imagelist = new ArrayList<HashMap<String, String>>();
		for (Uri uri : picked) {
			String path = toFile(uri, MyArray.Imagelist.size());
			if (path != null) {
				HashMap<String, String> image = new HashMap<String, String>();
				// The id is the list size before adding, so ids run 0, 1, 2 without gaps: with
				// three picks where the second copy fails, the ids are "0" and "1".
				image.put("id", String.valueOf(MyArray.Imagelist.size()));
				image.put("name", new File(path).getName());
				image.put("path", path);
				MyArray.Imagelist.add(image);
			}
		}
		if (MyArray.Imagelist.size() > 0 && Settings.mulnum != null) {
			Settings.SHAREMULIMAGE = "yes";
			MessageFragment.remoteFrom = Settings.mulnum;
			Intent chat = new Intent(this, MessageActivity.class);
			chat.putExtras(MessageFragment.getArguments(Settings.mulnum, Settings.mulnum, Settings.mulname));
			// The chat below is replaced, so one chat screen stays.
			chat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK);
			startActivity(chat);
		} else {
			Toast.makeText(this, R.string.select_image_none, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** A file path for the picture: its own for a file address, else a copy in the app folder. */
	private String toFile(Uri uri, int index) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The index part keeps the names of copies made within the same millisecond apart.
		String path = Utils.getFolderPath() + System.currentTimeMillis() + "_" + index + ".jpg";
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = getContentResolver().openInputStream(uri);
			fos = new FileOutputStream(path);
			UpdateProfileActivity.copyStream(is, fos);
			fos.close();
			is.close();
			return path;
		} catch (Exception e) {
			Utils.e("SelectImage", "copy failed " + e);
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
