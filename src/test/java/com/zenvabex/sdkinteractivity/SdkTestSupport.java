package com.zenvabex.sdkinteractivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.digimarc.dms.DMSManager;
import com.zenvabex.sdkinteractivity.audio.AMAudioService;
import com.zenvabex.sdkinteractivity.reader.AMSurfaceView;
import com.zenvabex.sdkinteractivity.util.AMInfoAccess;

import java.util.SortedSet;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * Set-up shared by the reader SDK's tests: the capture service bound as Android binds it, a
 * microphone that delivers in real time, the SDK's static state as a new process has it, and
 * waiting with the main looper idling.
 */
public final class SdkTestSupport {

	private SdkTestSupport() {
	}

	/** Binds AMAudioService to its callers (Robolectric hands a null binder to an unmapped service). */
	public static void bindAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		AMAudioService service = Robolectric.setupService(AMAudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AMAudioService.class), service.onBind(null));
		// 16-bit mono at 16 kHz: 32 bytes a millisecond
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(sizeInBytes / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
	}

	/** The reader's static state as at a process start: no payload list, no readers, no content shown. */
	public static void resetReader() {
		DMSManager.getInstance().closeSession();
		new AMSurfaceView(RuntimeEnvironment.getApplication()).surfaceDestroyed(null);
		for (String flag : new String[] {"contentShown", "audioReaderEnabled", "imageReaderEnabled", "detectionEnabled", "synchronizationEnabled"}) {
			ReflectionHelpers.setStaticField(AMReaderManager.class, flag, false);
		}
		ReflectionHelpers.setStaticField(AMReaderManager.class, "payloadsNotLoaded", true);
		ReflectionHelpers.setStaticField(AMReaderManager.class, "localVersion", null);
		ReflectionHelpers.<SortedSet<Long>>getStaticField(AMReaderManager.class, "knownPayloadIds").clear();
		ReflectionHelpers.setStaticField(AMInfoAccess.class, "idAccess", null);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}
}
