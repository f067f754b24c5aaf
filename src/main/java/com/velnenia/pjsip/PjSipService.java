package com.velnenia.pjsip;

import android.os.Handler;
import android.os.Looper;

import com.velnenia.api.SipProfile;
import com.velnenia.api.SipProfileState;
import com.velnenia.api.SipUri;
import com.velnenia.service.SipService;

import org.pjsip.Engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SipService's wrapper around the SIP engine: registers the stored accounts, sends messages,
 * places calls and hands the engine's events (incoming messages and calls, call states) to
 * SipService on the main thread. Addresses go to the engine as sip:user@domain, the domain being
 * that of the sending account; events come back with the user parts only.
 */
public class PjSipService implements Engine.Listener {

	/** The engine's answer to a request: SIP status code, reason, and the call id when one was made. */
	public static final class Answer {
		public final int code;
		public final String reason;
		public final int callId;

		Answer(Engine.Answer answer) {
			code = answer.code;
			reason = answer.reason;
			callId = answer.id;
		}
	}

	private static final class CallInfo {
		final long accountId;
		final String number;
		final boolean incoming;
		final long date;
		boolean confirmed;

		CallInfo(long accountId, String number, boolean incoming, long date) {
			this.accountId = accountId;
			this.number = number;
			this.incoming = incoming;
			this.date = date;
		}
	}

	/** Registration state per account id, as last answered by the engine. */
	private static final Map<Long, SipProfileState> profileStates = new ConcurrentHashMap<Long, SipProfileState>();

	private final SipService service;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Account id to the engine's id, for registered accounts. */
	private final Map<Long, Integer> engineAccounts = new HashMap<Long, Integer>();
	private final Map<Long, String> accountDomains = new HashMap<Long, String>();
	/** Account id to its canonical user@domain address, for registered accounts. */
	private final Map<Long, String> accountAddresses = new HashMap<Long, String>();
	private final Map<Integer, CallInfo> calls = new HashMap<Integer, CallInfo>();

	public PjSipService(SipService service) {
		this.service = service;
	}

	public void start() {
		Engine.start(this);
	}

	public synchronized void stop() {
		Engine.stop();
		engineAccounts.clear();
		accountDomains.clear();
		accountAddresses.clear();
		calls.clear();
		profileStates.clear();
	}

	/**
	 * The registration state of an account, or null when the service has not registered it.
	 */
	public static SipProfileState getProfileState(long accountId) {
		return profileStates.get(accountId);
	}

	/**
	 * Registers these accounts in place of those registered before.
	 */
	public synchronized void setAccounts(List<SipProfile> profiles) {
		for (Integer engineId : engineAccounts.values()) {
			Engine.removeAccount(engineId);
		}
		engineAccounts.clear();
		accountDomains.clear();
		accountAddresses.clear();
		profileStates.clear();
		for (SipProfile profile : profiles) {
			Engine.Answer answer = Engine.addAccount(profile.acc_id, profile.reg_uri, profile.username, profile.data);
			profileStates.put(profile.id, new SipProfileState(answer.code));
			if (answer.code == 200) {
				engineAccounts.put(profile.id, answer.id);
				String address = SipUri.getCanonicalSipContact(profile.acc_id, false);
				accountDomains.put(profile.id, address.substring(address.indexOf('@') + 1));
				accountAddresses.put(profile.id, address);
			}
		}
	}

	public synchronized Answer sendMessage(long accountId, String to, String body) {
		return new Answer(Engine.sendMessage(engineId(accountId), toSipUri(accountId, to), body));
	}

	/**
	 * Places a call (a video call when asked). When it ends, SipService.onCallEnded gets its outcome.
	 */
	public synchronized Answer makeCall(long accountId, String number, long date, boolean video) {
		Answer answer = new Answer(Engine.makeCall(engineId(accountId), toSipUri(accountId, number), video));
		if (answer.callId >= 0) {
			calls.put(answer.callId, new CallInfo(accountId, number, false, date));
		}
		return answer;
	}

	private long accountForAddress(String address) {
		for (Map.Entry<Long, String> entry : accountAddresses.entrySet()) {
			if (entry.getValue().equals(address)) {
				return entry.getKey();
			}
		}
		return engineAccounts.isEmpty() ? -1 : engineAccounts.keySet().iterator().next();
	}

	private int engineId(long accountId) {
		Integer id = engineAccounts.get(accountId);
		return id == null ? -1 : id;
	}

	private String toSipUri(long accountId, String to) {
		if (to == null || to.startsWith("sip:")) {
			return to;
		}
		String domain = accountDomains.get(accountId);
		if (to.contains("@") || domain == null) {
			return "sip:" + to;
		}
		return "sip:" + to + "@" + domain;
	}

	@Override
	public void onIncomingMessage(final String from, final String to, final String body) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				service.onIncomingMessage(SipUri.getDisplayedSimpleContact(from), SipUri.getDisplayedSimpleContact(to), body);
			}
		});
	}

	@Override
	public void onIncomingCall(final int callId, final String from, String to) {
		final long date = System.currentTimeMillis();
		final String called = to == null ? null : SipUri.getCanonicalSipContact(to, false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PjSipService.this) {
					long accountId = accountForAddress(called);
					calls.put(callId, new CallInfo(accountId, SipUri.getDisplayedSimpleContact(from), true, date));
				}
			}
		});
	}

	@Override
	public void onCallState(final int callId, final int state, final int statusCode, final String reason,
			final long durationSeconds) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CallInfo info;
				synchronized (PjSipService.this) {
					info = calls.get(callId);
					if (info == null) {
						return;
					}
					if (state == Engine.CALL_STATE_CONFIRMED) {
						info.confirmed = true;
						return;
					}
					if (state != Engine.CALL_STATE_DISCONNECTED) {
						return;
					}
					calls.remove(callId);
				}
				service.onCallEnded(info.accountId, info.number, info.incoming, info.date, info.confirmed,
						durationSeconds, statusCode, reason);
			}
		});
	}
}
