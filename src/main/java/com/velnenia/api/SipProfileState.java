package com.velnenia.api;

/**
 * Registration state of one account as the SIP service last saw it.
 */
public class SipProfileState {
	private final int statusCode;

	public SipProfileState(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * The SIP status of the last registration: 200 when the account is registered, the refusal
	 * code otherwise.
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
