/*
 * Supplies a grid of sticker images for a tab number held in a static field shared by every
 * instance, plus a helper that recolors a NumberPicker. The constructor sets that tab,
 * loadStickers fills the static sIconIds for tab 1, and getCount, getItem and getView read
 * whichever static array the tab selects. getScreenDensity chooses the size passed to
 * Utils.getSizeInPixel from both the density bucket and the tab, so the same sticker can be drawn
 * at different sizes in different tabs. setNumberPickerTextColor is static and independent of the
 * grid.
 */
package com.velnenia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.velnenia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StickerGrids extends BaseAdapter{

	private final LayoutInflater inflater;
	private final Context activity;
	NumberPicker picker;
	public static Integer[] sIconIds = null;
	public static String [] sIconIds1 = null;
	public static int tabType;
	public StickerGrids(Context activity, int type){

		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Overwrites the tab for every instance, which changes both the array getCount reads and
		// the size getScreenDensity returns.
		tabType = type;
	}

	public void loadStickers() {

		List<Integer> arr = new ArrayList<Integer>();

		int id;
		
		// For any other tab, sIconIds keeps whatever an earlier load stored, because the
		// assignment sits inside this branch.
		if (tabType == 1) {

			// Tries sticker_44 up to sticker_N, where N is Settings.Multipleimagesize; names with
			// no drawable return 0 and are skipped.
			for (int i = 44; i <= Settings.Multipleimagesize; i++) {
				String imageName = "sticker_" + i;
				id = activity.getResources().getIdentifier(
						activity.getPackageName() + ":drawable/" + imageName,
						null, null);
				if (id != 0)
					arr.add(id);
			}
			sIconIds = arr.toArray(new Integer[arr.size()]);
		} 

	}
	
	public int getCount() {
		int result = 0;
		// Tab 3 counts sIconIds1, which loadStickers never fills; other tabs count sIconIds, and a
		// null array gives 0.
		if(tabType ==3)
		{
			result = (null == sIconIds1)?0:sIconIds1.length;
		}
		else
		{
			result = (null == sIconIds)?0:sIconIds.length;
		}
		return result;		
	}

	public Object getItem(int position) {
		return tabType == 3 ? sIconIds1[position] : sIconIds[position];
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		CustomEmojis.ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CustomEmojis.ViewHolder();
			// New rows inflate grid_row and are made visible explicitly; recycled rows reuse the
			// holder stored in their tag.
			convertView = inflater.inflate(R.layout.grid_row, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.event);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setPadding(0, 10, 0, 10);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomEmojis.ViewHolder) convertView.getTag();
		}
		Bitmap stickrbitmap = null;
		
		
		stickrbitmap = BitmapFactory.decodeResource(activity.getResources(), sIconIds[position]);
		
		viewHolder.imageView.setImageBitmap(stickrbitmap);
		
		// Same resize step as StickerGrid: a non-null drawable from Utils.scaleImage replaces the
		// decoded bitmap.
		BitmapDrawable draw = Utils.scaleImage(viewHolder.imageView, Utils.getSizeInPixel(getScreenDensity(), activity));
		if (null != draw)
			viewHolder.imageView.setImageBitmap(draw.getBitmap());
		
		return convertView;
	}

	public final int getScreenDensity() {
		int densityDpi = Global.getAppContext().getResources()
				.getDisplayMetrics().densityDpi;
		// Low and medium ignore the tab. The other buckets pick by tab: 14 gives 200, 2 or 4 gives
		// 70, 12 gives 150, 5 gives 120, and anything else gives 110.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			return 30;
		case DisplayMetrics.DENSITY_MEDIUM:
			return 50;
		case DisplayMetrics.DENSITY_HIGH:
			if (tabType == 14) {
				return 200;
			}
			else if(tabType == 2 || tabType == 4)
			{
				return 70;
			}
			else if(tabType == 12)
			{
				return 150;
			}
			else if(tabType == 5)
			{
				return 120;
			}
			else
			{
				return 110;
			}
		case DisplayMetrics.DENSITY_TV:
			if (tabType == 14) {
				return 200;
			}
			else if(tabType == 2 || tabType == 4)
			{
				return 70;
			}
			else if(tabType == 12)
			{
				return 150;
			}
			else if(tabType == 5)
			{
				return 120;
			}
			else
			{
				return 110;
			}
		case DisplayMetrics.DENSITY_XXHIGH:
			if (tabType == 14) {
				return 200;
			}
			else if(tabType == 2 || tabType == 4)
			{
				return 70;
			}
			else if(tabType == 12)
			{
				return 150;
			}
			else if(tabType == 5)
			{
				return 120;
			}
			else
			{
				return 110;
			}
		// Tab 5 has no case of its own here, so xhigh with tab 5 gives 100 while high with tab 5
		// gives 120; other unlisted tabs also get 100 instead of 110.
		case DisplayMetrics.DENSITY_XHIGH:
			if (tabType == 14) {
				return 200;
			}
			else if(tabType == 2 || tabType == 4)
			{
				return 70;
			}
			else if(tabType == 12)
			{
				return 150;
			}
			else
			{
				return 100;
			}
		default:
			if (tabType == 14) {
				return 200;
			}
			else if(tabType == 2 || tabType == 4)
			{
				return 70;
			}
			else if(tabType == 12)
			{
				return 150;
			}
			else if(tabType == 5)
			{
				return 120;
			}
			else
			{
				return 110;
			}
		}
	}
	/**
	 * Looks for an EditText child, colors both it and the private selector wheel paint, redraws
	 * the picker and returns true on the first success.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker,
			int color) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					// The wheel paint is private, so it is reached by reflection
					final Field selectorWheelPaintField = numberPicker
							.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker))
							.setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				} catch (NoSuchFieldException e) {
					Log.w("setNumberPickerTextColor", e);
				} catch (IllegalAccessException e) {
					Log.w("setNumberPickerTextColor", e);
				} catch (IllegalArgumentException e) {
					Log.w("setNumberPickerTextColor", e);
				}
			}
		}
		return false;
	}

}
