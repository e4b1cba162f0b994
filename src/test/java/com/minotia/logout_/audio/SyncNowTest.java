package com.minotia.logout_.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J58: SyncNow detection (Constants.useZenvaBex false) through its native library's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncNowTest {

	@Rule
	public AppHarness app = new AppHarness();

	@After
	public void useZenvaBexAgain() {
		Constants.useZenvaBex = true;
	}

	@Test
	public void syncNowDetectionStopsAtTheRefusedLicence() {
		Constants.useZenvaBex = false;
		app.home("ana@mail.example", "ana123");
		// The home screen started detection with the data's decoder settings; the native library refused the licence
		long refusals = refusals();
		assertTrue(refusals > 0);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof AudioCapture));

		// Detection asked of an engine before its configuration came: there is no detector yet
		TWSyncroEngine early = new TWSyncroEngine();
		early.prepareAndStartDecoder();
		assertFalse(early.startDetection());
		assertEquals(refusals, refusals());
	}

	private static long refusals() {
		return ShadowLog.getLogsForTag("SyncNow/Main").stream().filter(log -> log.msg.equals("Error starting detection")).count();
	}
}
