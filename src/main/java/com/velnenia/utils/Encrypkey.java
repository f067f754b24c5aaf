/*
 * Builds signed request keys. Each public method hashes its request fields with a shared secret,
 * draws a random number R, and returns md5(md5(secret+R) + md5(fields+secret) + R) followed by R
 * in decimal, so a receiver holding the secret can recompute the hash. The last method takes the
 * secret as an argument instead of the constant. Builders that read Settings.SIP_USER_ID and
 * Settings.PASSWORD need those set first; two of them load them through Utils.getLoginCredentials
 * themselves.
 */
package com.velnenia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Encrypkey {

	// Shared secret mixed into every request key
	private static final String API_KEY = "API_SECRET_PLACEHOLDER";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final int generateRandom(int Min , int Max)
	{
		// nextInt(bound) yields 0..bound-1, so the result spans Min..Max inclusive; for
		// 4000..1000000000 the bound is 999996001, which still fits in an int.
		int number = Min + RANDOM.nextInt((Max - Min) + 1);
		return number;
	}

	private static final String md5(final String s) 
	{
		try 
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on different devices.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) 
			{
				// Masking with 0xFF turns the signed byte into 0..255 (byte -1 becomes "ff"), and
				// the padding below turns 0x0a into "0a", so the hex string is always 32
				// characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; callers then hash the empty string further.
		return "";
	}
	
	public static final String forgot_EncryKey(final String email)
	{
		// R has 4 to 10 digits, so the receiver splits the key after the fixed 32-character hash
		// prefix.
		int RAND = generateRandom(4000, 1000000000);
		Utils.e("", RAND+"email ---"+email);
		// Returned unchanged if anything throws, for example a null email failing at trim().
		String sentKey = "";
		try
		{
			String key_md5 = md5(email.trim()+API_KEY);
			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			// With R = 12345 the key is the 32 hex characters followed by "12345".
			sentKey=str2+RAND;

		}catch(final Exception e){}
		return sentKey;
	}
	
	
	public static final String Login_EncryKey(final String email,final String password)
	{
		int RAND = generateRandom(4000, 1000000000);
		Utils.e("", RAND+"email ---"+email);
		String sentKey = "";
		try
		{
			String key_md5 = md5(email.trim()+password.trim()+API_KEY);
			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			sentKey=str2+RAND;

		}catch(final Exception e){}
		return sentKey;
	}
	
	
	public static final String getRegisterKey(String email,String password,String firstname,String lastname,String prefix,String phone )
	{
		int RAND = generateRandom(4000, 1000000000);
		String sentKey = "";
		try
		{
			 String str1 = md5(API_KEY+RAND);
			 String key_md5 = md5(email.trim()+password.trim()+firstname.trim()+lastname.trim()+prefix.trim()+phone.trim()+API_KEY);
			 String str2=md5(str1+key_md5+RAND);
			 sentKey=str2+RAND;



		}catch(Exception e){}
		return sentKey;
	}
	
	
	public static final String myProfileinfoKey()
	{
		// Unlike most builders, failure here yields null rather than an empty string.
		String sentKey =null;
		try
		{
			// Nonce for the profile info request
			int RAND = generateRandom(4000, 1000000000);
			// Loads the stored credentials into Settings before the next lines read them.
			Utils.getLoginCredentials(Global.getAppContext());
			 String str1 = md5(API_KEY+RAND);
			
			 String key_md5 = md5(Settings.SIP_USER_ID+Settings.PASSWORD+API_KEY);
			 String str2=md5(str1+key_md5+RAND);
			 sentKey=str2+RAND;

		}catch(Exception e){}
		return sentKey;
	}
	public static final String UPdateprofile_EncryKey(final String fname,final String lname,final String address,final String city,final String zipcode,final String email,final String state)
	{
		int RAND = generateRandom(4000, 1000000000);
		String sentKey = "";
		try
		{
			// Only the names are trimmed; the other fields are hashed exactly as given, and a null
			// one is appended as "null" rather than throwing.
			String key_md5 = md5(Settings.SIP_USER_ID+Settings.PASSWORD+fname.trim()+lname.trim()+address+city+zipcode+email+state+API_KEY);

			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			sentKey=str2+RAND;
		}
		catch(final Exception e){}
		return sentKey ;
	}
	public static final String SMS_EncryKey(final String to,final String msg)
	{
		int RAND = generateRandom(4000, 1000000000);
		String sentKey = "";
		try
		{
			// The message text is not part of the signed fields; only the recipient is.
			String key_md5 = md5(Settings.SIP_USER_ID+Settings.PASSWORD+to.trim()+API_KEY);

			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			sentKey=str2+RAND;
		
		}catch(final Exception e){}
		
		return sentKey;
	}
	
	public static final String myBlockKey(String phone,String action)
	{
		String sentKey =null;
		try
		{
			int RAND = generateRandom(4000, 1000000000);
			// Loads the stored credentials into Settings before they are read below.
			Utils.getLoginCredentials(Global.getAppContext());
			 String str1 = md5(API_KEY+RAND);
			
			 String key_md5 = md5(Settings.SIP_USER_ID+Settings.PASSWORD+phone+action+API_KEY);
			 String str2=md5(str1+key_md5+RAND);
			 sentKey=str2+RAND;

		}catch(Exception e){}
		return sentKey;
	}
	public static final String Status_EncryKey(String status)
	{
		int RAND = generateRandom(4000, 1000000000);
		String sentKey = "";
		try
		{
			String key_md5 = md5(Settings.SIP_USER_ID + Settings.PASSWORD + status.trim() +API_KEY);

			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			sentKey=str2+RAND;
		
		}catch(final Exception e){}
		return sentKey;
	}
	public static final String Resendcode_EncryKey(final String phone)
	{
		int RAND = generateRandom(4000, 1000000000);
		String sentKey = "";
		try
		{
			String key_md5 = md5(phone.trim()+API_KEY);
			String str1 = md5(API_KEY+RAND);
			String str2=md5(str1+key_md5+RAND);
			sentKey=str2+RAND;

		}catch(final Exception e){}
		return sentKey;
	}


	/**
	 * Field order differs from the other builders: country, prefix and phone come before the
	 * secret argument.
	 */
	public static String Encrypkey(final String api_key,final String country,final String prefix,final String phone) 
	{
		int RAND = generateRandom(4000, 1000000000);
		String final_Str = "";
		try{
			String rest_encrypt = country + prefix + phone + api_key;
			final_Str = md5(md5(api_key + RAND )+ md5(rest_encrypt) + RAND);
		}catch(Exception e){}
		// R is appended outside the try block, so on failure the result is only the digits.
		return final_Str+RAND;
	}
}
