/*
 * Checks the rules the reader builds on, each test working directly on the classes involved rather
 * than through the server harness. These rules cover the payload list's versioning through
 * AMReaderManager's static state, the factories that turn portal JSON into services and contents
 * and back, and the screens content models start. They also cover the capture service's thread
 * lifetime, how the audio listener queues periods for the main thread, and the orientation
 * manager. Helpers reset AMReaderManager's static localVersion and the stored preferences before
 * each list update, read services from the stub catalogue file, and poll for a live
 * AMAudioServiceThread.
 */
package com.zenvabex.sdkinteractivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zenvabex.sdkinteractivity.audio.AMAudioConfiguration;
import com.zenvabex.sdkinteractivity.audio.AMAudioService;
import com.zenvabex.sdkinteractivity.audio.AMAudioServiceListener;
import com.zenvabex.sdkinteractivity.audio.AMAudioServiceThread;
import com.zenvabex.sdkinteractivity.contents.AMLocationContentActivity;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.contents.AMYoutubeActivity;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.model.contents.AMCaducatedContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMCalendarContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMMailContentModel;
import com.zenvabex.sdkinteractivity.model.contents.AMURLContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMServiceModelFactory;
import com.zenvabex.sdkinteractivity.util.AMConstants;
import com.zenvabex.sdkinteractivity.util.AMContentListAdaptor;
import com.zenvabex.sdkinteractivity.util.AMSensorMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the reader jobs rest on: the payload list's update, the resolver reply's parsing, the
 * content models' screens, the capture thread's end.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

	private static final String PAGE = "http://127.0.0.1:8100/contenido/paginas/programa.html";

	@Test
	public void storedPayloadListIsKeptUnlessTheBundledOneIsNewer() {
		SharedPreferences stored = checkUpdate(null, null);
		assertEquals("1.0", stored.getString("versionXml", null));
		// With nothing stored, the bundled version 1.0 list is stored, and configPayload holds its
		// 370 payloads.
		assertEquals(360 + 10, AMConstants.configPayload.length);
		// A stored version 2.0 is newer than the bundled one, so the stored list is kept and
		// becomes configPayload.
		checkUpdate("2.0", "16570001,");
		assertArrayEquals(new Long[] {16570001L}, AMConstants.configPayload);
		// With equal versions the stored list also wins, and the stored version stays 1.0.
		stored = checkUpdate("1.0", "16570002,16570003,");
		assertArrayEquals(new Long[] {16570002L, 16570003L}, AMConstants.configPayload);
		assertEquals("1.0", stored.getString("versionXml", null));
	}

	@Test
	public void resolverReplyIsParsedIntoAServiceOfTheContentsItKnows() throws Exception {
		AMServiceModelFactory factory = new AMServiceModelFactory();
		JSONObject all = portalService("410");
		// Service 410 from the stub catalogue parses with its nine contents.
		AMServiceModel service = factory.createObjectFromDictionary(all);
		assertEquals(410, service.getIdService());
		assertEquals(9, service.getContents().size());

		// Unknown and store contents are left out; a service left with none is no service
		JSONObject store = new JSONObject(all.toString()).put("_contents", new JSONArray("[{\"_type\":10},{\"_type\":99}]"));
		assertNull(factory.createObjectFromDictionary(store));
		JSONObject mixed = new JSONObject(all.toString());
		// An extra type 10 entry is dropped, and the count stays 9.
		mixed.getJSONArray("_contents").put(new JSONObject("{\"_type\":10}"));
		assertEquals(9, factory.createObjectFromDictionary(mixed).getContents().size());
		// No service: no contents, an empty id (a string of its own, as parsed text is), the id "null" with no text, a missing name
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_numContents", 0)));
		// new String gives an empty id that is a different object from the literal, so the test
		// passes only if emptiness is judged by content and not by identity.
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_idService", new String(""))));
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_idService", "null").put("_text2c", "")));
		JSONObject unnamed = new JSONObject(all.toString());
		unnamed.remove("_serviceName");
		assertNull(factory.createObjectFromDictionary(unnamed));
	}

	@Test
	public void serviceWrittenAsJsonIsReadBackWithAllItsContents() throws Exception {
		AMServiceModelFactory factory = new AMServiceModelFactory();
		// A service written back to JSON by the factory must parse again with all nine contents.
		JSONObject written = factory.createJSONForObject(factory.createObjectFromDictionary(portalService("410")));
		assertEquals(9, factory.createObjectFromDictionary(written).getContents().size());
	}

	@Test
	public void contentsWrittenAsJsonAreReadBackAndShown() throws Exception {
		// One content of each kind, in the keys the models write; the list's order is relied on
		// below, where index 3 is the mail, 4 the location and 6 the share.
		String contents = "[{\"Type\":\"URL\",\"URL\":\"" + PAGE + "\"},{\"Type\":\"Video\",\"URL\":\"" + PAGE + "\"},"
				+ "{\"Type\":\"Call\",\"PHONE\":\"600000000\"},{\"Type\":\"Mail\",\"Destination\":\"contacto@mail.example\",\"Subject\":\"LogOut\",\"Message\":\"Hola\"},"
				+ "{\"Type\":\"Location\",\"Title\":\"El estudio\",\"Latitude\":40.4168,\"Longitude\":-3.7038},{\"Type\":\"NearMe\",\"Keyword\":\"cine\"},"
				+ "{\"Type\":\"Share\",\"Message\":\"Comparte LogOut\",\"UrlToShare\":\"" + PAGE + "\",\"ImageUrl\":\"\"}]";
		Vector<AMContentModel> read = AMContentModel.parseJSONArray("{\"Contents\":" + contents + "}");
		assertTrue(read.get(3) instanceof AMMailContentModel);
		JSONArray written = new JSONArray();
		for (AMContentModel content : read) {
			// createJSONObject is looked up by name on each runtime class and invoked
			// reflectively, and the result must match the source re-serialized as text.
			written.put(content.getClass().getMethod("createJSONObject").invoke(content));
		}
		assertEquals(new JSONArray(contents).toString(), written.toString());
		assertEquals("Terminada", AMCaducatedContentModel.parseJSONObject(new AMCaducatedContentModel("Terminada", "", "", "").createJSONObject()).getText());
		// The calendar model writes its date text unchanged, here "25-12-15".
		assertEquals("25-12-15", new AMCalendarContentModel("Estreno", "", "", "25-12-15", "25-12-15", "", "").createJSONObject().getString("Date"));

		// Read from JSON, a place and a share open their screens
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		read.get(4).showInActivity(activity);
		assertStarted(activity, AMLocationContentActivity.class, "title", "El estudio");
		read.get(6).showInActivity(activity);
		// A share opens a chooser rather than a screen of its own.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void contentModelsChooseTheirScreenFromTheirLink() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A YouTube link offers the YouTube player or the web view
		content("{\"_type\":1,\"_name\":\"Tráiler\",\"_idRichPayoff\":\"\",\"_url\":\"https://www.youtube.com/watch?v=abc123&t=5\"}").showInActivity(activity);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertStarted(activity, AMYoutubeActivity.class, "youtube", "abc123");
		// A type 2 short youtu.be link goes straight to the player with the id from its path; a
		// type 2 link to any other page opens the web view.
		content("{\"_type\":2,\"_idRichPayoff\":\"\",\"_videoURL\":\"https://youtu.be/xyz789\"}").showInActivity(activity);
		assertStarted(activity, AMYoutubeActivity.class, "youtube", "xyz789");
		content("{\"_type\":2,\"_idRichPayoff\":\"\",\"_videoURL\":\"" + PAGE + "\"}").showInActivity(activity);
		assertStarted(activity, AMWebViewActivity.class, "url", PAGE);

		// A row shown again for a content with a description shows it
		Vector<AMContentModel> contents = new Vector<AMContentModel>();
		contents.add(content("{\"_type\":1,\"_name\":\"Web\",\"_description\":\"Web\",\"_idRichPayoff\":\"\",\"_url\":\"" + PAGE + "\"}"));
		contents.add(content("{\"_type\":1,\"_name\":\"Web\",\"_description\":\"El programa\",\"_idRichPayoff\":\"\",\"_url\":\"" + PAGE + "\"}"));
		AMContentListAdaptor rows = new AMContentListAdaptor(activity, R.layout.content_list, contents);
		// The first row, whose description only repeats its name, is passed back as the
		// convertView for the second; the second must then show its own description.
		TextView description = (TextView) rows.getView(1, rows.getView(0, null, null), null).findViewById(R.id.descText);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("El programa", description.getText().toString());

		// A rich URL carries the device's data as one well-formed query parameter
		String rich = ((AMURLContentModel) content("{\"_type\":1,\"_idRichPayoff\":\"\",\"_richurl\":true,\"_url\":\"" + PAGE + "\"}")).getUrl();
		String data = new String(Base64.decode(Uri.parse(rich).getQueryParameter("q"), Base64.DEFAULT), StandardCharsets.UTF_8);
		assertEquals(PAGE, rich.substring(0, rich.indexOf('?')));
		// With no location known in the test, latitude is written with five decimals as 0.00000.
		assertEquals("0.00000", Uri.parse("?" + data).getQueryParameter("latitude"));
		assertEquals("android", Uri.parse("?" + data).getQueryParameter("os"));
	}

	@Test
	public void captureThreadEndsWhenReleasedBeforeRecording() throws Exception {
		AMAudioService.AudioServiceClientBinder capture = (AMAudioService.AudioServiceClientBinder) Robolectric
				.setupService(AMAudioService.class).onBind(null);
		AMAudioConfiguration configuration = new AMAudioConfiguration(1, 1);
		// Only 16000 Hz is offered, so initialize has a single rate to try.
		configuration.setSampleRates(new int[] {16000});
		assertTrue(capture.initialize(configuration));
		// The pause lets the capture thread start; release then comes before any recording and
		// must still end the thread.
		Thread.sleep(300);
		capture.release();
		assertNoCaptureThread();
	}

	@Test
	public void captureInitializedAgainKeepsOneThread() throws Exception {
		AMAudioService.AudioServiceClientBinder capture = (AMAudioService.AudioServiceClientBinder) Robolectric
				.setupService(AMAudioService.class).onBind(null);
		AMAudioConfiguration configuration = new AMAudioConfiguration(1, 1);
		configuration.setSampleRates(new int[] {16000});
		assertTrue(capture.initialize(configuration));
		// A second initialize on the same binder must not leave a second capture thread running
		// after release.
		assertTrue(capture.initialize(configuration));
		capture.release();
		assertNoCaptureThread();
	}

	@Test
	public void eachAudioPeriodReachesTheDecoderAsRecorded() {
		AMAudioConfiguration configuration = new AMAudioConfiguration(1, 1);
		configuration.preferredSampleRate(16000);
		AMAudioServiceListener decoderFeed = new AMAudioServiceListener(configuration);
		byte[] first = new byte[4000], second = new byte[4000];
		Arrays.fill(first, (byte) 1);
		Arrays.fill(second, (byte) 2);
		// two periods recorded before the main thread hands the first on
		decoderFeed.onUpdateBuffer(first, 0, 4000);
		decoderFeed.onUpdateBuffer(second, 0, 4000);
		Message queued = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		assertArrayEquals(first, queued.getData().getByteArray("audio"));
	}

	@Test
	public void deviceLyingFlatIsHorizontalWhateverItsHeading() {
		AMSensorMgr sensors = AMSensorMgr._getInstance();
		sensors.SetOrientationListener(() -> { });
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Orientation values are azimuth, pitch and roll; pitch and roll 0 with azimuth 200 must
		// still count as horizontal.
		sensors.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[] {200, 0, 0}).build());
		assertTrue(sensors.IsHorizontal());
	}

	private static void assertNoCaptureThread() throws InterruptedException {
		// Polls every 20 ms for up to 2 s until no thread of AMAudioServiceThread's class is
		// alive.
		long end = System.currentTimeMillis() + 2000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof AMAudioServiceThread)) {
			assertTrue("the capture thread still runs", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Stores a list (version null: none), then updates the payload list as at a process start. */
	private static SharedPreferences checkUpdate(String version, String payloads) {
		// Clearing the static localVersion lets initActivity load the list again, as at a fresh
		// process start.
		ReflectionHelpers.setStaticField(AMReaderManager.class, "localVersion", null);
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("PayloadIds", Context.MODE_PRIVATE);
		// Cleared first, so a null version leaves nothing stored and the bundled list decides.
		stored.edit().clear().commit();
		if (version != null) {
			stored.edit().putString("versionXml", version).putString("payloads", payloads).commit();
		}
		AMReaderManager.initActivity(RuntimeEnvironment.getApplication());
		AMReaderManager.checkUpdatePayloads(null);
		return stored;
	}

	private static void assertStarted(Activity activity, Class<?> screen, String extra, String value) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(extra));
	}

	private static AMContentModel content(String json) throws Exception {
		return new AMContentModelFactory().createObjectFromDictionary(new JSONObject(json));
	}

	private static JSONObject portalService(String id) throws Exception {
		// The path is relative to the working directory; returns the catalogue service whose
		// _idService matches, or null when none does.
		JSONArray services = new JSONObject(new String(Files.readAllBytes(new File("stubs/servers/catalogue/portal.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("services");
		for (int i = 0; i < services.length(); i++) {
			JSONObject service = services.getJSONObject(i).getJSONObject("service");
			if (service.getString("_idService").equals(id)) {
				return service;
			}
		}
		return null;
	}
}
