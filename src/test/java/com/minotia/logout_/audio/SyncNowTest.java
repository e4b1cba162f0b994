package com.minotia.logout_.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minotia.logout_.Constants;
import com.minotia.logout_.InterAppTionSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J58: SyncNow detection (Constants.useZenvaBex false) through its native library's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncNowTest {

	@After
	public void useZenvaBexAgain() {
		Constants.useZenvaBex = true;
	}

	@Test
	public void syncNowDetectionStopsAtTheRefusedLicence() throws Exception {
		Constants.useZenvaBex = false;
		InterAppTionSDK.initialize(RuntimeEnvironment.getApplication(), "http://127.0.0.1:8100/", 8500);
		TWSyncroEngine engine = new TWSyncroEngine();

		// Detection asked for before the app's configuration came: there is no detector yet
		engine.prepareAndStartDecoder();
		assertFalse(engine.startDetection());
		assertEquals(0, ShadowLog.getLogsForTag("SyncNow/Main").size());

		// The configuration's decoder settings, with no licence given (the engine's own placeholder is sent)
		engine.deployAppConfig(new JSONObject("{\"PayloadID\":\"20\",\"PayloadTimeStamp\":\"12\",\"Licencia\":\"\","
				+ "\"Modules\":[],\"Abstract\":[],\"Container\":[]}"));
		engine.prepareAndStartDecoder();
		assertFalse(engine.startDetection());
		// The native library refused the licence: no capture thread was started
		assertTrue(ShadowLog.getLogsForTag("SyncNow/Main").stream().anyMatch(log -> log.msg.equals("Error starting detection")));
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof AudioCapture));
	}
}
