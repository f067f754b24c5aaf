package com.velnenia.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls the app makes on the SIP service (com.velnenia.service.SipService). The service runs in
 * the app's own process, so the binder handed to onServiceConnected is always the service's local
 * Stub and asInterface returns it as it is.
 */
public interface ISipService extends IInterface {

	/**
	 * Sends a chat message. The body is the text as the screens build it (text, id marker, id and,
	 * for groups, the group marker and name). The outcome is written to the message table.
	 */
	void sendMessage(String body, String to, int accId) throws RemoteException;

	/**
	 * Places a call to number from the account accId. The call-log row is written when it ends.
	 */
	void makeCallWithOptions(String number, int accId, Bundle options) throws RemoteException;

	/**
	 * The next outgoing call to number is not placed.
	 */
	void ignoreNextOutgoingCallFor(String number) throws RemoteException;

	public static abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.velnenia.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives the local service behind binder, or null for a null binder or one that belongs to
		 * another process.
		 */
		public static ISipService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISipService) {
				return (ISipService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
