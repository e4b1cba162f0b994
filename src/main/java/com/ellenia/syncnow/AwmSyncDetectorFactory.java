/*
 * Creates a Core detector from an Android context and releases it again.
 */
package com.ellenia.syncnow;

import android.content.Context;

public class AwmSyncDetectorFactory {

	public static AwmSyncDetector createAwmSyncDetector(Context appContext) {

		// A null context yields null instead of a detector, and no Core is built.
		return appContext != null ? Core.createNew(appContext) : null;
	}

	static public void destroy(AwmSyncDetector detector) {

		if (detector != null) {
			// The value release returns is not used here.
			detector.release(detector);
		}
	}
}
