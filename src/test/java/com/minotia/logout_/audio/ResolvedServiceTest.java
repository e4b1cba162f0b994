package com.minotia.logout_.audio;

import static com.minotia.logout_.AppHarness.decoder;
import static com.minotia.logout_.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.digimarc.dms.DMSIBase;
import com.digimarc.dms.DMSManager;
import com.digimarc.dms.Detections;
import com.minotia.logout_.AppHarness;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;
import com.zenvabex.sdkinteractivity.Resolved;
import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.util.AMResolverErrorCode;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J53: the app's audio reader (AMSyncDetector on the home screen) hears the microphone through the
 * SDK's capture service, has a payload it doesn't list resolved by the portal, and shows the
 * service over the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolvedServiceTest {

	@Rule
	public AppHarness app = new AppHarness();

	@Test
	public void unknownPayloadIsResolvedOnlineAndTheOverlayListsItsContents() {
		DMSManager.getInstance().setAudioProfile(DMSIBase.DMS_PROFILES.MEDIUM);
		ModulesActivity home = app.home("ana@mail.example", "ana123");
		waitFor("the microphone's audio in the decoder", () -> Detections.audioBytes() > 0);
		assertEquals(DMSIBase.DMS_PROFILES.HIGH, Detections.audioProfile());
		Resolved heard = new Resolved(decoder());
		AMAudioManager.getInstance().setResolver(heard);

		// A payload that the portal doesn't know either
		Detections.audio("16579999");
		waitFor("the resolver", () -> heard.error != null);
		assertEquals(AMResolverErrorCode.AMResolverErrorUnknownPayload, heard.error);

		Detections.audio("16570010");
		waitFor("the resolver", () -> heard.service != null);
		View overlay = home.findViewById(R.id.linearPainter);
		// The app's painting stopped at the licence check (its handshake was refused); the overlay begins behind it
		assertEquals(View.GONE, overlay.getVisibility());
		View scan = home.findViewById(R.id.buttonScan); // shows only with a painted service
		assertFalse(scan.isShown());
		AMAudioManager.getInstance().paintServiceControl(heard.service);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(scan.isShown());
		ListView list = (ListView) home.findViewById(R.id.listView);
		assertEquals("Web del programa", rowTitle(list, 0));
		assertEquals("Promoción caducada", rowTitle(list, 8));
		assertEquals("Web del programa", rowTitle(list, 9));
		waitFor("the access annotated", () -> app.servers.portal.accesses().values().stream()
				.anyMatch(access -> Arrays.equals(access, new String[] {"410", "audio"})));
		scan.performClick(); // back to listening
		assertEquals(View.GONE, overlay.getVisibility());
	}

	private static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.midText)).getText().toString();
	}
}
