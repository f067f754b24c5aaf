/*
 * Offers a fixed set of chat background images in the shared gallery grid layout. A tap saves the
 * chosen full-size drawable as a JPEG named after MessageFragment.remoteFrom plus "_bg.jpg"
 * through SipChatManage, then closes the screen. filesDraw holds the thumbnails shown in the cells
 * and filesDraw1 holds the full-size images at the same indices. Both arrays must keep the same
 * order and length, because getCount uses filesDraw while getView indexes both.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Global;
import com.velnenia.utils.SipChatManage;

import java.io.File;

public class ImageGridScreenBG extends Activity implements View.OnClickListener {

	File[] listFile;
	int[] filesDraw , filesDraw1;
	private ImageAdapter imageAdapter;
	private String[] arrPath;
	Bitmap bmp;
	Context context = this;
	Global global = null ;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);
		global = new Global();
		TextView info = (TextView) findViewById(R.id.info);
		info.setText(getResources().getString(R.string.background_gallery));
		findViewById(R.id.back_btn).setOnClickListener(this);
		// The list is built in and can never be empty, so the empty-state view is hidden without
		// any check.
		findViewById(R.id.noFileView).setVisibility(View.GONE);
		GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		
		// These are the full-size images that get saved; each index must match the thumbnail at
		// the same index in filesDraw.
		filesDraw1 = new int[] {R.drawable.bg_1,R.drawable.bg_2, R.drawable.bg_13,
				R.drawable.bg_14, R.drawable.bg_15,R.drawable.bg_22,R.drawable.bg_24, R.drawable.bg_29,
				R.drawable.bg_30};
		
		filesDraw = new int[] {R.drawable.bg_1t,R.drawable.bg_2t, R.drawable.bg_13t,
				R.drawable.bg_14t, R.drawable.bg_15t,R.drawable.bg_22t,R.drawable.bg_24t, R.drawable.bg_29t,
				R.drawable.bg_30t};
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
	}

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

			// The count comes from the thumbnails, so filesDraw1 needs at least as many entries,
			// or getView throws for the extra positions.
			return filesDraw.length;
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
				
				// No entry is a video, so the video overlay is always hidden, including on
				// recycled cells.
				holder.imageviewVideo.setVisibility(View.GONE);
				
				holder.imageview.setImageDrawable(getResources().getDrawable(filesDraw[position]));
				
			// The tag holds the full-size resource id, so a tap decodes the large image instead of
			// the thumbnail shown in the cell.
			holder.imageview.setTag(filesDraw1[position]);
			//*************************Click Event OF IMAGE*******************
			holder.imageview.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{

					try  
					{
						
					ImageView imgV = (ImageView) v;
					final Integer img = (Integer) imgV.getTag();
					
					
					// With no remote party set, nothing is saved, but the screen still closes.
					if(MessageFragment.remoteFrom!=null){
						// The old background file is deleted before the new one is written. A null
						// return from saveImage is turned into an exception so that the catch
						// block reports it.
						SipChatManage.deleteImageFiles( new StringBuilder().append(MessageFragment.remoteFrom).append("_bg").append(".jpg").toString());
						if (SipChatManage.saveImage(BitmapFactory.decodeResource(context.getResources(), img), new StringBuilder().append(MessageFragment.remoteFrom).append("_bg").append(".jpg").toString()) == null)
							throw new IllegalStateException("background not written");
					}
					
				}
				catch (Exception e)
				{
					// Any failure is logged and reported to the user. The finally block still runs, so every tap
					// closes the screen.
					Log.e("ImageGridScreenBG", "Saving chat background failed", e);
					Toast.makeText(context, "Could not save the background", Toast.LENGTH_SHORT).show();
					return;
				}
				finally 
				{
					onBackPressed();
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
