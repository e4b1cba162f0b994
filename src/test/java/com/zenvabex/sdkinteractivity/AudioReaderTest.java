/*
 * Drives the audio reader end to end inside a process started by the AppHarness rule, whose stub
 * servers answer the handshake, resolver and payload-list requests. Most tests build an
 * AMAudioManager on a fresh activity's RelativeLayout container and start it. They then drive it
 * by text queries, injected audio detections or a direct close, and wait on a Resolved caller or
 * on log lines for the asynchronous answers. The listener field collects what the detector reports
 * for payloads resolved offline. After every test the AMSetParameters singleton gets the secret
 * key from the app's resources again, so each test starts with that key whatever the previous one
 * left there.
 */
package com.zenvabex.sdkinteractivity;

import static com.minotia.logout_.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.digimarc.dms.Detections;
import com.minotia.logout_.AppHarness;
import com.minotia.logout_.audio.AMSyncDetector;
import com.minotia.logout_.audio.AMSyncDetectorListener;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeDelegate;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeManager;
import com.zenvabex.sdkinteractivity.util.AMRegisterErrorCode;
import com.zenvabex.sdkinteractivity.util.AMRegisterSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSetParameters;
import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** J51 handshake, J52 offline payload list, J53 the audio reader's start and close, J56 text query. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

	private Activity activity;
	private RelativeLayout container;
	/**
	 * Record, in arrival order, every value the detector hands to the listener, so the offline
	 * test can compare them with exact lists.
	 */
	private final List<Long> timeStamps = new ArrayList<Long>(), contentIds = new ArrayList<Long>();
	/** The app's side of the detector (TWSyncroEngine). */
	private final AMSyncDetectorListener timeline = new AMSyncDetectorListener() {
		// Widened to long so the list compares equal to a list of Long literals such as 5L and
		// 10L.
		public void AMcheckTimeStamp(int timeStamp) {
			timeStamps.add((long) timeStamp);
		}

		public void AMcheckContentId(long contentId) {
			contentIds.add(contentId);
		}
	};

	/** The servers and the app's process, without its screens: a caller's activity hosts the readers. */
	@Rule
	public AppHarness app = new AppHarness();

	@Before
	public void setUp() {
		// The container becomes the activity's content view because the reader attaches its logo
		// to the container it is given, as the first test asserts.
		activity = app.start(Activity.class, new Intent());
		container = new RelativeLayout(activity);
		activity.setContentView(container);
	}

	@After
	public void secretKeyBack() {
		AMSetParameters.getInstance().setScretKey(activity.getString(R.string.secret_key));
	}

	@Test
	public void handshakeSentAtStartIsRefusedAndTheReaderHidesItsLogo() {
		// The application's own startup handshake fails on its app key; only once that log line
		// appears is the SDK status read, and it must then be 0.
		waitFor("the handshake of SampleSdkApplication", () -> ShadowLog.getLogsForTag("AMSdk_Application").stream()
				.anyMatch(log -> log.msg.equals("Register failed: AMRegisterErrorBadAuthenticationInvalidAppKey")));
		assertEquals(0, AMSdkStatus.getSdkStatus());
		Resolved caller = new Resolved(null);
		// The same Resolved object serves as both callbacks the constructor takes; with
		// registration failed, startAudio still places the shared imageLogo in the container but
		// leaves it GONE.
		new AMAudioManager(activity, container, caller, caller).startAudio();
		assertEquals(container, AMReaderManager.imageLogo.getParent());
		assertEquals(View.GONE, AMReaderManager.imageLogo.getVisibility());

		// A caller's wrong secret key: the portal can't read the request
		final AMRegisterErrorCode[] failed = new AMRegisterErrorCode[1];
		// The delegate writes into a one-element array because an anonymous class cannot assign a
		// local variable; waitFor then polls until the code is set.
		new AMHandshakeManager(new AMHandshakeDelegate() {
			public void registerSuccesfullyWithCode(AMRegisterSuccessCode code) {
			}

			public void registerFailedWithCode(AMRegisterErrorCode code) {
				failed[0] = code;
			}
		}, activity, activity.getString(R.string.app_key), "wrongsecret16key").execute();
		waitFor("the refusal", () -> failed[0] != null);
		assertEquals(AMRegisterErrorCode.AMRegisterErrorBadAuthenticationInvalidSecretKey, failed[0]);
	}

	@Test
	public void newerOfflineListReplacesTheStoredOneAndItsPayloadsAreFoundOffline() throws Exception {
		SharedPreferences stored = activity.getSharedPreferences("PayloadIds", Context.MODE_PRIVATE);
		// An older stored list, version 0.5 with one payload, must be replaced by the bundled
		// version 1.0 list as soon as a detector is built.
		stored.edit().putString("versionXml", "0.5").putString("payloads", "16570001,").commit();
		AMSyncDetector detector = new AMSyncDetector(timeline, activity);
		assertEquals("1.0", stored.getString("versionXml", null));
		assertTrue(stored.getString("payloads", "").startsWith("16566514,16566515,"));
		AppHarness.idle();
		Resolved heard = new Resolved(detector);
		AMAudioManager.getInstance().setResolver(heard);

		// Three detections of 16566514, 16566514 and 16566515 yield only the two time stamps 5 and
		// 10, so a repeat of the same payload adds none; 16566101 yields a content id instead.
		for (String payload : new String[] {"16566514", "16566514", "16566515", "16566101", "16570001"}) {
			Detections.audio(payload);
		}
		assertEquals(Arrays.asList(5L, 10L), timeStamps);
		assertEquals(Arrays.asList(16566101L), contentIds);
		// 16570001, in the older list only, is now resolved online
		waitFor("the resolver", () -> heard.service != null);
		assertEquals(401, heard.service.getIdService());

		// A newer list asked of an address that serves none
		AMReaderManager.checkUpdatePayloads("http://127.0.0.1:8100/contenido/ninguna.json");
		assertEquals(AMUpdateOfflineListResponseCode.AMUnexpectedResponse, heard.updateFailed);
		// ... and of one that never answers: the update fails in time
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Cleared so the next assertion sees only the outcome of this attempt.
			heard.updateFailed = null;
			// Run on a thread of its own and joined for at most 15 s, so a read with no timeout
			// fails the test instead of hanging it.
			Thread update = new Thread(() -> AMReaderManager.checkUpdatePayloads("http://127.0.0.1:" + silent.getLocalPort() + "/lista.json"));
			update.start();
			update.join(15000);
			assertFalse("the update still waits", update.isAlive());
			assertEquals(AMUpdateOfflineListResponseCode.AMUnexpectedResponse, heard.updateFailed);
		}
	}

	@Test
	public void readerClosedBeforeItsCaptureConnectsLeavesNoBinding() {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// The number of bindings before the reader starts; the main looper is not idled between
		// startAudio and closeAudio, so the close comes before the capture service's connection is
		// delivered.
		int bound = application.getBoundServiceConnections().size();
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		reader.closeAudio();
		assertEquals(bound, application.getBoundServiceConnections().size());
	}

	@Test
	public void textQueryIsResolvedByThePortal() {
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		// The text "compartir" resolves to a service with exactly one content.
		reader.getText2c("compartir");
		waitFor("the text's service", () -> caller.service != null);
		assertEquals("Comparte LogOut", caller.service.getServiceName());
		assertEquals(1, caller.service.getContents().size());

		// A text that names nothing
		reader.getText2c("nada");
		waitFor("the answer", () -> caller.error != null);
		assertEquals(AMResolverErrorCode.AMResolverErrorUnknownPayload, caller.error);
		assertNull(caller.service);
	}

	@Test
	public void textQueryStartedJustBeforeTheLastOnesTimeoutIsAnswered() {
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		reader.getText2c("nada");
		waitFor("the answer", () -> caller.error != null);
		// The main looper clock is moved to 19 s after the first query, just short of its 20 s
		// timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		synchronized (app.servers.portal) {
			// the portal holds its answer to the second query while the first one's 20 s run out
			reader.getText2c("compartir");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		waitFor("the text's service", () -> caller.service != null);
	}

	@Test
	public void textQueryIsResolvedWithoutLeaveToReadThePhonesId() {
		// READ_PHONE_STATE is denied, and the text query must still resolve.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		reader.getText2c("compartir");
		waitFor("the text's service", () -> caller.service != null);
	}


}
