/*
 * A window opens at the first signalEvent, and events are counted until one arrives a second or
 * more after the window opened.
 */
package com.zenvabex.sdkinteractivity.reader;

import android.os.SystemClock;
import android.util.Log;

/**
 * Counts events and logs their rate per second, once a second.
 */
public class AMOpsCounter {

	private static final String logTag = "AMSdk_OpsCounter";
	private String label;
	private int count = 0;
	private long start = 0;

	public AMOpsCounter(String label) {
		this.label = label;
	}

	public void signalEvent() {
		long now = SystemClock.elapsedRealtime();
		if (start == 0) {
			start = now;
		}
		count++;
		if (now - start >= 1000) {
			// For example, 30 events over 1200 ms log 25.0 per second.
			Log.v(logTag, label + ": " + (count * 1000f / (now - start)));
			count = 0;
			start = now;
		}
	}
}
