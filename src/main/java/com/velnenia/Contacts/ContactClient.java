/*
 * Holds shared static lists of contacts and number strings. The reset methods create each list on
 * the first call and empty it on later calls, so callers keep the same list instance.
 */
package com.velnenia.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactClient {
	
	public static List<NgnContact> ClientContact = null; 
	public static List<NgnContact> NonClientContact = null; 
	
	public static List<String> ClientNumber = null; 
	public static List<String> NonCliectNumber = null; 
	
	public static void ClearContactClient(){
		if(ClientContact == null){
			ClientContact = new ArrayList<NgnContact>(); 
		}
		else {
			ClientContact.clear();
		}
		
		
		
		if(ClientNumber == null){
			ClientNumber = new ArrayList<String>(); 
		}
		else {
			ClientNumber.clear();
		}
		
		if(NonCliectNumber == null){
			NonCliectNumber = new ArrayList<String>(); 
		}
		else {
			NonCliectNumber.clear();
		}
	}
	
	/**
	 * Resets only ClientContact; the number lists keep their entries.
	 */
	public static void UpdateContactClient(){
		if(ClientContact == null){
			ClientContact = new ArrayList<NgnContact>(); 
		}
		else {
			ClientContact.clear();
		}
	}
}
