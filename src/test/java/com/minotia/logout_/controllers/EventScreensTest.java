/*
 * Robolectric tests of the event screens. Each event is woken by the socket's sendEvent, by
 * payloads handed to the audio decoder, by a carousel page or by a list entry, and the harness
 * starts the resulting screen. Each test then drives the screen's views, media players, web-view
 * links, accelerometer and share dialogs. Results are checked on the shadows of Android objects,
 * on the SDK's static state and on the back office's counters, which are keyed by a method name
 * and an event id. Before each test the @Before method opens home, and the helpers wake, share and
 * shakeOnce build on it. Asynchronous effects are awaited with waitFor.
 */
package com.minotia.logout_.controllers;

import static com.minotia.logout_.AppHarness.decoder;
import static com.minotia.logout_.AppHarness.started;
import static com.minotia.logout_.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.models.TWEvent;
import com.minotia.logout_.modules.CategoriesProgram;
import com.minotia.logout_.modules.EventsContainer;
import com.minotia.logout_.modules.ModuleColeccion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import servers.StandIns;

/**
 * J29-J36, J44: each event screen opened as the app wakes its event (the socket's sendEvent, the
 * sync time heard by the audio reader, a carousel, a list), what the user does there, and the
 * share of an event opened to share.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

	/**
	 * The harness gives each test fresh servers, screens and counters.
	 */
	@Rule
	public AppHarness app = new AppHarness();

	/**
	 * Set before every test. started(home, ...) is called with it even when a list or picture
	 * screen did the opening, to get the intent of the screen just opened.
	 */
	private ModulesActivity home;

	@Before
	public void home() {
		home = app.home("ana@mail.example", "ana123");
	}

	/** The back office's operator sends the event through the socket; its screen opens. */
	private <T extends Activity> T wake(int eventId, Class<T> screen) throws Exception {
		// An event sent before the app registers with the socket would reach no client, so
		// registration is awaited first.
		waitFor("the socket", () -> !app.servers.socket.registeredUsers().isEmpty());
		assertEquals(1, app.servers.socket.sendEvent(eventId, false));
		// Runs the started intent as the given class and returns it typed, so callers can reach
		// the screen's fields.
		return app.start(screen, started(home, screen));
	}

	private int count(String method, String id) {
		// Reads the back office's counter for a method and an id, which is either an event id or
		// event id and channel, as in "1054/40".
		return app.servers.backOffice.counter(method, id);
	}

	private static String lastUrl(WebView web) {
		// Returns the last URL the shadow recorded. The screens call into the page with
		// javascript: URLs, so these are asserted as URLs too.
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The web page's link, as the web view hands it to the screen. */
	private static void tapLink(WebView web, String url) {
		// Calls the screen's WebViewClient directly, as the web view would on a link. The return
		// value is ignored, and the idle after it runs whatever the handler posted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		AppHarness.idle();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only the start of input, so next() returns the whole body;
			// an empty body returns "" because hasNext is false.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private static ShadowMediaPlayer.State state(MediaPlayer player) {
		// The shadow's state is checked rather than isPlaying, so paused, started and other states
		// can be told apart.
		return shadowOf(player).getState();
	}

	@Test
	public void wokenPictureIsZoomableReportedSavedAndListedInItsModule() throws Exception {
		decoder().didFindPayload(16566101L); // Capítulo 1, heard at 10 s: picture 1001 (10-30 s)
		decoder().didFindPayload(16566515L);
		// The picture opens from the sync time alone; no socket event is sent.
		TWPictureViewController picture = app.start(TWPictureViewController.class, started(home, TWPictureViewController.class));
		ImageView image = (ImageView) picture.findViewById(R.id.touchImage);
		assertNotNull(image.getDrawable());
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType()); // zoomed by PhotoView's matrix
		// The save is reported asynchronously, so it is polled. The view count is already 1 when
		// the save has arrived.
		waitFor("the save", () -> count("json_guardado", "1001") == 1);
		assertEquals(1, count("json_visualizado", "1001"));
		picture.onBackPressed();
		assertTrue(picture.isFinishing());

		// Saved, it is listed in its interactive module, which opens it again: seen, not saved twice.
		app.tapTile(home, 101);
		EventsContainer list = app.start(EventsContainer.class, started(home, EventsContainer.class));
		// texts() gives strings prefixed with "text: ", so the label is matched with that prefix.
		assertTrue(AppHarness.texts(list.getWindow().getDecorView()).contains("text: Foto del plató"));
		app.clickText(list, "Foto del plató");
		app.start(TWPictureViewController.class, started(home, TWPictureViewController.class));
		// Opening the picture again raises its view count to 2 but does not report another save.
		waitFor("the second view", () -> count("json_visualizado", "1001") == 2);
		assertEquals(1, count("json_guardado", "1001"));
	}

	@Test
	public void videoAndStreamPlayAndCloseAtTheirEnd() throws Exception {
		TWVideoViewController video = wake(1002, TWVideoViewController.class);
		VideoView videoView = (VideoView) video.findViewById(R.id.videoEventView);
		String path = shadowOf(videoView).getVideoURIString();
		// The path is also the failure message; the video must come from a downloaded local file.
		assertTrue(path, new File(path).isFile() && path.endsWith("2102.mp4"));
		assertTrue(videoView.isPlaying());
		// The user leaves mid-video: it pauses in portrait, and plays on coming back.
		app.controller(video).pause();
		assertFalse(videoView.isPlaying());
		// While paused, the screen pins portrait; after resume it returns to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		app.controller(video).resume();
		assertTrue(videoView.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, video.getRequestedOrientation()); // free to turn again
		// The completion callback is called by hand with null, and the screen must finish on it.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());

		// The stream on the carousel's third page (after the icon and event 1004): event 1043, type 36.
		app.tapTile(home, 106, 2);
		LOVideoStreaming stream = app.start(LOVideoStreaming.class, started(home, LOVideoStreaming.class));
		VideoView streamView = (VideoView) stream.findViewById(R.id.videoEventView);
		assertEquals("http://127.0.0.1:8100/contenido/streaming.mp4", shadowOf(streamView).getVideoURIString());
		assertTrue(streamView.isPlaying());
		shadowOf(streamView).getOnCompletionListener().onCompletion(null);
		assertTrue(stream.isFinishing());
	}

	@Test
	public void audioPlaysWithItsPictureAndClosesWithoutItsConfiguration() throws Exception {
		TWAudioViewController audio = wake(1003, TWAudioViewController.class);
		assertNotNull(((ImageView) audio.findViewById(R.id.audioImage)).getDrawable());
		assertEquals(ShadowMediaPlayer.State.STARTED, state(audio.mediaPlayer));
		String folder = audio.invokeEvent.eventContentFile.getFolderContentForFile();
		// The expected source joins the folder and file name directly, so getFolderContentForFile
		// ends with a separator.
		assertEquals(DataSource.toDataSource("file://" + folder + "cancion.wav"), shadowOf(audio.mediaPlayer).getDataSource());
		app.controller(audio).pause(); // the user leaves for a while
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(audio.mediaPlayer));
		app.controller(audio).resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, state(audio.mediaPlayer));
		audio.onBackPressed();

		// A sound that cannot be read: the picture without sound.
		ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + folder + "cancion.wav"), new IOException("unreadable"));
		TWAudioViewController silent = wake(1003, TWAudioViewController.class);
		assertFalse(silent.isFinishing());
		assertNotNull(((ImageView) silent.findViewById(R.id.audioImage)).getDrawable());
		// The screen stays open with its picture but keeps no player.
		assertNull(silent.mediaPlayer);
		silent.onBackPressed();

		// A config.json cut short: the screen closes at once, as without one.
		Files.write(new File(folder, "config.json").toPath(), "{\"initialImage\": \"portada.png\",".getBytes(StandardCharsets.UTF_8));
		assertTrue(wake(1003, TWAudioViewController.class).isFinishing());

		// Content without its config.json: the screen closes at once.
		assertTrue(new File(folder, "config.json").delete());
		TWAudioViewController broken = wake(1003, TWAudioViewController.class);
		assertTrue(broken.isFinishing());
		// Without a config, no player is created at all.
		assertNull(broken.mediaPlayer);
	}

	@Test
	public void webPagesAndTheirLinks() throws Exception {
		TWHtmlViewController url = wake(1004, TWHtmlViewController.class);
		WebView urlWeb = (WebView) url.findViewById(R.id.webView);
		// Event 1004 loads a page from the content server, while 1005 below loads a local
		// index.html.
		assertEquals("http://127.0.0.1:8100/contenido/paginas/programa.html", shadowOf(urlWeb).getLastLoadedUrl());
		url.onBackPressed();

		TWHtmlViewController page = wake(1005, TWHtmlViewController.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		String folder = page.invokeEvent.eventContentFile.getFolderContentForFile();
		assertEquals("file://" + folder + "index.html", lastUrl(web));
		assertTrue(new File(folder, "index.html").isFile());

		// Each rotate link toggles the orientation: first landscape, then portrait.
		tapLink(web, "rotate://");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		tapLink(web, "rotate://");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

		tapLink(web, "playsound://sonido.wav");
		// The private field mediaPlayerAlert is read by reflection, so renaming it breaks this
		// check.
		MediaPlayer sound = ReflectionHelpers.getField(page, "mediaPlayerAlert");
		assertEquals(ShadowMediaPlayer.State.STARTED, state(sound));

		// The link's parts are separated by dots, and underscores become spaces in the stored
		// name, which is element 1 of the first entry.
		tapLink(web, "listacompra://imagen.Tarta_de_manzana.Receta_del_capitulo.miniatura");
		Object user = ReflectionHelpers.getStaticField(InterAppTionSDK.class, "uniqueUserManager");
		// The shopping list is read by reflection from the SDK's static user manager.
		java.util.ArrayList<String[]> list = ReflectionHelpers.callInstanceMethod(user, "getListaCompraAntiguo");
		assertEquals("Tarta de manzana", list.get(0)[1]);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.4);
		here.setLongitude(-3.7);
		// Giving the LocationManager a fix before the openlocation link lets the map show a
		// position.
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		tapLink(web, "openlocation:");
		assertEquals(View.INVISIBLE, web.getVisibility());
		// In this environment the map fragment's view is a TextView, so its text can carry the
		// user's name.
		View map = page.getFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertTrue(((TextView) map).getText().toString(), ((TextView) map).getText().toString().contains("Ana"));

		// An unknown id starts nothing, so the next started activity is the picture screen for
		// 1001.
		tapLink(web, "openevent://9999"); // no such event: nothing opens
		tapLink(web, "openevent://1001");
		started(home, TWPictureViewController.class);

		tapLink(web, "http://127.0.0.1:8100/contenido/evento_video.mp4");
		VideoView video = (VideoView) page.findViewById(R.id.videoEventView);
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoContainer).getVisibility());
		assertTrue(video.isPlaying());
		// Back first closes the in-page video container, and the page stays open.
		page.onBackPressed(); // closes the video, not the page
		assertEquals(View.GONE, page.findViewById(R.id.videoContainer).getVisibility());
		assertFalse(page.isFinishing());

		// A tweet: Twitter's sign-in page in the web view, then the tweet.
		tapLink(web, "twitter://Estoy viendo LogOut #LogOut");
		waitFor("the sign-in page", () -> lastUrl(web).startsWith("http://127.0.0.1:8300/oauth/authenticate"));
		// app.browse drives the sign-in page shown in the web view.
		assertNull(app.browse(web));
		// Checked exceptions from the request are rethrown as AssertionError, because the poll
		// condition cannot throw them.
		waitFor("the tweet", () -> {
			try {
				return get("http://127.0.0.1:8300/1.1/search/tweets.json?q=Estoy+viendo+LogOut").contains("logout_fan");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		tapLink(web, "tel://600000000");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:600000000", dial.getDataString());
		// Dialling a number also finishes the page.
		assertTrue(page.isFinishing());

		TWHtmlViewController again = wake(1005, TWHtmlViewController.class);
		tapLink((WebView) again.findViewById(R.id.webView), "openmodule://108");
		assertTrue(again.isFinishing());
		// The finished page is taken through pause, stop and destroy before the module screen's
		// intent is read.
		app.controller(again).pause().stop().destroy();
		started(home, ModuleColeccion.class);

		// A bare event carrying only a Condition checks whether the user holds both tags.
		TWEvent onCondition = TWEvent.getEventFromJSON(new JSONObject().put("Condition", "fan && capitulo1"));
		assertFalse(InterAppTionSDK.shouldAwakeUpObject(onCondition));
		TWHtmlViewController third = wake(1005, TWHtmlViewController.class);
		// The part before "/finish" lists the tags to give the user, and "/finish" closes the
		// page.
		tapLink((WebView) third.findViewById(R.id.webView), "responsetag://fan,capitulo1/finish");
		assertTrue(third.isFinishing());
		assertTrue(InterAppTionSDK.shouldAwakeUpObject(onCondition)); // the tags are the user's now
	}

	@Test
	public void microEventsDriveTheOpenPageUntilClose() throws Exception {
		TWHtmlViewController page = wake(1005, TWHtmlViewController.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		waitFor("the socket", () -> !app.servers.socket.registeredUsers().isEmpty());
		// Event 1006 is a micro event for the open page, delivered through the socket.
		app.servers.socket.sendEvent(1006, false);
		waitFor("the colour", () -> "javascript: cambiarColor('#c8e6c9')".equals(lastUrl(web)));
		app.servers.socket.sendEvent(1025, false); // the poll's micro event: not this page's
		app.servers.socket.sendEvent(1007, false);
		waitFor("the close", page::isFinishing);
		// The last URL is the close call, so event 1025, which belongs to the poll, loaded nothing
		// into this page.
		assertEquals("javascript: close", lastUrl(web));
	}

	@Test
	public void fakeCallRingsTalksWithItsTimerAndCloses() throws Exception {
		TWCallViewController call = wake(1008, TWCallViewController.class);
		assertEquals("Marta", ((TextView) call.findViewById(R.id.callNameText)).getText().toString());
		// Before it is answered, the call's player is ringing.
		assertEquals(ShadowMediaPlayer.State.STARTED, state(call.mediaPlayer)); // ringing
		app.click(call, R.id.acceptLayout);
		// The timer reaching 00:01 shows that the talk has started.
		waitFor("the timer", () -> "00:01".equals(((TextView) call.findViewById(R.id.callInfoText)).getText().toString()));
		assertEquals(View.GONE, call.findViewById(R.id.acceptLayout).getVisibility());
		String folder = call.invokeEvent.eventContentFile.getFolderContentForFile();
		assertEquals(DataSource.toDataSource("file://" + folder + "voz.wav"), shadowOf(call.mediaPlayer).getDataSource());
		MediaPlayer voice = call.mediaPlayer;
		// An autorespond that comes while the call is already being talked keeps the same player,
		// so the talk does not restart.
		call.executeMicroEventAction("autorespond", 0); // the broadcast answers too: the same talk goes on
		AppHarness.idle();
		assertSame(voice, call.mediaPlayer);
		waitFor("the end of the voice", call::isFinishing);

		// Rejected as soon as it is opened from its list: it stays closed.
		home.onLlamadas(null);
		EventsContainer list = app.start(EventsContainer.class, started(home, EventsContainer.class));
		app.clickText(list, "Llamada de Marta");
		TWCallViewController again = app.start(TWCallViewController.class, started(home, TWCallViewController.class));
		again.onReject(null);
		// The reject closes the screen only after a delay, so more than 700 ms is waited before
		// checking.
		long end = System.currentTimeMillis() + 700;
		waitFor("the call's delay", () -> System.currentTimeMillis() > end);
		assertTrue(again.isFinishing());
		// An empty info text shows that the timer never ran.
		assertEquals("", ((TextView) again.findViewById(R.id.callInfoText)).getText().toString());

		// With its connecting phase: accepted, left and back, it rings no more while connecting.
		Files.write(new File(folder, "config.json").toPath(), new String(Files.readAllBytes(new File(folder, "config.json").toPath()),
				StandardCharsets.UTF_8).replace("\"conectingphase\": false", "\"conectingphase\": true").getBytes(StandardCharsets.UTF_8));
		TWCallViewController connecting = wake(1008, TWCallViewController.class);
		app.click(connecting, R.id.acceptLayout);
		assertEquals(View.VISIBLE, connecting.findViewById(R.id.conectingLayout).getVisibility());
		app.controller(connecting).pause().resume();
		// After pause and resume during the connecting phase, the ring must not start again.
		assertFalse(connecting.mediaPlayer.isPlaying());
		connecting.onReject(null);

		// A voice that cannot be read: the call is talked without it.
		ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + folder + "voz.wav"), new IOException("unreadable"));
		TWCallViewController mute = wake(1008, TWCallViewController.class);
		mute.executeMicroEventAction("autorespond", 0);
		waitFor("the timer", () -> "00:01".equals(((TextView) mute.findViewById(R.id.callInfoText)).getText().toString()));
		// An unreadable voice leaves the call screen without a player, but its timer still runs.
		assertNull(mute.mediaPlayer);
		mute.onReject(null);
	}

	@Test
	public void shakeRunsTheActionOfItsTimeWindowOnce() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer with the shadow SensorManager so the shake screen finds one.
		shadowOf(sensors).addSensor(accelerometer);
		decoder().didFindPayload(16566101L);
		// In integer division 215/5-1 is 42, so this payload is the clock payload plus 42. The
		// later offsets, 235/5-1 and 250/5-1, are 46 and 49.
		decoder().didFindPayload(16566514L + 215 / 5 - 1); // 215 s: shake event 1009 (210-250)
		TWShakeViewController shake = app.start(TWShakeViewController.class, started(home, TWShakeViewController.class));
		WebView web = (WebView) shake.findViewById(R.id.webView);
		shakeOnce(sensors, accelerometer);
		assertEquals("javascript: mostrarPremio(1)", lastUrl(web));
		// A second shake in the same window runs no action and loads no new URL.
		shakeOnce(sensors, accelerometer); // its action has run
		assertEquals("javascript: mostrarPremio(1)", lastUrl(web));
		decoder().didFindPayload(16566514L + 235 / 5 - 1);
		shakeOnce(sensors, accelerometer);
		assertEquals("javascript: mostrarPremio(2)", lastUrl(web));
		decoder().didFindPayload(16566514L + 250 / 5 - 1); // after the last window
		// A blank page is loaded first, so any action run by the last shake would replace it.
		web.loadUrl("about:blank");
		shakeOnce(sensors, accelerometer);
		assertEquals("about:blank", lastUrl(web));
	}

	@Test
	public void aNewerShakeEventTakesTheShakeOver() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (int id : new int[] {1001, 1002}) { // both woken by a shake
			TWEvent event = InterAppTionSDK.getEventById(id);
			event.shakeReaktor = true;
			// Both events are woken with shakeReaktor set, one after the other, through the SDK
			// that home holds.
			ModulesActivity.sdk.wakeUpEvent(event);
		}
		// A single listener after both wakes means the newer event replaced the older one's
		// listener rather than adding its own.
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	private static void shakeOnce(SensorManager sensors, Sensor accelerometer) {
		// More than 1.1 s is waited, so this shake is not dropped for coming within a second of
		// the previous one.
		long end = System.currentTimeMillis() + 1100; // a shake each second at most
		waitFor("a second", () -> System.currentTimeMillis() > end);
		for (int i = 0; i < 2; i++) {
			// Two readings with fresh timestamps are sent, each 30 m/s² on the x axis, about three
			// times gravity.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {30f, 0f, 0f}).setTimestamp(System.nanoTime()).build());
		}
		AppHarness.idle();
	}

	@Test
	public void anEventIsSharedOnEachChannelAndReported() throws Exception {
		// Opening event 1054 and backing out saves it, so it appears in the program list reached
		// below.
		wake(1054, TWPictureViewController.class).onBackPressed(); // saved in program 503 of chapter 502
		app.tapTile(home, 102);
		CategoriesProgram chapters = app.start(CategoriesProgram.class, started(home, CategoriesProgram.class));
		// Row 0 of the chapter list is clicked to open its programs.
		AppHarness.list(chapters).performItemClick(AppHarness.row(AppHarness.list(chapters), 0), 0, 0); // Capítulo 2
		CategoriesProgram programs = app.start(CategoriesProgram.class, started(chapters, CategoriesProgram.class));
		ExpandableListView groups = (ExpandableListView) AppHarness.list(programs);
		// Expanding group 0 makes row 1 its first child, whose share icon is used for every
		// channel below.
		groups.performItemClick(AppHarness.row(groups, 0), 0, 0);
		View shareIcon = AppHarness.row(groups, 1).findViewById(R.id.imageShare);

		// WhatsApp, not installed, then installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		TWPictureViewController picture = share(shareIcon, R.id.shareWhatsappImage);
		assertEquals("WhatsApp no está instalado", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		picture = share(shareIcon, R.id.shareWhatsappImage);
		Intent sent = shadowOf(picture).getNextStartedActivity();
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("Detrás de las cámaras", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The counter id joins the event and a channel code: 40 for WhatsApp here, 20 for
		// Facebook, 30 for Twitter and 10 for e-mail.
		waitFor("the WhatsApp share", () -> count("json_compartido", "1054/40") == 1);

		picture = share(shareIcon, R.id.shareFacebookImage);
		sent = shadowOf(picture).getNextStartedActivity();
		assertEquals("com.facebook.katana", sent.getPackage());
		// Unlike the WhatsApp text, the Facebook text has the page's URL appended.
		assertEquals("Detrás de las cámaras http://127.0.0.1:8100/contenido/paginas/programa.html", sent.getStringExtra(Intent.EXTRA_TEXT));
		waitFor("the Facebook share", () -> count("json_compartido", "1054/20") == 1);

		// Twitter: its sign-in page in the share dialog, then the tweet.
		picture = share(shareIcon, R.id.shareTwitterImage);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView login = (WebView) dialog.findViewById(R.id.loginView);
		// The sign-in web view becomes visible and loads a URL asynchronously inside the share
		// dialog.
		waitFor("the sign-in page", () -> login.getVisibility() == View.VISIBLE && lastUrl(login) != null);
		assertNull(app.browse(login));
		waitFor("the Twitter share", () -> count("json_compartido", "1054/30") == 1);
		// The query is the event's text, URL-encoded in UTF-8.
		assertTrue(get("http://127.0.0.1:8300/1.1/search/tweets.json?q=Detr%C3%A1s+de+las+c%C3%A1maras").contains("logout_fan"));
		waitFor("the dialog closed", () -> !dialog.isShowing());

		// E-mail: the friends from the back office, to share with through the socket...
		picture = share(shareIcon, R.id.shareEmailImage);
		// The friends are fetched from the back office before the dialog appears, so the dialog is
		// awaited.
		waitFor("the friends", () -> ShadowDialog.getLatestDialog() instanceof FriendsDialog);
		Dialog friends = ShadowDialog.getLatestDialog();
		ListView names = (ListView) friends.findViewById(R.id.friendList);
		assertEquals("Bruno", names.getAdapter().getItem(0));
		assertEquals("Carla", names.getAdapter().getItem(1));
		friends.findViewById(R.id.friendsSendButton).performClick(); // nobody chosen
		assertEquals("debe seleccionar al menos uno", ShadowToast.getTextOfLatestToast());
		// Sending with nobody checked shows a toast and keeps the dialog open.
		assertTrue(friends.isShowing());
		names.setItemChecked(0, true);
		friends.findViewById(R.id.friendsSendButton).performClick();
		assertFalse(friends.isShowing());
		waitFor("the e-mail share", () -> count("json_compartido", "1054/10") == 1);
		// The socket delivers the shared event to the named users, this app included, so a picture
		// screen is started on home.
		started(home, TWPictureViewController.class); // the shared event reaches the users named, this one too

		// ... or an invitation by e-mail.
		picture = share(shareIcon, R.id.shareEmailImage);
		waitFor("the friends", () -> ShadowDialog.getLatestDialog() instanceof FriendsDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.inviteByEmail).performClick();
		Dialog invite = ShadowDialog.getLatestDialog();
		((EditText) invite.findViewById(R.id.emailTextView)).setText("amigo+tv@mail.example");
		invite.findViewById(R.id.sendEmailButton).performClick();
		Intent chooser = shadowOf(picture).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:amigo+tv@mail.example", mail.getDataString());
		// Even a cancelled mail chooser leaves the invitation and the share reported.
		shadowOf(picture).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		waitFor("the invitation", () -> !app.servers.backOffice.invites().isEmpty());
		// Element 1 of the invitation record holds the address.
		assertEquals("amigo+tv@mail.example", app.servers.backOffice.invites().get(0)[1]);
		// The e-mail channel's counter for this event reaches 2 across both e-mail paths.
		waitFor("the e-mail share", () -> count("json_compartido", "1054/10") == 2);
	}

	@Test
	public void withoutTheBackOfficeThereIsNoFriendToOffer() {
		// With the servers stopped, getFriends returns an empty list rather than throwing.
		StandIns.stop();
		assertTrue(ModulesActivity.sdk.getFriends().isEmpty());
	}

	/** The list's share icon opens the event to share; a channel of its share dialog is chosen. */
	private TWPictureViewController share(View shareIcon, int channel) {
		// The icon starts the picture screen, which shows the share dialog.
		shareIcon.performClick();
		TWPictureViewController picture = app.start(TWPictureViewController.class, started(home, TWPictureViewController.class));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The newest dialog must be the ShareDialog, or the channel's view lookup would act on the
		// wrong dialog.
		assertTrue(dialog instanceof ShareDialog);
		dialog.findViewById(channel).performClick();
		// Idling runs the channel's posted work before callers read started intents or toasts.
		AppHarness.idle();
		return picture;
	}
}
