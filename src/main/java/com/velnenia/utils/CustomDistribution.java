package com.velnenia.utils;

public class CustomDistribution {

	/**
	 * Client name sent to the backend as the "version" of the contacts request.
	 */
	public static String getUserAgent() {
		return "Velnenia";
	}
}
