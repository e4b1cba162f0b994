package com.ellenia.syncnow;

/**
 * Loads the SyncNow native library (libsyncnow), which backs Core's native methods.
 */
class Init {

	Init() {
		System.loadLibrary("syncnow");
	}
}
