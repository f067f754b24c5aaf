/*
 * Displays a grid of chat media files taken from Global.getChatMedaiArray(). Each entry is a
 * string whose fields are separated by "@@!@!!@!@@", and the fourth field is a file name under
 * Utils.getFolderPath(). onCreate loads the list, toggles the empty-state view and attaches
 * ImageAdapter, which reads fileArr each time a cell is bound. Entries containing ".mp4" get a
 * generated video thumbnail with an overlay icon, other entries are loaded through
 * Utils.displayImage, and files that no longer exist show an empty cell. Tapping a cell hands the
 * file to an external viewer with ACTION_VIEW.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Global;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageGridScreen extends Activity implements View.OnClickListener {

	File[] listFile;
	ArrayList<String> fileArr = new ArrayList<String>();
	private ImageAdapter imageAdapter;
	private String[] arrPath;
	Bitmap bmp;
	final static public String CAMERA_IMAGE_BUCKET_NAME = Environment
            .getExternalStorageDirectory().toString() + "/DCIM/Camera";
	   /**
	    * Computed once, when the class is loaded, by passing the camera folder path through
	    * getBucketId.
	    */
	   final static public String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
	Context context = this;
	String tempStr = null;
	TextView AllMediaText ;
	Global global = null ;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);
		global = new Global();
		TextView info = (TextView) findViewById(R.id.info);
		info.setText(getResources().getString(R.string.view_all_media));
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		AllMediaText = (TextView) findViewById(R.id.all_media_text) ;
		// The hint wraps whatever text MessageFragment.fullFromText holds at this moment, so that
		// static view must already exist when this screen opens.
		AllMediaText.setText(getResources().getString(R.string.all_media_hint_text1)+" "+MessageFragment.fullFromText.getText().toString()+" "+getResources().getString(R.string.all_media_hint_text2));

		if (fileArr == null) {

			fileArr = new ArrayList<String>();

		} else {

			fileArr.clear();

		}

		// The list returned by Global replaces the field, so the clear above only empties the
		// initial list. The result may be null, which the check below and getCount both handle.
		fileArr = global.getChatMedaiArray();
		
	
		if (fileArr != null && fileArr.size() > 0) {

			findViewById(R.id.noFileView).setVisibility(View.GONE);

		} else {

			findViewById(R.id.noFileView).setVisibility(View.VISIBLE);
		}
		
		GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
	}

	 /**
	  * The path is lowercased before hashing, so two paths that differ only in letter case give
	  * the same id.
	  */
	 public static String getBucketId(String path) {
	        return String.valueOf(path.toLowerCase().hashCode());
	    }

	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {

		case R.id.back_btn:
			onBackPressed();			
			break;

		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key triggers onBackPressed and is then still passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			// A null list gives an empty grid instead of an exception.
			return fileArr == null ? 0 : fileArr.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final  ViewHolder holder;
			// Recycled cells keep their holder in the view tag, so the child views are looked up
			// only once for each inflated cell.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item2, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.thumbImage);
				holder.imageviewVideo = (ImageView) convertView
						.findViewById(R.id.thumbImageVideo);
				holder.frame = (FrameLayout) convertView
						.findViewById(R.id.frame);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			// Every entry needs at least four fields; with fewer, indexing the fourth throws
			// ArrayIndexOutOfBoundsException while the row is bound.
			String[] arrTemp = fileArr.get(position).split("@@!@!!@!@@");
			
			 String fcontent =  new StringBuilder().append(Utils.getFolderPath()).append(arrTemp[3].trim()).toString();
				
			if (SipChatManage.checkFilexist(fileArr.get(position))) {
				
				// The video test checks the whole entry string for ".mp4", not just the file-name
				// field.
				if(fileArr.get(position).contains(".mp4")) {
					holder.imageviewVideo.setVisibility(View.VISIBLE);
					// MINI_KIND asks for the small thumbnail size, which is created right here
					// while the row is being bound.
					Bitmap ThumbImage = ThumbnailUtils.createVideoThumbnail(fcontent,MediaStore.Video.Thumbnails.MINI_KIND);
					holder.imageview.setImageBitmap(ThumbImage);
					
				} else {
					holder.imageviewVideo.setVisibility(View.GONE);
					
					Utils.displayImage("file://" + fcontent, holder.imageview,ImageGridScreen.this.context);
				}
				
				
			} else {
				// Because cells are recycled, both the overlay and the bitmap are cleared, so a
				// missing file never shows the previous row's image.
				holder.imageviewVideo.setVisibility(View.GONE);
				holder.imageview.setImageBitmap(null);
			}
			// The full entry string goes into the tag so that the click handler can rebuild the
			// file path without knowing the position.
			holder.imageview.setTag(fileArr.get(position));
			//*************************Click Event OF IMAGE*******************
			holder.imageview.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
						
					ImageView imgV = (ImageView) v;
					final String img = (String) imgV.getTag();
					String [] arr = img.split("@@!@!!@!@@");
					String fcontent =  new StringBuilder().append(Utils.getFolderPath()).append(arr[3].trim()).toString();
				
					if(img!=null){
						if(img.contains(".jpg")) {
							File imge = new File(fcontent);
							Intent i = new Intent();
					        i.setAction(Intent.ACTION_VIEW);
					        Utils.le("","image patjh :: "+Uri.fromFile(imge));
					        i.setDataAndType(Uri.fromFile(imge), "image/*");
					        startActivity(i);	
						}
						else {
							    File videoFile2Play = new File(fcontent);
						         Intent i = new Intent();
						         i.setAction(android.content.Intent.ACTION_VIEW);
						         i.setDataAndType(Uri.fromFile(videoFile2Play), "video/mp4");
						         startActivity(i);
						}
						
					}
				
				}
				
			});

			return convertView;
		}

	}
	
	class ViewHolder {
		ImageView imageview, imageviewVideo;
		FrameLayout frame;
	}
	
	 @Override
     protected void onDestroy() {
         super.onDestroy();
     }
	 
	
}
