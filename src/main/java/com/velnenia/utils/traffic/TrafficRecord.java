/*
 * Captures the transmitted and received byte counters at construction time, either for the whole
 * device or for one uid with a tag.
 */
package com.velnenia.utils.traffic;

import android.net.TrafficStats;

import com.velnenia.utils.Utils;

public class TrafficRecord {

	long tx = 0;
	long rx = 0;

	public long getTx() {
		return tx;
	}

	public long getRx() {
		return rx;
	}

	String tag = null;

	public String getTag() {
		return tag;
	}

	public TrafficRecord() {
		// Device-wide totals since boot; TrafficStats returns -1 for either when counting is
		// unsupported.
		tx = TrafficStats.getTotalTxBytes();
		rx = TrafficStats.getTotalRxBytes();
	}

	/**
	 * Package-private, so only classes in this package can build per-uid records.
	 */
	TrafficRecord(int uid, String tag) {
		Utils.e("", "traffice recordd " + tag);
		this.tx = TrafficStats.getUidTxBytes(uid);
		this.rx = TrafficStats.getUidRxBytes(uid);
		Utils.e("", tx + "--" + rx + "traffice recordd " + tag);
		this.tag = tag;
	}

	public long getSum() {
		Utils.e("", "getSum-- " + (tx + rx));
		return (tx + rx);
	}

	/**
	 * Ignores the stored fields and just adds its two arguments.
	 */
	public long getSum(long tx, long rx) {
		return (tx + rx);
	}

}
