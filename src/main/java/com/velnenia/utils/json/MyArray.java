/*
 * Static holders that let screens share parsed lists and detail maps without passing them around.
 * Every field starts null and stays null until some caller assigns it, so readers must check for
 * null first.
 */
package com.velnenia.utils.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyArray {
  /**
   * Lists typed HashMap<String, Object> can carry non-string values, while the HashMap<String,
   * String> lists hold only strings.
   */
  public static List<HashMap<String, Object>> schdulehistorylist = null;

	public static List<HashMap<String, String>> Blocklist = null;
	public static List<HashMap<String, String>> SCHEDULECall_LIST = null;
	public static List<HashMap<String, String>> CONFERENCEnumber_LIST = null;	
	
	public static List<HashMap<String, Object>> DID_historylist = null;
	
	public static Map<String, Object> CHATGROUP_INFO_DETAIL = null;
	public static Map<String, Object> CHATGROUP_CREATE_DETAIL = null;
	
	public static List<HashMap<String, String>> INAPP_LIST = null;
	
	public static List<HashMap<String, Object>> mislineousList = null;
	
	public static List<HashMap<String, Object>> callpaidlist = null;
	
	public static List<HashMap<String, Object>> paymentlist = null;
	
	public static List<HashMap<String, String>> Imagelist = null;
	public static List<HashMap<String, String>> Imagecaptionlist = null;
	
	public static List<HashMap<String, String>> Typinglist = null;
}
