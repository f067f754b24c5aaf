/*
 * Builds a grid whose cells all show the "butt_plus" drawable, one per entry in MyArray.Imagelist
 * plus a spare cell while that list holds fewer than six entries. loadStickers fills the static
 * sIconIds, which getCount, getItem and getView read, so every instance shares the last loaded
 * array. getView resizes each image with a size from getScreenDensity, in the same way as the
 * other sticker grids.
 */
package com.velnenia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnenia.R;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.List;

public class StickerGrid1 extends BaseAdapter{
	int x = 0;
	private final LayoutInflater inflater;
	private final Context activity;
	public static Integer[] sIconIds = null;
	public static int tabType;
	public StickerGrid1(Context activity,int type){

		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Static, so the most recent constructor decides which branch loadStickers takes for all
		// instances.
		tabType = type;
	}

	public void loadStickers() {

		List<Integer> arr = new ArrayList<Integer>();

		int id;
		// Only tab 1 adds cells; any other tab stores an empty array.
		if (tabType == 1) {
			// Creating the list here also lets getView call Imagelist.size() without a null check.
			if(MyArray.Imagelist == null)
			{
				MyArray.Imagelist = new ArrayList<>();
			}
			// Example: with 3 entries the grid has 4 cells; with 6 or more it has exactly as many
			// cells as entries.
			int imagelength =MyArray.Imagelist.size();
			// One extra "add" slot while fewer than six images are chosen
			if(imagelength<6)
			{
				imagelength = imagelength+1;
			}
			
			for (int i = 1; i <=imagelength ; i++) {
				
				String imageName = "butt_plus";
				id = activity.getResources().getIdentifier(
						activity.getPackageName() + ":drawable/" + imageName,
						null, null);
				// If the drawable cannot be resolved, getIdentifier returns 0 and the grid ends up
				// empty.
				if (id != 0)
					arr.add(id);
			}
		}

		

		sIconIds = arr.toArray(new Integer[arr.size()]);

	}
	
	public int getCount() {
		if (null == sIconIds)
			return 0;
		else
			return sIconIds.length;
	}

	public Object getItem(int position) {
		return sIconIds[position];
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		CustomEmojis.ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CustomEmojis.ViewHolder();
			convertView = inflater.inflate(R.layout.grid_row1, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.event);

			viewHolder.imageView.setPadding(0, 10, 0, 10);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomEmojis.ViewHolder) convertView.getTag();
		}
		Bitmap stickrbitmap = BitmapFactory.decodeResource(activity.getResources(), sIconIds[position]);
		viewHolder.imageView.setImageBitmap(stickrbitmap);
		String id;
		// Positions past the list's end, such as the spare cell, are skipped so that get does not
		// throw.
		if(position < MyArray.Imagelist.size())
		{
			
			id=MyArray.Imagelist.get(position).get("id");
		}
		if(viewHolder.imageView != null)
		{
		BitmapDrawable draw = Utils.scaleImage(viewHolder.imageView, Utils.getSizeInPixel(getScreenDensity(), activity));
		if(null != draw)
			viewHolder.imageView.setImageBitmap(draw.getBitmap());
		}
		return convertView;
	}
	/**
	 * Same mapping as StickerGrid: low gives 30, medium 50, high 75, TV, xhigh and xxhigh 100,
	 * anything else 55.
	 */
	public final int getScreenDensity() {
		int densityDpi = Global.getAppContext().getResources()
	            .getDisplayMetrics().densityDpi;
	    switch (densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	        return 30;
	    case DisplayMetrics.DENSITY_MEDIUM:
	       return 50;
	    case DisplayMetrics.DENSITY_HIGH:
	        return 75;
	    case DisplayMetrics.DENSITY_TV:
	        return 100;
	    case DisplayMetrics.DENSITY_XXHIGH:
	        return 100;
	    case DisplayMetrics.DENSITY_XHIGH:
	    	return 100;
	    default:
	        return 55;
	    }
	}
}
