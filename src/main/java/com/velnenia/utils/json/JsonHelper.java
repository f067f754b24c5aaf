/*
 * Turns the server's JSON replies into app state. Each parser reads the reply's ResponseCode,
 * returns the ResponseText when it is 0, and returns a success marker or the data array when it is
 * 1. On success it copies fields into static Settings values, shared MyArray lists and maps, the
 * CallLogModifyFragment lists, offline caches kept through Utils, or group rows written through
 * GroupDBQuery. Every parser catches all exceptions, so a malformed reply, a missing key or an
 * unhandled code yields null, or whatever message was already set when the failure happened,
 * instead of an error. getDate and getDate1 move server timestamps into local time for the list
 * parsers.
 */
package com.velnenia.utils.json;

import android.content.Context;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.api.SipUri;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.Schedulecall_page;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper implements ConstVariable {

	/**
	 * Keys of the common reply envelope: ResponseCode is read as an int, ResponseText carries the
	 * server's message and data holds the payload array. SUCCESS is the marker the String parsers
	 * return for code 1.
	 */
	public static final String Response_Code = "ResponseCode";
	public static final String Response_Text = "ResponseText";
	public static final String DATA = "data";
	public static final String SUCCESS = "success";
	public static final String ERROR_MSG = "errmsg";

	/**
	 * Returns the contact data array, or null for code 0, an empty array, no usable input or any
	 * parse failure. When the device is offline, the cached copy replaces the passed result even
	 * if that result is non-empty.
	 */
	public static final JSONArray setNGNContactslist(String result) {
		JSONArray locationsArray = null;
		try {
			// Fall back to the cached contact list when there is no fresh response or no network
			if (result == null || result.length() == 0 || !Utils.isNetworkAvailable(Global.getAppContext())) {
				result = Utils.getOffnetworkContact(Global.getAppContext());
			}
			// The cache lookup can also give null when nothing was stored, and then the method
			// returns before any parsing.
			if (result == null) {
				return locationsArray;
			}

			JSONObject json = new JSONObject(result);
			// Code 0 ends in the final return null; the text is read but not kept.
			switch (json.getInt(Response_Code)) {
			case 0:
				json.getString(Response_Text);
				break;
			case 1:
				locationsArray = json.getJSONArray(DATA);
				// The cache is refreshed only while online and only with a non-empty list, so an
				// empty reply never overwrites a good cached list. When offline, the parsed text
				// came from the cache itself and is not written back.
				if (Utils.isNetworkAvailable(Global.getAppContext())) {
					if (locationsArray.length() > 0) {
						Utils.setOffnetworkContact(result, Global.getAppContext());
					}
				}
				// An empty array falls through to return null, so callers see no difference
				// between an empty list and a failure.
				if (locationsArray.length() > 0) {
					return locationsArray;
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return null;
	}

	/**
	 * Parses the login reply and, on code 1, stores the credentials and profile fields in Settings
	 * and persists them through Utils. Returns SUCCESS, the server text for code 0, or null.
	 */
	public static final String getLoginJson(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				// Each entry overwrites the same Settings fields and repeats the Utils writes, so
				// with several entries the last one wins. The message is already SUCCESS here, so
				// an exception partway through still returns SUCCESS with only some fields stored.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					Settings.SIP_USER_ID = jsonObject1.getString("Phone");
					Settings.PASSWORD = jsonObject1.getString("Password");
					// USER_NAME is built from the prefix settings, not from the reply.
					// SIP_USER_PASSWORD copies the password just read, so setLoginCredentials
					// receives the phone as SIP id and that password.
					Settings.USER_NAME = Settings.PREFIX + Settings.PREFIX_PHONE;
					Settings.SIP_USER_PASSWORD = Settings.PASSWORD;
					Settings.VERIFY_CODE = jsonObject1.getString("PhoneCode");
					String sLanguage = jsonObject1.getString("Language");
					Settings.Profile_PIC = jsonObject1.getString("ProfilePic");
					new Utils(context);
					Utils.setProfilePic(context);
					Utils.setSelectLanguage(sLanguage, context);
					Utils.setScreenfirstDetail(context);
					Utils.setUserPin(context, Settings.VERIFY_CODE);
					Utils.setLoginCredentials(Settings.USER_NAME, Settings.SIP_USER_ID, Settings.SIP_USER_PASSWORD, context);
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Copies the profile fields of the reply into Settings; with several entries the last one
	 * wins.
	 */
	public static final String getProfiledetail(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					// getString gives the text null for a JSON null, and replace removes every
					// occurrence of those four letters. A null value becomes empty, but a real
					// value loses them too: Annulled becomes Aed.
					Settings.FIRST_NAME = jsonObject1.getString("Firstname").replace("null", "");
					Settings.LAST_NAME = jsonObject1.getString("Lastname").replace("null", "");
					Settings.EMAIL = jsonObject1.getString("Email").replace("null", "");
					Settings.ADDRESS = jsonObject1.getString("Address").replace("null", "");
					Settings.CITY = jsonObject1.getString("City").replace("null", "");
					Settings.STATE = jsonObject1.getString("State").replace("null", "");
					Settings.PINCODE = jsonObject1.getString("ZipCode").replace("null", "");
					Settings.COUNTRY = jsonObject1.getString("Country").replace("null", "");
					Settings.BALANCE = jsonObject1.getString("Credit").replace("null", "");
					Settings.PHONE = jsonObject1.getString("Phone").replace("null", "");
					Settings.Profile_PIC = jsonObject1.getString("ProfilePic").replace("null", "");
					Settings.Profile_PIC_thumb = jsonObject1.getString("Thumbnail").replace("null", "");
					Settings.Status = jsonObject1.getString("AppStatus").replace("null", "");
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Stores call rate, SMS rate and currency in Settings, applying the same null stripping as the
	 * profile parser.
	 */
	public static final String getContactRate(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					Settings.CALLRATE = jsonObject1.getString("CallRate").replace("null", "");
					Settings.SMSRATE = jsonObject1.getString("SMSRate").replace("null", "");
					Settings.CURRENCY = jsonObject1.getString("Currency").replace("null", "");
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}

		return message;
	}

	public static final String setUpdateProfile(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text) + "@@0";
				break;
			case 1:
				message = json.getString(Response_Text) + "@@1";
				break;
			case 2:
				message = json.getString(Response_Text) + "@@2";
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Only reports the outcome: SUCCESS for code 1, the server text for code 0, null otherwise.
	 */
	public static final String setUpdateProfileStatus(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				break;
			}

		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Returns the call history array when code 1 brings a non-empty list, and otherwise null. On
	 * the way it keeps the offline call log cache up to date.
	 */
	public static final JSONArray getCallHistory(String result, Context context) {
		JSONArray locationsArray = null;
		if (result == null) {
			return locationsArray;
		}

		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			// The three history lists are created before the code is checked. Any reply that
			// parses far enough leaves them non-null, even when it is a failure.
			if (CallLogModifyFragment.Ahistorylist == null) {
				CallLogModifyFragment.Ahistorylist = new ArrayList<>();
			}
			if (CallLogModifyFragment.Mhistorylist == null) {
				CallLogModifyFragment.Mhistorylist = new ArrayList<>();
			}
			if (CallLogModifyFragment.Schhistorylist == null) {
				CallLogModifyFragment.Schhistorylist = new ArrayList<>();
			}
			switch (responseCode) {
			case 0:
				json.getString(Response_Text);
				break;
			case 1:
				String CalledNumber = "";
				String OffCalledNumber = "";
				String Off_ResultSet = Utils.getOffnetworkCalllog(context);
				locationsArray = json.getJSONArray(DATA);
				// Concatenating the array converts it to its JSON text, which the cache merge
				// below splices as a string.
				CalledNumber += locationsArray;

				// With no cache yet, the whole reply is stored as it is.
				if (Off_ResultSet == null) {
					OffCalledNumber = result;
					Utils.setOffnetworkCalllog(OffCalledNumber, context);
				} else {
					// Prepend the new entries to the cached call log
					if (Settings.ondestroy.equalsIgnoreCase("yes")) {
						String starting = "{\"ResponseCode\":\"1\",\"ResponseText\":\"OK\",\"data\":";
						// Splitting on the text data and taking index 1 keeps the cached text
						// after the first occurrence of data, up to any next occurrence. The new
						// entries lose every square bracket, including nested ones, before they
						// are joined ahead of it.
						String Off_ResultSet1 = Off_ResultSet.split("data")[1].replace("{[", "");
						CalledNumber = CalledNumber.replace("[", "").replace("]", "");
						OffCalledNumber = starting + "{[" + CalledNumber + "," + Off_ResultSet1;
						Utils.setOffnetworkCalllog(OffCalledNumber, context);
						// Resetting the flag means the merge runs once each time the flag is set
						// to yes elsewhere. Later replies are not merged until then.
						Settings.ondestroy = "no";
					}
				}
				if (locationsArray.length() > 0) {
					return locationsArray;
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return null;
	}

	/**
	 * Stores the Credit of the first data entry in USER_CREDIT. The message is set before data is
	 * read, so a missing or empty array still returns SUCCESS with the credit unchanged.
	 */
	public static final String getUserCredit(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject1 = jsonArray.getJSONObject(0);
				Settings.USER_CREDIT = jsonObject1.getString("Credit");
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Rebuilds the shared block list from the reply as maps with the keys name and number. Returns
	 * SUCCESS, the server text, or null.
	 */
	public static final String getBlockUserlist(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				// The raw reply is cached for code 0 as well as code 1, so the offline copy always
				// matches the last answer of either kind.
				Utils.setOffnetworkBlock(result, context);
				break;
			case 1:
				message = SUCCESS;
				Utils.setOffnetworkBlock(result, context);
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String name_json = jsonObject1.getString("Name");
					String number_json = jsonObject1.getString("Phone");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", name_json);
					map.put("number", number_json);
					list.add(map);
				}
				// The new entries are collected first and swapped in only after every entry
				// parsed. If one entry fails, the previous block list stays untouched.
				if (MyArray.Blocklist == null) {
					MyArray.Blocklist = new ArrayList<>();
				} else {
					MyArray.Blocklist.clear();
				}
				MyArray.Blocklist.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Rebuilds the scheduled conference list. Each entry keeps the raw StartDate and StartTime and
	 * adds display keys formatted in the app's custom locale: FORMAT_DATEKEY as dd-MMM-yyyy and
	 * FORMAT_TIMEKEY as hh:mm aa.
	 */
	public static final String ConferenceCall_list(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		SimpleDateFormat datemonthformat = new SimpleDateFormat("dd-MMM-yyyy", Utils.getCustomlocale(context));
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Utils.getCustomlocale(context));
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			// The list is cleared as soon as the code is read, before the code is checked. A code
			// 0 reply, or a failure later on, therefore leaves it empty.
			if (MyArray.schdulehistorylist == null) {
				MyArray.schdulehistorylist = new ArrayList<>();
			} else {
				MyArray.schdulehistorylist.clear();
			}
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				// The raw reply goes to the offline schedule cache before the entries are parsed,
				// so it is cached even if a later entry fails.
				Utils.setOffnetworkSchedule(result, context);
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String UNIQUE_JSON = jsonObject1.getString("Uniquecode").replace("null", "");
					String Date_JSON = jsonObject1.getString("StartDate").replace("null", "");
					String Time_JSON = jsonObject1.getString("StartTime").replace("null", "");
					String nameschJ = "";
					String imagepthJ = "";
					if (jsonObject1.getString("Name") != null) {
						nameschJ = jsonObject1.getString("Name").replace("null", "");
					}
					if (jsonObject1.getString("Name") != null) {
						imagepthJ = jsonObject1.getString("ConfImage").replace("null", "");
					}
					// The date and time are parsed with Schedulecall_page's formats. A value that
					// does not fit them throws, and all entries of this reply are then dropped,
					// because the list is added only after the loop.
					Date date = Schedulecall_page.dateFormat.parse(Date_JSON);
					String FORMAT_DATEKEY = datemonthformat.format(date).replace("null", "");
					date = Schedulecall_page.timeFormat.parse(Time_JSON);
					String FORMAT_TIMEKEY = timeFormat.format(date).replace("null", "");
					HashMap<String, Object> hmap = new HashMap<String, Object>();
					hmap.put("UNIQUE", UNIQUE_JSON);
					hmap.put("Time", Time_JSON);
					hmap.put("Date", Date_JSON);
					hmap.put("FORMAT_DATEKEY", FORMAT_DATEKEY);
					hmap.put("FORMAT_TIMEKEY", FORMAT_TIMEKEY);
					hmap.put("ConfImage", imagepthJ);
					hmap.put("Name", nameschJ);
					list.add(hmap);
				}
				MyArray.schdulehistorylist.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Replaces the shared conference number list with maps holding name, number, timezone and
	 * zone. The timezone key holds the TimezoneTime field and zone holds Timezone.
	 */
	public static final String getConference_Number(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String name_json = jsonObject1.getString("Name");
					String number_json = jsonObject1.getString("Phone");
					String timezonetime_json = jsonObject1.getString("TimezoneTime");
					String timezone_json = jsonObject1.getString("Timezone");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", name_json);
					map.put("number", number_json);
					map.put("timezone", timezonetime_json);
					map.put("zone", timezone_json);
					list.add(map);
				}
				if (MyArray.CONFERENCEnumber_LIST == null) {
					MyArray.CONFERENCEnumber_LIST = new ArrayList<>();
				} else {
					MyArray.CONFERENCEnumber_LIST.clear();
				}
				MyArray.CONFERENCEnumber_LIST.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Builds the DID list. Keys do not match field names: flag holds ALpha2Code, country holds
	 * DIDCountry, did_1 holds DIDNumber, did_2 holds ForwardTo, and ID holds the entry's index as
	 * an Integer.
	 */
	public static final String getDIDHistorylist(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				JSONArray jsonArray = json.getJSONArray(DATA);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String did_1 = jsonObject1.getString("DIDCountry");
					String did_2 = jsonObject1.getString("DIDNumber");
					String did_h = jsonObject1.getString("ForwardTo");
					String did_alpcode = jsonObject1.getString("ALpha2Code");
					map.put("flag", did_alpcode);
					map.put("country", did_1);
					map.put("did_1", did_2);
					map.put("did_2", did_h);
					map.put("ID", i);
					list.add(map);
				}
				// The shared list is replaced only when at least one entry was read. An empty data
				// array keeps the previous DID entries.
				if (list != null && list.size() > 0) {
					if (MyArray.DID_historylist == null) {
						MyArray.DID_historylist = new ArrayList<>();
					} else {
						MyArray.DID_historylist.clear();
					}
					MyArray.DID_historylist.addAll(list);
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Handles the reply to creating a chat group. It fills CHATGROUP_CREATE_DETAIL with the name
	 * and unique code and rewrites the group's rows in the local database, one row per
	 * participant. It also puts the participant maps into CHATGROUP_INFO_DETAIL. synchronized
	 * keeps two group parsers of this class from writing the same rows at once.
	 */
	public static final synchronized String chatGroup_Create(String result) {
		String message = null;
		GroupDBQuery dbQuery = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				if (MyArray.CHATGROUP_CREATE_DETAIL == null) {
					MyArray.CHATGROUP_CREATE_DETAIL = new HashMap<>();
				} else {
					MyArray.CHATGROUP_CREATE_DETAIL.clear();
				}
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String GroupName = jsonObject.getString("GroupName");
				String Uniquecode = jsonObject.getString("Uniquecode");
				String DateCreation = jsonObject.getString("Creationdate");
				String Mood = jsonObject.getString("Mood");
				String GroupImage = jsonObject.getString("image");
				MyArray.CHATGROUP_CREATE_DETAIL.put("GroupName", GroupName);
				MyArray.CHATGROUP_CREATE_DETAIL.put("Uniquecode", Uniquecode);
				JSONArray jsonArray1 = jsonObject.getJSONArray("Participants");
				ArrayList<HashMap<String, Object>> localArr = new ArrayList<HashMap<String, Object>>();
				// The database is created if needed and opened before any query; the finally block
				// closes it on every path that got this far.
				dbQuery = new GroupDBQuery(Global.getAppContext());
				dbQuery.CreateDataBase();
				dbQuery.open();
				// Replace any stored rows of this group
				if (dbQuery.isGroupUniqueexist(Uniquecode)) {
					dbQuery.deleteUniqueId(Uniquecode);
				}
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
					String Phone_1 = jsonObject1.getString("ParticipantPhone");
					String Status_1 = jsonObject1.getString("ParticipantStatus");
					String Image_1 = jsonObject1.getString("ParticipantImage");
					String RoleID_1 = jsonObject1.getString("ParticipantRole");
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("ParticipantPhone", Phone_1);
					map1.put("ParticipantStatus", Status_1);
					map1.put("ParticipantImage", Image_1);
					map1.put("ParticipantRole", RoleID_1);
					localArr.add(map1);
					// Each row repeats the group's name, code, creation date, mood and image
					// together with one participant's phone, status, image and role.
					dbQuery.insertGroupdetail(GroupName, Uniquecode, DateCreation, Mood, GroupImage, Phone_1, Status_1, Image_1, RoleID_1);
				}
				// Only the Participants key of the info map is replaced; its other keys keep their
				// earlier values.
				MyArray.CHATGROUP_INFO_DETAIL.put("Participants", localArr);
				break;
			}

		} catch (Exception e) {
		} finally {
			if (dbQuery != null) {
				dbQuery.close();
			}
		}
		return message;
	}

	/**
	 * Builds a comma-joined display list of the participants in GROUPNAMELIST. For each phone, the
	 * saved contact name is used when one exists, else the number is formatted with a plus sign
	 * and dashes removed.
	 */
	public static final synchronized String chatGroup_infoname(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject1 = jsonArray.getJSONObject(0);
				JSONArray jsonArray1 = jsonObject1.getJSONArray("Participants");
				String name = null;
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jsonObject = jsonArray1.getJSONObject(i);
					String Phone = jsonObject.getString("ParticipantPhone");
					CallerInfo item = NGNContacts.getContactName(Phone, Global.getAppContext());
					String contactName;
					if (item != null && item.contactExists) {
						contactName = item.name;
					} else {
						contactName = Utils.getNumberwithPlus(SipUri.getDisplayedSimpleContact(Phone).replace("-", ""));
					}
					if (i == 1) {
						name = contactName;
					} else {
						name = name + ", " + contactName;
					}
				}
				Settings.GROUPNAMELIST = name;
				break;
			}
		} catch (Exception e) {
		} finally {

		}
		return message;
	}

	/**
	 * Handles the group details reply. It rewrites the group's database rows and replaces
	 * CHATGROUP_INFO_DETAIL with the group fields plus an ordered Participants list.
	 */
	public static final synchronized String chatGroup_info(String result) {
		String message = null;
		GroupDBQuery dbQuery = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				HashMap<String, Object> localMap = new HashMap<String, Object>();
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String GroupName = jsonObject.getString("GroupName");
				String Uniquecode = jsonObject.getString("Uniquecode");
				String DateCreation = jsonObject.getString("Creationdate");
				String Mood = jsonObject.getString("Mood");
				String GroupImage = jsonObject.getString("image");
				localMap.put("GroupName", GroupName);
				localMap.put("Uniquecode", Uniquecode);
				localMap.put("Creationdate", DateCreation);
				localMap.put("Mood", Mood);
				localMap.put("image", GroupImage);
				JSONArray jsonArray1 = jsonObject.getJSONArray("Participants");
				ArrayList<HashMap<String, Object>> localArr = new ArrayList<HashMap<String, Object>>();
				dbQuery = new GroupDBQuery(Global.getAppContext());
				dbQuery.CreateDataBase();
				dbQuery.open();
				// Existing rows of the group are deleted first, so the inserts below leave exactly
				// the participants of this reply.
				if (dbQuery.isGroupUniqueexist(Uniquecode.trim())) {
					dbQuery.deleteUniqueId(Uniquecode);
				}
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
					String Phone = jsonObject1.getString("ParticipantPhone");
					String Status = jsonObject1.getString("ParticipantStatus");
					String Image = jsonObject1.getString("ParticipantImage");
					String RoleID = jsonObject1.getString("ParticipantRole");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ParticipantPhone", Phone);
					map.put("ParticipantStatus", Status);
					map.put("ParticipantImage", Image);
					map.put("ParticipantRole", RoleID);
					// The current user is listed first
					if (NGNContacts.islast8digitSame(Settings.USER_NAME, Phone)) {
						// Inserting at index 0 pushes earlier entries back. If several phones
						// match on their last eight digits, the latest match ends up first.
						localArr.add(0, map);
					} else {
						localArr.add(map);
					}
					dbQuery.insertGroupdetail(GroupName, Uniquecode.trim(), DateCreation, Mood, GroupImage, Phone, Status, Image, RoleID);

				}
				// The shared map is cleared only after every participant was stored. A failure in
				// the loop leaves the previous group details in place.
				if (MyArray.CHATGROUP_INFO_DETAIL == null) {
					MyArray.CHATGROUP_INFO_DETAIL = new HashMap<>();
				} else {
					MyArray.CHATGROUP_INFO_DETAIL.clear();
				}
				localMap.put("Participants", localArr);
				MyArray.CHATGROUP_INFO_DETAIL.putAll(localMap);
				break;
			}
		} catch (Exception e) {
		} finally {
			if (dbQuery != null) {
				dbQuery.close();
			}
		}
		return message;
	}

	/**
	 * Reports the outcome of deleting a group: SUCCESS for code 1, the server text for code 0,
	 * null otherwise.
	 */
	public static final String chatGroup_Delete(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Reports the outcome of leaving a group, with the same return values as chatGroup_Delete.
	 */
	public static final String chatGroup_Leave(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Reports the outcome of removing participants, with the same return values as
	 * chatGroup_Delete.
	 */
	public static final String chatGroup_Delete_participants(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				break;
			}
		} catch (Exception e) {
		} finally {

		}
		return message;
	}

	/**
	 * Same flow as chatGroup_info. GroupName is passed through unescapeJavaString first, so both
	 * the map and the database rows hold the escaped name.
	 */
	public static final String chatGroup_Update(String result) {
		String message = null;
		GroupDBQuery dbQuery = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				HashMap<String, Object> localMap = new HashMap<String, Object>();
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// Unlike chatGroup_info, the name is passed through unescapeJavaString, and that
				// unescaped result is what goes into the map and every database row.
				String GroupName = Utils.unescapeJavaString(jsonObject.getString("GroupName"));
				String Uniquecode = jsonObject.getString("Uniquecode");
				String DateCreation = jsonObject.getString("Creationdate");
				String Mood = jsonObject.getString("Mood");
				String GroupImage = jsonObject.getString("image");
				localMap.put("GroupName", GroupName);
				localMap.put("Uniquecode", Uniquecode);
				localMap.put("Creationdate", DateCreation);
				localMap.put("Mood", Mood);
				localMap.put("image", GroupImage);
				JSONArray jsonArray1 = jsonObject.getJSONArray("Participants");
				ArrayList<HashMap<String, Object>> localArr = new ArrayList<HashMap<String, Object>>();
				dbQuery = new GroupDBQuery(Global.getAppContext());
				dbQuery.CreateDataBase();
				dbQuery.open();
				if (dbQuery.isGroupUniqueexist(Uniquecode.trim())) {
					dbQuery.deleteUniqueId(Uniquecode);
				}
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
					String Phone = jsonObject1.getString("ParticipantPhone");
					String Status = jsonObject1.getString("ParticipantStatus");
					String Image = jsonObject1.getString("ParticipantImage");
					String RoleID = jsonObject1.getString("ParticipantRole");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ParticipantPhone", Phone);
					map.put("ParticipantStatus", Status);
					map.put("ParticipantImage", Image);
					map.put("ParticipantRole", RoleID);
					if (NGNContacts.islast8digitSame(Settings.USER_NAME, Phone)) {
						localArr.add(0, map);
					} else {
						localArr.add(map);
					}
					dbQuery.insertGroupdetail(GroupName, Uniquecode.trim(), DateCreation, Mood, GroupImage, Phone, Status, Image, RoleID);
				}
				if (MyArray.CHATGROUP_INFO_DETAIL == null) {
					MyArray.CHATGROUP_INFO_DETAIL = new HashMap<>();
				} else {
					MyArray.CHATGROUP_INFO_DETAIL.clear();
				}
				localMap.put("Participants", localArr);
				MyArray.CHATGROUP_INFO_DETAIL.putAll(localMap);
				break;
			}
		} catch (Exception e) {
		} finally {
			if (dbQuery != null) {
				dbQuery.close();
			}
		}
		return message;
	}

	/**
	 * Rebuilds the in-app product list as maps of ProductKey and ProductName.
	 */
	public static final String InAppString(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				if (MyArray.INAPP_LIST == null) {
					MyArray.INAPP_LIST = new ArrayList<>();
				} else {
					MyArray.INAPP_LIST.clear();
				}
				// Entries are added one by one to the cleared shared list, so an entry that fails
				// to parse leaves the list holding the entries read before it.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String ProductKey = object.getString("ProductKey");
					String ProductName = object.getString("ProductName");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ProductKey", ProductKey);
					map.put("ProductName", ProductName);
					MyArray.INAPP_LIST.add(map);
				}
				break;
			}
		} catch (Exception e) {
		} finally {

		}
		return message;
	}

	public static final String setAppCreditresponse(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text) + "@@0";
				break;
			case 1:
				message = json.getString(Response_Text) + "@@1";
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;

	}

	public static final String setDialerCreditCheck(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text) + "@@0";
				break;
			case 1:
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String destination = jsonObject.getString("Destination");
				String callrate = jsonObject.getString("CallRate");
				// For example, CallRate 0.05 and Destination Mobile give 0.05##Mobile@@1. A code 0
				// reply instead gives its text followed by @@0.
				message = callrate + "##" + destination + "@@1";
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;

	}

	/**
	 * Stores the Filename of the first data entry in Settings.Schdule_PIC and returns SUCCESS.
	 */
	public static final String getSchduleImage(String result) {
		String message = null;
		if (result == null) {
			return message;
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				Settings.Schdule_PIC = jsonObject.getString("Filename");
				break;
			}
		} catch (Exception e) {
		} finally {

		}
		return message;
	}

	/**
	 * Rebuilds the paid call list with keys Destnumber, Charge, SentDate and Duration. SentDate is
	 * shortened for display.
	 */
	public static final String getcalllist(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String Destnumber = jsonObject1.getString("DestNumber");
					String Charge = jsonObject1.getString("Charge");
					String SentDate = jsonObject1.getString("CallDate");
					String SentDate1 = SentDate;
					String BlockSize = jsonObject1.getString("Duration");
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The part before the first space is compared with today's date in yyyy-MM-dd,
					// formatted in the device's zone. For a match, getDate gives an HH:mm time, or
					// null if it cannot parse the value. Otherwise only the date part is kept.
					String check[] = SentDate.split(" ");
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					// Entries from today show only the time, older ones only the date
					if (check[0].equalsIgnoreCase("" + dateFormat.format(date))) {
						SentDate = getDate(SentDate1);
					} else {
						SentDate = check[0];
					}
					map.put("Destnumber", Destnumber);
					map.put("Charge", Charge);
					map.put("SentDate", SentDate);
					map.put("Duration", BlockSize);

					list.add(map);
				}
				// The shared list is swapped only after every entry parsed, so a failing entry
				// keeps the previous call list.
				if (MyArray.callpaidlist == null) {
					MyArray.callpaidlist = new ArrayList<>();
				} else {
					MyArray.callpaidlist.clear();
				}
				MyArray.callpaidlist.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Same flow as getcalllist for the SMS list. Fields are Destnumber, Charge, SentDate and
	 * BlockSize, stored under the same names.
	 */
	public static final String getSMSlist(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String Destnumber = jsonObject1.getString("Destnumber");
					String Charge = jsonObject1.getString("Charge");
					String SentDate = jsonObject1.getString("SentDate");
					String SentDate1 = SentDate;
					String BlockSize = jsonObject1.getString("BlockSize");
					HashMap<String, Object> map = new HashMap<String, Object>();
					String[] check = SentDate.split(" ");
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					if (check[0].equalsIgnoreCase("" + dateFormat.format(date))) {
						SentDate = getDate(SentDate1);
					} else {
						SentDate = check[0];
					}

					map.put("Destnumber", Destnumber);
					map.put("Charge", Charge);
					map.put("SentDate", SentDate);
					map.put("BlockSize", BlockSize);
					list.add(map);
				}
				if (MyArray.mislineousList == null) {
					MyArray.mislineousList = new ArrayList<>();
				} else {
					MyArray.mislineousList.clear();
				}
				MyArray.mislineousList.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Same flow as getcalllist for payments. The Mode, Amount and Date fields are stored under the
	 * same keys, and Date is shortened the same way.
	 */
	public static final String getpaymentlist(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray = json.getJSONArray(DATA);
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					String Destnumber = jsonObject1.getString("Mode");
					String Charge = jsonObject1.getString("Amount");
					String SentDate = jsonObject1.getString("Date");
					String SentDate1 = SentDate;
					HashMap<String, Object> map = new HashMap<String, Object>();
					String[] check = SentDate.split(" ");
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					if (check[0].equalsIgnoreCase("" + dateFormat.format(date))) {
						SentDate = getDate(SentDate1);
					} else {
						SentDate = check[0];
					}
					map.put("Mode", Destnumber);
					map.put("Amount", Charge);
					map.put("Date", SentDate);
					list.add(map);
				}
				if (MyArray.paymentlist == null) {
					MyArray.paymentlist = new ArrayList<>();
				} else {
					MyArray.paymentlist.clear();
				}
				MyArray.paymentlist.addAll(list);
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return message;
	}

	/**
	 * Turns a yyyy-MM-dd HH:mm:ss server timestamp into an HH:mm local time. Returns null when the
	 * text has no dash or does not parse.
	 */
	public static String getDate(String date) {
		String _finalDate = null;
		Utils.le("", "date -- >" + date);
		if (date.contains("-")) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Utils.le("","inside the ddd");
				String dateform = date;
				Utils.le("", "DateFormat --- > " + dateform);
				Date _date = format.parse(dateform);
				Utils.e("", "date convert " + _date.toString());
				Calendar calendar = Calendar.getInstance();
				TimeZone toTimeZone = calendar.getTimeZone();
				calendar.setTimeZone(toTimeZone);
				calendar.setTime(_date);
				// Shift the server time into the local time zone
				calendar.add(Calendar.MILLISECOND,toTimeZone.getRawOffset());
				// When the shifted time falls in daylight saving time, DST savings are added as
				// well. For example, in a zone with a one hour offset and one hour of DST,
				// 10:00:00 becomes 12:00 in summer and 11:00 otherwise.
				if (toTimeZone.inDaylightTime(calendar.getTime())) {calendar.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());}
				 long _finalDate1 = calendar.getTimeInMillis();
				// Parsing, shifting and formatting all use the device's default zone, so the
				// result is the input time plus the offsets computed above.
				SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
				Date date1 = new Date(Long.valueOf(_finalDate1));
				String dateText = sdf3.format(date1);
				Utils.le("",System.currentTimeMillis() + " <--final date format -->"+ dateText);

				_finalDate = dateText;
			} catch (Exception e) {
			} finally {
			}
		}
		return _finalDate;
	}

	/**
	 * Returns a Date for a yyyy-MM-dd HH:mm:ss timestamp, or null when there is no dash or parsing
	 * fails.
	 */
	public static Date getDate1(String date) {
		Date _date = null;
		Utils.le("", "date -- >" + date);
		if (date.contains("-")) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Utils.le("","inside the ddd");
				String dateform = date;
				Utils.le("", "DateFormat --- > " + dateform);
				Date _date1 = format.parse(dateform);
				Utils.e("", "date convert " + _date1.toString());
				Calendar calendar = Calendar.getInstance();
				TimeZone fromTimeZone = TimeZone.getTimeZone("UTC");
				Utils.e("", "fromTimeZone " + fromTimeZone);
				TimeZone toTimeZone = calendar.getTimeZone();
				Utils.e("", "toTimeZone " + toTimeZone);
				calendar.setTimeZone(fromTimeZone);
				calendar.setTime(_date1);
				// The raw offset of UTC is zero, so this step leaves the instant unchanged.
				calendar.add(Calendar.MILLISECOND,fromTimeZone.getRawOffset());
				// The only shift applied comes from the device zone's DST: its savings, often
				// 3600000 ms, are added when the time falls in daylight time.
				if (toTimeZone.inDaylightTime(calendar.getTime())) {calendar.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());}
				final long _finalDate = calendar.getTimeInMillis();
				_date = new Date(Long.valueOf(_finalDate));
			} catch (Exception e) {
			} finally {

			}
		}
		return _date;
	}

	/**
	 * Stores FileSize and FileDuration from the first data entry in Settings and returns SUCCESS.
	 */
	public static final String getchatpic(String result, Context context) {
		String message = null;
		if (result == null) {
			return message;
		}
		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int ResponseCode = json.getInt(Response_Code);
			switch (ResponseCode) {
			case 0:
				message = json.getString(Response_Text);
				break;
			case 1:
				message = SUCCESS;
				JSONArray jsonArray1 = json.getJSONArray(DATA);
				JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
				Settings.FILESIZE = jsonObject1.getString("FileSize");
				Settings.FILEEDURATION = jsonObject1.getString("FileDuration");
				break;
			}
		} catch (Exception e) {
		} finally {

		}
		return message;
	}

	/**
	 * Returns the group history array for code 1 when it is non-empty. A code 0 reply, an empty
	 * list or a parse failure gives null.
	 */
	public static final JSONArray getgrouphistory(String result, Context context) {
		JSONArray locationsArray = null;
		if (result == null) {
			return locationsArray;
		}

		if (context == null) {
			context = Global.getAppContext();
		}
		try {
			JSONObject json = new JSONObject(result);
			int responseCode = json.getInt(Response_Code);
			switch (responseCode) {
			case 0:
				json.getString(Response_Text);
				break;
			case 1:
				locationsArray = json.getJSONArray(DATA);
				if (locationsArray.length() > 0) {
					return locationsArray;
				}
				break;
			}
		} catch (Exception e) {
		} finally {
		}
		return null;
	}

}
