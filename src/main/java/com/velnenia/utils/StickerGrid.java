/*
 * Builds a grid adapter of sticker images for one numbered tab, where each tab looks up a fixed
 * range of drawables named "sticker_" plus a number. The constructor records the tab, and
 * loadStickers resolves the names to resource ids and stores them. getCount, getItem and getView
 * then read that array, so loadStickers must run before rows are drawn. getView decodes each
 * drawable and resizes it using a size from getScreenDensity. Besides its own array, each load
 * also publishes the ids to the shared static sIconIds.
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

import java.util.ArrayList;
import java.util.List;

public class StickerGrid extends BaseAdapter{

	private final LayoutInflater inflater;
	private final Context activity;
	/**
	 * Both fields are static, so every instance shares them and they hold the most recent grid's
	 * values. Each grid keeps its own tab and icons below.
	 */
	public static Integer[] sIconIds = null;
	public static int tabType;
	private Integer[] mIconIds = null;
	private final int mTabType;
	public StickerGrid(Context activity, int type){

		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The static tabType is overwritten by each new grid, while mTabType keeps this grid's own
		// value for loadStickers.
		tabType = type;
		mTabType = type;
	}

	public void loadStickers(){		
		
		List<Integer> arr = new ArrayList<Integer>();
		// The local copy shadows the static field, so a later grid's constructor cannot change
		// which range this grid loads.
		int tabType = mTabType;
		
		int id;
		// Each branch scans names from a fixed start number up to a Settings limit; for tab 2 that
		// is sticker_44 through sticker_N, where N is STICKER_COUNT_SIZE2. A tab number outside 1
		// to 8 matches no branch and leaves an empty array.
		if(tabType == 1) {
			
			for(int i=1; i <= Settings.STICKER_COUNT_SIZE1; i++){
				String imageName = "sticker_" + i;
				// getIdentifier returns 0 when no drawable has that name, so gaps in the numbering
				// are skipped and the array can be shorter than the range.
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		else if(tabType == 2) {
			for(int i=44; i <= Settings.STICKER_COUNT_SIZE2; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		else if (tabType == 3) {
			for(int i = 64; i <= Settings.STICKER_COUNT_SIZE3; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		
		else if (tabType == 4) {
			for(int i = 89; i <= Settings.STICKER_COUNT_SIZE4; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		else if (tabType == 5) {
			for(int i = 114; i <= Settings.STICKER_COUNT_SIZE5; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		else if (tabType == 6) {
			for(int i = 134; i <= Settings.STICKER_COUNT_SIZE6; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		
		else if (tabType == 7) {
			for(int i = 154; i <= Settings.STICKER_COUNT_SIZE7; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		
		else if (tabType == 8) {
			for(int i = 174; i <= Settings.STICKER_COUNT_SIZE8; i++){
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + imageName, null,null); 
				if (id != 0)
					arr.add(id);   
			}
		}
		
		// Array order follows the loop order, which fixes each sticker's position in the grid.
		mIconIds = arr.toArray(new Integer[arr.size()]);
		sIconIds = mIconIds;

	}
	
	public int getCount() {
		// Until loadStickers has run, mIconIds is null and the grid reports no items.
		if (null == mIconIds)
			return 0;
		else
			return mIconIds.length;
	}

	/**
	 * Before loadStickers has run the array is null, so this throws; position must be below
	 * getCount.
	 */
	public Object getItem(int position) {
		return mIconIds[position];
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		CustomEmojis.ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so inflating and looking up
		// the ImageView happen only for new rows.
		if (convertView == null) {
			viewHolder = new CustomEmojis.ViewHolder();
			convertView = inflater.inflate(R.layout.grid_row, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.event);
			viewHolder.imageView.setPadding(0, 10, 0, 10);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomEmojis.ViewHolder) convertView.getTag();
		}
		// The bitmap is decoded on every call, including for recycled rows.
		Bitmap stickrbitmap = BitmapFactory.decodeResource(activity.getResources(), mIconIds[position]);
		viewHolder.imageView.setImageBitmap(stickrbitmap);
		// When Utils.scaleImage returns a drawable, its bitmap replaces the one just set; on null
		// the unscaled bitmap stays.
		BitmapDrawable draw = Utils.scaleImage(viewHolder.imageView, Utils.getSizeInPixel(getScreenDensity(), activity));
		if(null != draw)
			viewHolder.imageView.setImageBitmap(draw.getBitmap());		
		return convertView;
	}
	/**
	 * Maps the device density bucket to the value passed to Utils.getSizeInPixel: for example
	 * DENSITY_HIGH gives 75, and buckets not listed, such as DENSITY_XXXHIGH, fall to 55. It reads
	 * the display of Global's application context, not the grid's own context.
	 */
	public final int getScreenDensity() {
		int densityDpi = Global.getAppContext().getResources()
	            .getDisplayMetrics().densityDpi;
	    switch (densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	        return 30;
	    case DisplayMetrics.DENSITY_MEDIUM:
	       return 50;
	    case DisplayMetrics.DENSITY_TV:
	        return 100;
	    case DisplayMetrics.DENSITY_HIGH:
	        return 75;
	    case DisplayMetrics.DENSITY_XHIGH:
	        return 100;
	    case DisplayMetrics.DENSITY_XXHIGH:
	        return 100;
	    default:
	        return 55;
	    }
	}
}
