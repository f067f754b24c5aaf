/*
 * Samples the per-uid network byte counters for this app and turns them into log rows, deltas and
 * readable sizes. The constructor scans the installed applications, keeps only the one whose
 * package matches the running app, and stores a TrafficRecord for it keyed by uid. emitLog
 * compares two records, builds a row and saves the received and sent deltas in static fields that
 * getTotalCallData later sums. That total is therefore only meaningful after emitLog has run with
 * a previous record.
 */
package com.velnenia.utils.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.velnenia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TrafficSnapshot {
	public static final String BroadcastTrafficStart = "com.velnenia.traffic.start";
	public static final String BroadcastTrafficStop = "com.velnenia.traffic.stop";

	/**
	 * Static, so every snapshot shares the last deltas written by emitLog.
	 */
	static long receivedbytes = 0;
	static long sentbytes = 0;

	public static long getReceivedbytes() {
		return receivedbytes;
	}

	public static void setReceivedbytes(long receivedbytes) {
		TrafficSnapshot.receivedbytes = receivedbytes;
	}

	public static long getSentbytes() {
		return sentbytes;
	}

	public static void setSentbytes(long sentbytes) {
		TrafficSnapshot.sentbytes = sentbytes;
	}

	public HashMap<Integer, TrafficRecord> apps = new HashMap<Integer, TrafficRecord>();
	int uid = 0;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public TrafficSnapshot(Context ctxt) {
		if (apps.size() > 1
				)
			apps.clear();
		HashMap<Integer, String> appNames = new HashMap<Integer, String>();
		// Flag 0 asks for basic ApplicationInfo only; since the uid goes through setUid before
		// put, the map key equals app.uid.
		for (ApplicationInfo app : ctxt.getPackageManager()
				.getInstalledApplications(0)) {

			boolean isvalidpackage = isValidPackage(ctxt, app.packageName);
			if (isvalidpackage) {
				Utils.e("", app.uid + "-- found--" + app.packageName);
				setUid(app.uid);
				appNames.put(app.uid, app.packageName);
				apps.put(uid, new TrafficRecord(app.uid,
						appNames.get(app.uid)));
			}
		}
	}

	// Only this application's own package is tracked
	private boolean isValidPackage(Context context, String pack) {
		String pc = null;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			pc = info.packageName;
			// The candidate name is trimmed and compared case-insensitively; any exception, such
			// as a null name, yields false.
			if (pc.equalsIgnoreCase(pack.trim()))
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void emitLog(CharSequence name, TrafficRecord latest_rec,
			TrafficRecord previous_rec, ArrayList<String> rows) {
		// TrafficStats reports -1 for unsupported counters, so a row is only written when at least
		// one counter is available.
		if (latest_rec.getRx() > -1 || latest_rec.getTx() > -1) {
			StringBuilder buf = new StringBuilder(name);

			buf.append("=");
			buf.append(String.valueOf(latest_rec.rx));
			buf.append(" received");
			// Example: latest rx 5000, previous rx 3000 gives "name=5000 received (delta=2000)"
			// and stores 2000 as receivedbytes.
			if (previous_rec != null) {
				buf.append(" (delta=");
				buf.append(String.valueOf(latest_rec.rx - previous_rec.rx));
				buf.append(")");
				setReceivedbytes(latest_rec.rx - previous_rec.rx);
			}

			buf.append(", ");
			buf.append(String.valueOf(latest_rec.tx));
			buf.append(" sent");

			if (previous_rec != null) {
				buf.append(" (delta=");
				buf.append(String.valueOf(latest_rec.tx - previous_rec.tx));
				buf.append(")");
				setSentbytes(latest_rec.tx - previous_rec.tx);
			}

			rows.add(buf.toString());
		}
	}

	public static String getTotalCallData() {
		// Adds the two stored deltas; the result is 0 if no delta was ever recorded.
		long send = getReceivedbytes();
		long receive = getSentbytes();
		long totaldata = send + receive;
		return String.valueOf(totaldata);
	}

	public static float getData_inMB(String data) {
		float cdata = 0;
		try {
			// The long division by 1024 truncates to whole kilobytes first, so rounding keeps no
			// fraction; "3145728" gives 3072 KB, then 3.0 MB. Unparsable input returns 0.
			float l = Math.round(Long.parseLong(data) / 1024L * 10L)
					/ 10.0F;
			cdata = l / 1024;
		} catch (Exception e) {
		}
		return cdata;
	}

	/**
	 * Divides by 1024 until the value is under 1024, then cuts the text to five characters and
	 * adds the unit. For example, 5000 gives 4.8828125, which becomes "4.882 KB".
	 */
	public static String getData_inGb(long bytes) {
		String s = "";
		Utils.e("", "getData_inGb---- " + bytes);
		double kilobyte = 1024.0f;
		float localbyte = bytes;
		if (localbyte < kilobyte) {
			String finalbytes = String.valueOf(localbyte);
			if (finalbytes.length() >= 5)
				finalbytes = finalbytes.substring(0, 5);
			s = finalbytes + " bytes";

		} else {
			localbyte = (float) (localbyte / kilobyte);
			if (localbyte < kilobyte) {
				String finalbytes = String.valueOf(localbyte);
				if (finalbytes.length() >= 5)
					finalbytes = finalbytes.substring(0, 5);
				s = finalbytes + " KB";
			} else {
				localbyte = (float) (localbyte / kilobyte);
				if (localbyte < kilobyte) {
					String finalbytes = String.valueOf(localbyte);
					if (finalbytes.length() >= 5)
						finalbytes = finalbytes.substring(0, 5);
					s = finalbytes + " MB";
				} else {

					localbyte = (float) (localbyte / kilobyte);
					if (localbyte < kilobyte) {
						String finalbytes = String.valueOf(localbyte);
						if (finalbytes.length() >= 5)
							finalbytes = finalbytes.substring(0, 5);
						s = finalbytes + " GB";
					} else {
						// At 1024 GB or more, the raw float is returned with no unit or
						// truncation.
						s = localbyte + "";
					}
				}
			}
		}
		return s;
	}
}
