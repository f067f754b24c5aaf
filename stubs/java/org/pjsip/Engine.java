/*
 * STAND-IN for the native pjsip SIP engine and for the provider's SIP server
 * (sip:sip.voipservice.example:6070), neither of which this build can have. Plain Java, in memory,
 * one process. Every answer is computed from the input:
 *  - addAccount: 200 for a well-formed account (own address sip:user@host, registrar sip:host[:port],
 *    user name and password present) whose user name and password are the backend's account, 403 for
 *    another password or an unknown user, 503 when the backend cannot be asked, 400 for a malformed
 *    address, 401 for a missing user or password;
 *  - sendMessage / makeCall: 503 without a registered account, 484 for an empty destination, 400 for a
 *    malformed one (user part other than letters, digits and + . _ * -) or an empty body; a message to a
 *    registered user gets 200 (delivered), to any other well-formed address 202 (accepted, stored);
 *  - a placed call (voice or video) rings until answer() (confirmed) or hangup() (disconnected, with its
 *    duration).
 * A second party (a run or a test) acts through deliverIncomingMessage, deliverIncomingCall, answer,
 * hangup, registerPeer and takeSentMessages. Only com.velnenia.pjsip.PjSipService uses this class.
 *
 * Link to the backend stand-in (stubs/server/src/Server.java, a separate process): as the provider's
 * SIP server this class posts to the provider's own endpoint https://api.example/API-JSON/sip_server.php
 * (not part of the app's contract): event=register (user, password: checked against the account),
 * event=call when a call ends (from, to, at, answered, duration, video) and event=message for each
 * message it relays (from, to, body), so that the backend's call and chat history holds them.
 */
package org.pjsip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Engine {

	/** Events the engine reports to the app; called on the thread of whoever caused them. */
	public interface Listener {
		void onIncomingMessage(String from, String to, String body);

		void onIncomingCall(int callId, String from, String to);

		void onCallState(int callId, int state, int statusCode, String reason, long durationSeconds);
	}

	/** Outcome of a request: a SIP status code and reason, plus the account or call id it made. */
	public static final class Answer {
		public final int code;
		public final String reason;
		public final int id;

		Answer(int code, String reason, int id) {
			this.code = code;
			this.reason = reason;
			this.id = id;
		}
	}

	public static final int CALL_STATE_RINGING = 1;
	public static final int CALL_STATE_CONFIRMED = 2;
	public static final int CALL_STATE_DISCONNECTED = 3;

	/** How many sent messages are kept for takeSentMessages. */
	private static final int MAX_SENT = 500;

	private static final Pattern SIP_ADDRESS = Pattern.compile("^<?sips?:([^@<>\\s;]*)@([A-Za-z0-9.-]+)(:\\d+)?>?$");
	private static final Pattern REGISTRAR = Pattern.compile("^sips?:[A-Za-z0-9.-]+(:\\d+)?$");
	private static final Pattern USER = Pattern.compile("^[A-Za-z0-9+._*-]+$");
	/** The backend's endpoint for its SIP server. */
	private static final String BACKEND = "https://api.example/API-JSON/sip_server.php";

	private static final class Call {
		int state = CALL_STATE_RINGING;
		long connectedAt;
		final long placedAt = System.currentTimeMillis();
		final String from, to;
		final boolean video;

		Call(String from, String to, boolean video) {
			this.from = from;
			this.to = to;
			this.video = video;
		}
	}

	private static Listener listener;
	/** Engine account id to the user part it registered. */
	private static final Map<Integer, String> accounts = new HashMap<Integer, String>();
	private static final Set<String> peers = new HashSet<String>();
	private static final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	private static final List<String[]> sent = new ArrayList<String[]>();
	private static int nextAccountId = 0;
	private static int nextCallId = 0;

	private Engine() {
	}

	/** Starts a fresh engine: no account, no call, no sent message (registered peers stay). */
	public static synchronized void start(Listener l) {
		listener = l;
		accounts.clear();
		calls.clear();
		sent.clear();
	}

	/** Unregisters every account and drops every call. */
	public static synchronized void stop() {
		listener = null;
		accounts.clear();
		calls.clear();
	}

	public static synchronized Answer addAccount(String accountUri, String registrar, String user, String password) {
		Matcher m = accountUri == null ? null : SIP_ADDRESS.matcher(accountUri.trim());
		if (m == null || !m.matches() || !USER.matcher(m.group(1)).matches() || registrar == null
				|| !REGISTRAR.matcher(registrar.trim()).matches()) {
			return new Answer(400, "Bad Request", -1);
		}
		if (isEmpty(user) || isEmpty(password)) {
			return new Answer(401, "Unauthorized", -1);
		}
		String checked = backend("event", "register", "user", user, "password", password);
		if (checked == null) {
			return new Answer(503, "Service Unavailable", -1);
		}
		if (!checked.contains("\"ResponseCode\":1")) {
			return new Answer(403, "Forbidden", -1);
		}
		int id = nextAccountId++;
		accounts.put(id, m.group(1));
		return new Answer(200, "OK", id);
	}

	public static synchronized void removeAccount(int accId) {
		accounts.remove(accId);
	}

	/** A second party's user that counts as registered (online) from now on. */
	public static synchronized void registerPeer(String user) {
		peers.add(user);
	}

	public static synchronized Answer sendMessage(int accId, String to, String body) {
		Answer refusal = check(accId, to);
		if (refusal != null) {
			return refusal;
		}
		if (isEmpty(body)) {
			return new Answer(400, "Bad Request", -1);
		}
		sent.add(new String[] { "sip:" + accounts.get(accId), to, body });
		if (sent.size() > MAX_SENT) {
			sent.remove(0);
		}
		String user = userOf(to);
		backend("event", "message", "from", accounts.get(accId), "to", user, "body", body);
		if (peers.contains(user) || accounts.containsValue(user)) {
			return new Answer(200, "OK", -1);
		}
		return new Answer(202, "Accepted", -1);
	}

	/** Messages sent so far (the last MAX_SENT) as {from, to, body}, oldest first; the list is emptied. */
	public static synchronized List<String[]> takeSentMessages() {
		List<String[]> copy = new ArrayList<String[]>(sent);
		sent.clear();
		return copy;
	}

	/** A ringing outgoing call (answer 180 and the call id), or the refusal. */
	public static synchronized Answer makeCall(int accId, String to, boolean video) {
		Answer refusal = check(accId, to);
		if (refusal != null) {
			return refusal;
		}
		int id = nextCallId++;
		calls.put(id, new Call(accounts.get(accId), userOf(to), video));
		return new Answer(180, "Ringing", id);
	}

	/**
	 * A message from a second party reaches the app. False when the app is not running or has no
	 * registered account; the server keeps the message either way.
	 */
	public static boolean deliverIncomingMessage(String from, String to, String body) {
		backend("event", "message", "from", userOf(from), "to", userOf(to), "body", body);
		Listener l;
		synchronized (Engine.class) {
			if (listener == null || accounts.isEmpty()) {
				return false;
			}
			l = listener;
		}
		l.onIncomingMessage(from, to, body);
		return true;
	}

	/** A call from a second party rings in the app; gives the call id, or -1 as above. */
	public static int deliverIncomingCall(String from, String to) {
		Listener l;
		int id;
		synchronized (Engine.class) {
			if (listener == null || accounts.isEmpty()) {
				return -1;
			}
			l = listener;
			id = nextCallId++;
			calls.put(id, new Call(userOf(from), userOf(to), false));
		}
		l.onIncomingCall(id, from, to);
		return id;
	}

	/** The ringing call is taken (by either side). */
	public static boolean answer(int callId) {
		Listener l;
		synchronized (Engine.class) {
			Call call = calls.get(callId);
			if (call == null || call.state != CALL_STATE_RINGING) {
				return false;
			}
			call.state = CALL_STATE_CONFIRMED;
			call.connectedAt = System.currentTimeMillis();
			l = listener;
		}
		if (l != null) {
			l.onCallState(callId, CALL_STATE_CONFIRMED, 200, "OK", 0);
		}
		return true;
	}

	/**
	 * The call ends (either side): 200 after it was answered, 487 while it was still ringing.
	 */
	public static boolean hangup(int callId) {
		Listener l;
		int code;
		String reason;
		long duration = 0;
		Call call;
		synchronized (Engine.class) {
			call = calls.remove(callId);
			if (call == null) {
				return false;
			}
			if (call.state == CALL_STATE_CONFIRMED) {
				code = 200;
				reason = "OK";
				duration = (System.currentTimeMillis() - call.connectedAt) / 1000;
			} else {
				code = 487;
				reason = "Request Terminated";
			}
			l = listener;
		}
		backend("event", "call", "from", call.from, "to", call.to, "at", "" + call.placedAt, "answered", code == 200 ? "1" : "0",
				"duration", "" + duration, "video", call.video ? "1" : "0");
		if (l != null) {
			l.onCallState(callId, CALL_STATE_DISCONNECTED, code, reason, duration);
		}
		return true;
	}

	/** Posts these form fields to the backend; gives its answer, or null when it cannot be reached. */
	private static String backend(String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(BACKEND).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static Answer check(int accId, String to) {
		if (!accounts.containsKey(accId)) {
			return new Answer(503, "Service Unavailable", -1);
		}
		String user = userOf(to);
		if (isEmpty(user)) {
			return new Answer(484, "Address Incomplete", -1);
		}
		if (!USER.matcher(user).matches() || !SIP_ADDRESS.matcher(to.trim()).matches()) {
			return new Answer(400, "Bad Request", -1);
		}
		return null;
	}

	/** The user part of sip:user@host; the text itself when it is not such an address. */
	private static String userOf(String address) {
		if (address == null) {
			return null;
		}
		Matcher m = SIP_ADDRESS.matcher(address.trim());
		return m.matches() ? m.group(1) : address.trim();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
