package com.velnenia;

/**
 * Fields declared in an interface are implicitly public static final, so any implementing class
 * can use them unqualified.
 */
public interface Config {

	// Google project id
    static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

    static final String MESSAGE_KEY = "message";
    
    

    // application's server URL
    static final String APP_SERVER_URL = "http://192.168.1.17/gcm/gcm.php?shareRegId=1";
}
