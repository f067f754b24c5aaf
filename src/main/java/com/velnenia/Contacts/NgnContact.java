/*
 * Holds one contact's data: device ids and lookup key, display name, phone numbers, emails, photo,
 * favorite flag, app-user flag and presence fields such as status, status message and off time.
 * Its inner comparator orders contacts by trimmed display name.
 */
package com.velnenia.Contacts;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.List;

public class NgnContact {

	private long mId;
	private String Id;
	private int mPhotoId;
	private Bitmap mPhoto;
	private String mDisplayName;
	private List<String> mPhoneNumbers;
	private List<String> mEmails;
	private String mFirstnumber;
	/**
	 * Defaults to 0 until setmFav is called.
	 */
	private int mFav = 0;
	private String mLookupkey;
    /**
     * Defaults to false until setAppUser marks the contact as an app user.
     */
    private boolean isAppUser = false;
    private boolean statusCurrent;
    private String offtime;
    private String statusMessage;
	private String imageUrl;
	private String msipNumber;
	boolean isCheck = false;
	

	public String getInviteDate() {
		return inviteDate;
	}

	public void setInviteDate(String inviteDate) {
		this.inviteDate = inviteDate;
	}

	private String inviteDate;
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}


	

	
	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	
	public boolean getStatusCurrent() {
		return statusCurrent;
	}

	/**
	 * Only "1", compared ignoring case, gives true, and any other text gives false. A null
	 * argument throws NullPointerException.
	 */
	public void setStatusCurrent(String statuscurrent) {
		if(statuscurrent.equalsIgnoreCase("1"))
		this.statusCurrent = true;
		else
			this.statusCurrent=false;	
	}
	
	public String getOfftime() {
		return offtime;
	}

	public void setOfftime(String offtime) {
		this.offtime = offtime;
	}

	public String getmFirstnumber() {
		return mFirstnumber;
	}

	public void setmFirstnumber(String mFirstnumber) {
		this.mFirstnumber = mFirstnumber;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getmDisplayName() {
		return mDisplayName;
	}

	public void setmDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public int getmPhotoId() {
		return mPhotoId;
	}

	public void setmPhotoId(int mPhotoId) {
		this.mPhotoId = mPhotoId;
	}

	public Bitmap getmPhoto() {
		return mPhoto;
	}

	public void setmPhoto(Bitmap mPhoto) {
		this.mPhoto = mPhoto;
	}

	public int getmFav() {
		return mFav;
	}

	public void setmFav(int mFav) {
		this.mFav = mFav;
	}

	public String getmLookupkey() {
		return mLookupkey;
	}

	public void setmLookupkey(String mLookupkey) {
		this.mLookupkey = mLookupkey;
	}

	public boolean isAppUser() {
		return isAppUser;
	}

	public void setAppUser(boolean isAppUser) {
		this.isAppUser = isAppUser;
	}

	public String getMsipNumber() {
		return msipNumber;
	}

	public void setMsipNumber(String msipNumber) {
		this.msipNumber = msipNumber;
	}

	public List<String> getmPhoneNumbers() {
		return mPhoneNumbers;
	}

	public void setmPhoneNumbers(List<String> mPhoneNumbers) {
		this.mPhoneNumbers = mPhoneNumbers;
	}

	public List<String> getmEmails() {
		return mEmails;
	}

	public void setmEmails(List<String> mEmails) {
		this.mEmails = mEmails;
	}

	/*
	 * This inner class is used by Collections.sort to compare two contacts to
	 * see which is greater
	 */
	public class CustomComparator implements Comparator<NgnContact> {
		@Override
		public int compare(NgnContact object1, NgnContact object2) {
			// Uses String.compareTo on the trimmed names, which is case-sensitive: "Zed" sorts
			// before "adam". A null display name on either side throws. Because the class is inner
			// and not static, it must be created through an NgnContact instance.
			return object1
					.getmDisplayName()
					.trim()
					.compareTo(object2.getmDisplayName().trim());
		}
	}
}
