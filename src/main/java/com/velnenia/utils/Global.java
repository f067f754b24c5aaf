/*
 * Keeps app-wide state as the Application subclass: a static context, the current activity, static
 * lists of pending uploads and chat media, dates keyed by position, and a call image string.
 * onCreate stores the context, runs Utils.userCountry, then initial, which sets up the image
 * loader shared through SipHome. Getters return the live static collections rather than copies.
 */
package com.velnenia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class Global extends Application {

	HashMap<String, String> dateMap = new HashMap<String, String>();
	private static Context context;
	public static Activity mCurrentActivity = null;
	private String CallIMG;
	private String dateText;
	private boolean flag;
	private static HashMap<String, HashMap<String, String>> DateNumList = new HashMap<String, HashMap<String, String>>();
	private static HashMap<String, String> DateList = new HashMap<String, String>();
	private long timeStamp;
	private static ArrayList<String> chatMediaArr = new ArrayList<String>();
	private static ArrayList<HashMap<String, String>> uploadingList = new ArrayList<HashMap<String, String>>();

	/**
	 * Returns null until onCreate has stored the application context.
	 */
	public static Context getAppContext() {

		return context;
	}

	/**
	 * Skips a map equal to one already queued; HashMap equality compares entries, so distinct maps
	 * with the same keys and values count as duplicates.
	 */
	public void addUploadList(HashMap<String, String> threadMap) {

		if (uploadingList != null) {

			if (!uploadingList.contains(threadMap)) {
				uploadingList.add(threadMap);
			}
		}
	}

	/**
	 * Removes the first queued map whose contents equal threadMap; does nothing if none matches.
	 */
	public void removeUpload(HashMap<String, String> threadMap) {
		if (uploadingList != null) {

			if (uploadingList.contains(threadMap)) {
				uploadingList.remove(threadMap);
			}
		}
	}

	public ArrayList<HashMap<String, String>> getUploadList() {
		return uploadingList;
	}

	/**
	 * Clears in place, so a list obtained earlier from getUploadList also becomes empty.
	 */
	public void clearUploadList() {
		if (uploadingList == null) {
			uploadingList = new ArrayList<HashMap<String, String>>();
		} else {
			uploadingList.clear();
		}

	}

	public void addChatMediaArray(String chatMediaItem) {
		if (!chatMediaArr.contains(chatMediaItem)) {
			chatMediaArr.add(chatMediaItem);
		}
	}

	/**
	 * Swaps in the caller's list; later adds and clears act on it, and references returned earlier
	 * stop tracking the shared list.
	 */
	public void setChatMediaArray(ArrayList<String> chatMediaA) {
		chatMediaArr = chatMediaA;
	}

	public ArrayList<String> getChatMedaiArray() {
		return chatMediaArr;
	}

	public void clearChatMediaArray() {
		if (chatMediaArr == null) {
			chatMediaArr = new ArrayList<String>();
		} else {
			chatMediaArr.clear();
		}

	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity CurrentActivity) {
		mCurrentActivity = CurrentActivity;

	}

	public void onCreate() {
		super.onCreate();
		// Set first so getAppContext already works while the calls below run.
		Global.context = getApplicationContext();
		Utils.userCountry(this);
		initial();

	}

	public void setDateList(String position, String Date) {
		// A repeated position overwrites the earlier date.
		DateList.put(position, Date);
	}

	public HashMap<String, String> getDateList() {
		return DateList;
	}

	/**
	 * The loader and listener are reassigned on every call, but options and the configuration are
	 * built only while SipHome.options is null; LIFO loads the newest request first, and avatar_1
	 * shows while loading, for an empty URI and on failure, with corners rounded by 10.
	 */
	void initial() {
		SipHome.imageLoader = ImageLoader.getInstance();
		SipHome.animateFirstListener = new SipHome.AnimateFirstDisplayListener();
		if (SipHome.options == null) {
			SipHome.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avatar_1)
					.showImageForEmptyUri(R.drawable.avatar_1)
					.showImageOnFail(R.drawable.avatar_1)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();

			// Create global configuration and initialize ImageLoader with
			// this configuration
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}

	}

	public String getCallIMG() {
		return CallIMG;
	}

	public void setCallIMG(String date) {
		this.CallIMG = date;
	}

}
