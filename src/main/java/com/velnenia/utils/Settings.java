package com.velnenia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.velnenia.api.SipProfile;

import java.util.ArrayList;

/**
 * Global state shared by the screens: the signed-in account, the profile, values handed from one
 * screen to the next, and the task waiting for Utils.runonAsynTask(). Everything is static, so a
 * value set on one screen is seen by every other screen of the process.
 */
public class Settings {

	/** Account: SIP id (country prefix + national number) and its password. */
	public static String SIP_USER_ID;
	public static String SIP_USER_PASSWORD;
	/** Same value as SIP_USER_PASSWORD (both are set together). */
	public static String PASSWORD;
	/** Prefix + national number as typed at sign-up. */
	public static String USER_NAME;
	public static String PREFIX;
	public static String PREFIX_PHONE;
	public static String VERIFY_CODE;
	public static String USER_VERIFY_CODE;
	public static String DEVICE_ID;
	public static String GCM_REGISTRATION;
	/** Display name of the SIP account created by SipHome/LandingScreen. */
	public static String DEFAULT_PROFILE_NAME = "Velnenia";
	public static SipProfile defaultProfile;
	/** The home screen while it exists (a SipHome). */
	public static Activity sipParent;
	public static String NETWORK_STATUS;
	/** Type name of the active network, refreshed by Utils.isNetworkAvailable. */
	public static String NETWORK_TYPE;
	/** Shown on the version screen; the manifest's versionName. */
	public static String Version_code1 = "1.0";
	/** Appended to the invite SMS text; no referral code is issued to this client. */
	public static String Referral_Code = "";

	/** Country list of the spinners, "Name (prefix)" per entry, filled by Utils.getCountrylist. */
	public static String[] temp;
	/** Flag drawable name (alpha-2 code) of each entry of temp, same index. */
	public static String[] COUNTRY_CODE;
	public static String COUNTRY_FULL_NAME;
	public static String COUNTRY_RATE;
	public static int COUNTRY_NAME_CODE_POS;
	public static String schedule_prefix;

	/** Profile. */
	public static String FIRST_NAME;
	public static String LAST_NAME;
	public static String EMAIL;
	public static String ADDRESS;
	public static String CITY;
	public static String STATE;
	public static String PINCODE;
	public static String COUNTRY;
	public static String PHONE;
	public static String Status;
	/** The profile's "Credit", kept under both names. */
	public static String BALANCE;
	public static String USER_CREDIT;
	public static String Profile_PIC;
	public static String Profile_PIC_OLD;
	public static String Profile_PIC_thumb;
	public static String Download_file_status = "";
	public static String CAPTURE;
	public static String CAPTURE1 = "NO";
	public static String IMAGE_SET;
	public static String Schdule_PIC;

	/** Rates of a contact. */
	public static String CALLRATE;
	public static String SMSRATE;
	public static String CURRENCY;
	public static String NUMBER;

	/** Calls. Order matters: 0 free call, 1 call with credits ("+" prefix), 2 cancel. */
	public static String[] call_option = { "Free call to Velnenia", "Call using  Velnenia Credits", "Cancel" };
	public static String CHOOSER_NUMBER;
	public static boolean CHK;
	public static int MISSEDCALL;
	public static String ondestroy = "no";

	/** Labels of the option dialog being built. */
	public static ArrayList<String> Poplist = new ArrayList<String>();

	/** The task started by Utils.runonAsynTask() / Utils.runmAsyncTask(). */
	public static AsyncTask<String, Void, String> mAsynTask;
	public static ProgressDialog progressDialog;

	/** Contacts and groups. */
	public static String CONTACTS;
	public static String modecontact;
	public static String tempnum;
	public static String GROUP_NAME;
	public static String GROUPNAMELIST;
	public static String OLD_GROUP_NAME;
	public static String OLD_NUMBER_LIST;
	public static String NUMBER_LIST;
	public static String PARTICPENTS;

	/** Chat. */
	public static String contactdata;
	public static String SHARECONTACT;
	public static Object SHAREMULIMAGE;
	public static String SHAREtext;
	public static Uri SHAREURI;
	public static Uri SHAREVIDEOURI;
	public static String mulname;
	public static String mulnum;
	public static String checkvaldate = "";
	public static String FILESIZE;
	public static String FILEEDURATION;
	public static String VRan;
	public static String V;
	public static String VideoFile;
	public static String video_sucess;
	public static String MAP_NUMBER;
	/** Received location being viewed. */
	public static String Latitude1;
	public static String Longitude1;
	/** Own location, set by Utils.getLocation. */
	public static String Latitude = "0.0";
	public static String Longitude = "0.0";

	/** Upload shown in the chat: message id, local file, percent (set by Utils.uploadinMsgCode). */
	public static String unique_id32 = "";
	public static String currentUpPath = "";
	public static int jumpTime;
	/** Download shown in the chat (set by MessageFragment). */
	public static String unique_id32D = "";
	public static String currentDownPath = "";
	public static int jumpTimeD;

	/**
	 * Last sticker number of each tab. Tab n shows the stickers from its first number up to
	 * STICKER_COUNT_SIZEn, and a sticker picked on tab n+1 is numbered from STICKER_COUNT_SIZEn + 1,
	 * so each size is one less than the first number of the next tab (1, 44, 64, 89, 114, 134, 154, 174).
	 */
	public static int STICKER_COUNT_SIZE1 = 43;
	public static int STICKER_COUNT_SIZE2 = 63;
	public static int STICKER_COUNT_SIZE3 = 88;
	public static int STICKER_COUNT_SIZE4 = 113;
	public static int STICKER_COUNT_SIZE5 = 133;
	public static int STICKER_COUNT_SIZE6 = 153;
	public static int STICKER_COUNT_SIZE7 = 173;
	public static int STICKER_COUNT_SIZE8 = 193;
	/** Last sticker number of StickerGrids, which starts at 44 like tab 2. */
	public static int Multipleimagesize = 63;

	/** SMS. */
	public static String TO_INPUT;
	public static String BODY_INPUT;

	/** Mobile recharge. RECHARGE_DATA is "number@@operator@@operatorId@@..@@balance". */
	public static String MOBILE_NUMBER;
	public static String RECHARGE_DATA = "";
	public static String RECHARGE_NUMBER;
	public static String RECHARGE_OP;
	public static String RECHARGE_OP_ID;
	public static String RECHARGE_AMOUNT;
	public static String RECHARGE_CURRENCY;
	public static String RECHARGE_PRICE;

	/** Other screens. */
	public static String mode;
	public static Bitmap sweet;
	public static String FBUSE_PAGE;
	public static String FBUSE_PAGE_NEW;

	/**
	 * Empties the shared option list (creating it if needed) before a dialog fills it.
	 */
	public static void clearPoplist() {
		if (Poplist == null) {
			Poplist = new ArrayList<String>();
		} else {
			Poplist.clear();
		}
	}
}
