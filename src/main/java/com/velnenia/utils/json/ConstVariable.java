/*
 * Holds the string keys used to read and write JSON fields and map entries across the app. Each
 * constant is just a literal key; several constants share one value, so they address the same
 * entry.
 */
package com.velnenia.utils.json;

public interface ConstVariable {
	String ALPHA2CODE = "ALpha2Code";
	String AVAILABLEDID = "AvailableDID";
	String AREACODE1 = "AreaCode";
	String AREANAME = "AreaName";
	String AREANAMEEN = "AreanameEN";
	String UNIQUECODE = "Uniquecode";
	String IMAGEPATH = "IMAGEPATH";
	String MESSAGE = "Message";
	String TIMEZONE = "Timezone";
	String GROUPNAME = "GroupName";
	String PHONE_CODE = "PhoneCode";
	String STATES = "States";
	String STATE = "State";
	String OWNER = "Owner";
	String MOOD = "Mood";
	String NAME = "Name";
	/**
	 * SENDNAME has the same value as NAME, "Name", so either constant reaches the same field;
	 * SENDDATE and DATE likewise both give "Date".
	 */
	String SENDNAME = "Name";
	String DATE = "Date";
	String SENDDATE = "Date";
	String TIME = "Time";
	String IMAGEID = "IMAGEID";
	String STARTDATE = "StartDate";
	String SHOWAREA = "ShowArea";
	String FROM = "From";
	String CALLID = "CallID";
	String VOICEMAIL = "VoiceMail";
	String UNIQUE = "UNIQUE";
	String STATENAME = "StateName";
	String IMAGE = "image";
	String TO = "To";
	String DESTNATION = "DestNumber";
	String ZIP_CODE = "ZipCode";
	String CHARGE = "Charge";
	String MESSAGEID = "MessageID";
	String TIMEZONE_TIME = "TimezoneTime";
	String CALLDATE = "CallDate";
	String CREDIT = "Credit";
	String PASSWORD = "Password";
	String PROFILEPIC = "ProfilePic";
	String PHONE = "Phone";
	String CALLRATE = "CallRate";
	/**
	 * CALLRATEC and CALLRATE are equal strings, so a map can't hold separate values under them.
	 */
	String CALLRATEC = "CallRate";
	String SMSRATE = "SMSRate";
	String PRODUCTNAME = "ProductName";
	String PRODUCTKEY = "ProductKey";
	String FORWARDTO = "ForwardTo";
	String SETUPCOST = "SetupCost";
	String MONTHLYCOST = "MonthlyCost";
	String TOTALCOST = "TotalCost";
	String DESTINATION = "Destination";
	String DURATION = "Duration";
	String DIDCOUNTRY = "DIDCountry";
	String COUNTRY = "Country";
	String COUNTRYNAME= "CountryName";
	String EMAIL = "Email";
	String LANGUAGE = "Language";
	String CITY = "City";
	String DIDNUMBER = "DIDNumber";
	String FIRSTNAME = "Firstname";
	String LASTNAME = "Lastname";
	String CREATIONDATE = "Creationdate";
	String STARTTIME = "StartTime";
	String ADDRESS = "Address";
	String STATUS = "Status";
	/**
	 * STATUS, MESSAGESTATUS and CONTACTS_STATUS all resolve to "Status", and CONTACTS_PROFILEPIC
	 * equals PROFILEPIC, so these pairs are interchangeable as keys.
	 */
	String MESSAGESTATUS = "Status";
	String CONTACTS_NUMBER = "Number";
	String CONTACTS_LASTSEEN = "LastSeen";
	String CONTACTS_SHOWREACHABLE = "ShowReachable";
	String CONTACTS_PROFILEPIC = "ProfilePic";
	String CONTACTS_STATUS = "Status";
	String CONTACTS_STATUS_MESSG = "StatusMessage";
	String FILEPATH = "Filepath";
	/**
	 * IMAGEPTH maps to "ConfImage" rather than to anything like "Filepath" or "IMAGEPATH", so it
	 * is a separate key.
	 */
	String IMAGEPTH = "ConfImage";
	String THUMBNAIL = "THUMBNAIL";
	String CURRENCY = "Currency";
	String TYPE = "Type";
	/**
	 * Thumbnail and THUMBNAIL differ only by case; in a case-sensitive JSON object or HashMap they
	 * are two distinct keys.
	 */
	String Thumbnail = "Thumbnail";
	String UPDOWN_NAME = "UPDOWN_NAME";
	String UPDOWN_NUMBER = "UPDOWN_NUMBER";
	String UPDOWN_PATH = "UPDOWN_PATH";
	String UPDOWN_UNICODE = "UPDOWN_UNICODE";
	String UPDOWN_UNIID32 = "UPDOWN_UNIID32";
	String AppStatus = "AppStatus";
	String PARTICIPANTS = "Participants";
	String PARTICIPANT_ROLE = "ParticipantRole";
	String PARTICIPANT_PHONE = "ParticipantPhone";
	String PARTICIPANT_IMAGE = "ParticipantImage";
	String PARTICIPANT_STATUS = "ParticipantStatus";
	String CallType = "CallType";
}
