package com.zenvabex.sdkinteractivity;

import static com.zenvabex.sdkinteractivity.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digimarc.dms.DMSIBase;
import com.digimarc.dms.DMSManager;
import com.digimarc.dms.Detections;
import com.minotia.logout_.audio.AMSyncDetector;
import com.minotia.logout_.audio.AMSyncDetectorListener;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeDelegate;
import com.zenvabex.sdkinteractivity.handshake.API.AMHandshakeManager;
import com.zenvabex.sdkinteractivity.util.AMConstants;
import com.zenvabex.sdkinteractivity.util.AMRegisterErrorCode;
import com.zenvabex.sdkinteractivity.util.AMRegisterSuccessCode;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;
import com.zenvabex.sdkinteractivity.util.AMSdkStatus;
import com.zenvabex.sdkinteractivity.util.AMSetParameters;
import com.zenvabex.sdkinteractivity.util.AMUpdateOfflineListResponseCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servers.StandIns;

/** J51 handshake, J52 offline payload list, J53 audio reader with the online resolver, J56 text query. */
@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

	private Activity activity;
	private RelativeLayout container;
	private final List<Long> timeStamps = new ArrayList<Long>(), contentIds = new ArrayList<Long>();
	/** The app's side of the detector (TWSyncroEngine). */
	private final AMSyncDetectorListener timeline = new AMSyncDetectorListener() {
		public void AMcheckTimeStamp(int timeStamp) {
			timeStamps.add((long) timeStamp);
		}

		public void AMcheckContentId(long contentId) {
			contentIds.add(contentId);
		}
	};

	@BeforeClass
	public static void startPortal() throws Exception {
		StandIns.start(new File("stubs/servers/catalogue"));
	}

	@AfterClass
	public static void stopPortal() {
		StandIns.stop();
	}

	@Before
	public void setUp() {
		SdkTestSupport.resetReader();
		SdkTestSupport.bindAudioService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		activity.setContentView(container);
	}

	@After
	public void tearDown() {
		DMSManager.getInstance().closeSession();
		AMSetParameters.getInstance().setScretKey(activity.getString(R.string.secret_key));
	}

	@Test
	public void handshakeSentAtStartIsRefusedAndTheReaderHidesItsLogo() {
		waitFor("the handshake of SampleSdkApplication", () -> ShadowLog.getLogsForTag("AMSdk_Application").stream()
				.anyMatch(log -> log.msg.equals("Register failed: AMRegisterErrorBadAuthenticationInvalidAppKey")));
		assertEquals(0, AMSdkStatus.getSdkStatus());
		Resolved caller = new Resolved(null);
		new AMAudioManager(activity, container, caller, caller).startAudio();
		assertEquals(container, AMReaderManager.imageLogo.getParent());
		assertEquals(View.GONE, AMReaderManager.imageLogo.getVisibility());

		// A caller's wrong secret key: the portal can't read the request
		final AMRegisterErrorCode[] failed = new AMRegisterErrorCode[1];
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
	public void newerOfflineListReplacesTheStoredOneAndItsPayloadsAreFoundOffline() {
		SharedPreferences stored = storedList("0.5", "16570001,");
		AMSyncDetector detector = new AMSyncDetector(timeline, activity);
		assertEquals("1.0", stored.getString("versionXml", null));
		assertTrue(stored.getString("payloads", "").startsWith("16566514,16566515,"));
		shadowOf(Looper.getMainLooper()).idle();
		Resolved app = new Resolved(detector);
		AMAudioManager.getInstance().setResolver(app);

		for (String payload : new String[] {"16566514", "16566514", "16566515", "16566101", "16570001"}) {
			Detections.audio(payload);
		}
		assertEquals(Arrays.asList(5L, 10L), timeStamps);
		assertEquals(Arrays.asList(16566101L), contentIds);
		// 16570001, in the older list only, is now resolved online
		waitFor("the resolver", () -> app.service != null);
		assertEquals(401, app.service.getIdService());

		// A newer list asked of an address that serves none
		AMReaderManager.checkUpdatePayloads("http://127.0.0.1:8100/contenido/ninguna.json");
		assertEquals(AMUpdateOfflineListResponseCode.AMUnexpectedResponse, app.updateFailed);
	}

	@Test
	public void storedPayloadListIsKeptUnlessTheBundledOneIsNewer() {
		checkUpdate(null, null);
		assertEquals("1.0", storedList(null, null).getString("versionXml", null));
		assertEquals(360 + 10, AMConstants.configPayload.length);
		checkUpdate("2.0", "16570001,");
		assertArrayEquals(new Long[] {16570001L}, AMConstants.configPayload);
		checkUpdate("1.0", "16570002,16570003,");
		assertArrayEquals(new Long[] {16570002L, 16570003L}, AMConstants.configPayload);
		assertEquals("1.0", storedList(null, null).getString("versionXml", null));
	}

	@Test
	public void unknownPayloadIsResolvedOnlineAndTheOverlayListsItsContents() {
		DMSManager.getInstance().setAudioProfile(DMSIBase.DMS_PROFILES.MEDIUM);
		AMSyncDetector detector = new AMSyncDetector(timeline, activity);
		waitFor("the microphone's audio in the decoder", () -> Detections.audioBytes() > 0);
		assertEquals(DMSIBase.DMS_PROFILES.HIGH, Detections.audioProfile());
		Resolved app = new Resolved(detector);
		AMAudioManager.getInstance().setResolver(app);

		// A payload that the portal doesn't know either
		Detections.audio("16579999");
		waitFor("the resolver", () -> app.error != null);
		assertEquals(AMResolverErrorCode.AMResolverErrorUnknownPayload, app.error);

		Detections.audio("16570010");
		waitFor("the resolver", () -> app.service != null);
		View overlay = activity.findViewById(R.id.linearPainter);
		// The app's painting stopped at the licence check (the handshake was refused); the overlay begins behind it
		assertEquals(View.GONE, overlay.getVisibility());
		AMAudioManager.getInstance().paintServiceControl(app.service);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals("Web del programa", rowTitle(list, 0));
		assertEquals("Promoción caducada", rowTitle(list, 8));
		assertEquals("Web del programa", rowTitle(list, 9));
		waitFor("the access annotated", () -> StandIns.running().portal.accesses().values().stream()
				.anyMatch(access -> Arrays.equals(access, new String[] {"410", "audio"})));
	}

	@Test
	public void textQueryIsResolvedByThePortal() {
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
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

	private static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.midText)).getText().toString();
	}

	private static SharedPreferences storedList(String version, String payloads) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PayloadIds", Context.MODE_PRIVATE);
		if (version != null) {
			prefs.edit().putString("versionXml", version).putString("payloads", payloads).commit();
		}
		return prefs;
	}

	private static void checkUpdate(String version, String payloads) {
		SdkTestSupport.resetReader();
		storedList(null, null).edit().clear().commit();
		storedList(version, payloads);
		AMReaderManager.initActivity(RuntimeEnvironment.getApplication());
		AMReaderManager.checkUpdatePayloads(null);
	}
}
