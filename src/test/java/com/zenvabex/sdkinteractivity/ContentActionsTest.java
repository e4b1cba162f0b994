package com.zenvabex.sdkinteractivity;

import static com.zenvabex.sdkinteractivity.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvabex.sdkinteractivity.audio.AMAudioManager;
import com.zenvabex.sdkinteractivity.contents.AMLocationContentActivity;
import com.zenvabex.sdkinteractivity.contents.AMMapsContentActivity;
import com.zenvabex.sdkinteractivity.contents.AMWebViewActivity;
import com.zenvabex.sdkinteractivity.contents.AMYoutubeActivity;
import com.zenvabex.sdkinteractivity.model.AMServiceModel;
import com.zenvabex.sdkinteractivity.model.contents.AMURLContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModel;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMContentModelFactory;
import com.zenvabex.sdkinteractivity.model.contents.factory.AMServiceModelFactory;
import com.zenvabex.sdkinteractivity.util.AMInfoAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.StandIns;

/** J54: each content's action from the overlay; the resolver reply's parsing; the content models' actions. */
@RunWith(RobolectricTestRunner.class)
public class ContentActionsTest {

	private static final String PAGE = "http://127.0.0.1:8100/contenido/paginas/programa.html";
	private Activity activity;
	private ShadowActivity screen;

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
		screen = shadowOf(activity);
	}

	@Test
	public void eachContentOfTheOverlayActsAndItsAccessIsAnnotated() {
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container);
		Resolved caller = new Resolved(null);
		AMAudioManager reader = new AMAudioManager(activity, container, caller, caller);
		reader.startAudio();
		reader.getText2c("todo");
		waitFor("the service", () -> caller.service != null);
		reader.paintServiceControl(caller.service);
		waitFor("the access annotated", () -> AMInfoAccess.getIdAccess() != null);
		ListView list = (ListView) activity.findViewById(R.id.listView);

		tap(list, 0);
		assertStarted(AMWebViewActivity.class, "url", PAGE);
		tap(list, 1);
		Intent video = next().intent;
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		tap(list, 2);
		confirm();
		ShadowActivity.IntentForResult call = next();
		assertEquals(Uri.parse("tel:600000000"), call.intent.getData());
		assertEquals(2, call.requestCode);
		tap(list, 3);
		ShadowActivity.IntentForResult mailForResult = next();
		Intent mail = mailForResult.intent;
		assertEquals(4, mailForResult.requestCode);
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] {"contacto@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		tap(list, 4);
		confirm();
		Intent calendar = next().intent;
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("LogOut: capítulo 3", calendar.getStringExtra("title"));
		tap(list, 5);
		assertEquals(40.4168, assertStarted(AMLocationContentActivity.class, "title", "El estudio").getDoubleExtra("lat", 0), 0);
		tap(list, 6);
		assertStarted(AMMapsContentActivity.class, "map", "cine");
		tap(list, 7);
		waitFor("the image to share", () -> screen.peekNextStartedActivity() != null);
		Intent share = next().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals("Comparte LogOut " + PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
		tap(list, 8);
		assertNull(screen.getNextStartedActivity());

		// Offline, a web content opens nothing; its access is still annotated
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		tap(list, 9);
		assertNull(screen.getNextStartedActivity());
		waitFor("ten content accesses", () -> StandIns.running().portal.contentAccesses().size() == 10);
		List<String> contents = new ArrayList<String>();
		for (String[] access : StandIns.running().portal.contentAccesses()) {
			assertEquals(AMInfoAccess.getIdAccess(), access[0]);
			contents.add(access[1]);
		}
		contents.sort(null);
		assertEquals("[3001, 3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3011]", contents.toString());
	}

	@Test
	public void resolverReplyIsParsedIntoAServiceOfTheContentsItKnows() throws Exception {
		AMServiceModelFactory factory = new AMServiceModelFactory();
		JSONObject all = portalService(410);
		AMServiceModel service = factory.createObjectFromDictionary(all);
		assertEquals(410, service.getIdService());
		assertEquals(9, service.getContents().size());

		// Unknown and store contents are left out; a service left with none is no service
		JSONObject store = new JSONObject(all.toString()).put("_contents", new JSONArray("[{\"_type\":10},{\"_type\":99}]"));
		assertNull(factory.createObjectFromDictionary(store));
		JSONObject mixed = new JSONObject(all.toString());
		mixed.getJSONArray("_contents").put(new JSONObject("{\"_type\":10}"));
		assertEquals(9, factory.createObjectFromDictionary(mixed).getContents().size());
		// No service: no contents, an empty id, the id "null" with no text, a missing name
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_numContents", 0)));
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_idService", "")));
		assertNull(factory.createObjectFromDictionary(new JSONObject(all.toString()).put("_idService", "null").put("_text2c", "")));
		JSONObject unnamed = new JSONObject(all.toString());
		unnamed.remove("_serviceName");
		assertNull(factory.createObjectFromDictionary(unnamed));
	}

	@Test
	public void contentModelsChooseTheirScreenFromTheirLink() throws Exception {
		// A YouTube link offers the YouTube player or the web view
		content("{\"_type\":1,\"_name\":\"Tráiler\",\"_idRichPayoff\":\"\",\"_url\":\"https://www.youtube.com/watch?v=abc123&t=5\"}").showInActivity(activity);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		assertStarted(AMYoutubeActivity.class, "youtube", "abc123");
		content("{\"_type\":2,\"_idRichPayoff\":\"\",\"_videoURL\":\"https://youtu.be/xyz789\"}").showInActivity(activity);
		assertStarted(AMYoutubeActivity.class, "youtube", "xyz789");
		content("{\"_type\":2,\"_idRichPayoff\":\"\",\"_videoURL\":\"" + PAGE + "\"}").showInActivity(activity);
		assertStarted(AMWebViewActivity.class, "url", PAGE);

		// A rich URL carries the device's data as one well-formed query parameter
		String rich = ((AMURLContentModel) content("{\"_type\":1,\"_idRichPayoff\":\"\",\"_richurl\":true,\"_url\":\"" + PAGE + "\"}")).getUrl();
		String data = new String(Base64.decode(Uri.parse(rich).getQueryParameter("q"), Base64.DEFAULT), StandardCharsets.UTF_8);
		assertEquals(PAGE, rich.substring(0, rich.indexOf('?')));
		assertEquals("0.00000", Uri.parse("?" + data).getQueryParameter("latitude"));
		assertEquals("android", Uri.parse("?" + data).getQueryParameter("os"));
	}

	private static void tap(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.linearLayoutBottom).performClick();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen started last, with its request code (-1 for none); the record of started screens is emptied. */
	private ShadowActivity.IntentForResult next() {
		ShadowActivity.IntentForResult last = null;
		for (ShadowActivity.IntentForResult started; (started = screen.getNextStartedActivityForResult()) != null; ) {
			last = started;
		}
		while (screen.getNextStartedActivity() != null) {
		}
		return last;
	}

	private Intent assertStarted(Class<?> screenClass, String extra, String value) {
		Intent intent = next().intent;
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(extra));
		return intent;
	}

	private static AMContentModel content(String json) throws Exception {
		return new AMContentModelFactory().createObjectFromDictionary(new JSONObject(json));
	}

	private static JSONObject portalService(int id) throws Exception {
		JSONArray services = new JSONObject(new String(Files.readAllBytes(new File("stubs/servers/catalogue/portal.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("services");
		for (int i = 0; i < services.length(); i++) {
			JSONObject service = services.getJSONObject(i).getJSONObject("service");
			if (service.getString("_idService").equals(String.valueOf(id))) {
				return service;
			}
		}
		return null;
	}
}
