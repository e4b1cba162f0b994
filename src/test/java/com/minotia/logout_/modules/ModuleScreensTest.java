/*
 * Drives every module screen that a home-screen tile opens, through Robolectric and the AppHarness
 * rule. Each test logs in with home(), taps a tile with app.tapTile and takes the started screen
 * with app.next. It then checks views, started intents, dialogs, toasts, what the media player was
 * asked to play and how often the back office got each request. Helpers store events in the SDK's
 * store, pick list rows and dialog buttons, and poll for background work with AppHarness.waitFor.
 * setUp resets the static list positions of CategoriesProgram and records each played data source
 * in played for the whole test. Failing paths are reached by editing the served catalogue before a
 * tap or by stopping the servers with StandIns.stop.
 */
package com.minotia.logout_.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotia.logout_.AppHarness;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.R;
import com.minotia.logout_.client.ModulesActivity;
import com.minotia.logout_.controllers.TWPictureViewController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.StandIns;

/**
 * The module screens that DispatchModule opens from the home screen's tiles (J19-J28), with the
 * stand-in back office, and the rules they rest on: the configuration fetched, cached and read
 * from the cache, the category lists, link schemes and votes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own harness,
	 * servers and request counters.
	 */
	@Rule public AppHarness app = new AppHarness();

	/** Taps a tile a second time: its configuration is fetched again, and no screen opens. */
	private void assertSecondTapOpensNothing(ModulesActivity home, int module) {
		// The counter must reach 2, so the caller must have opened this tile once before in the
		// same test; that first fetch counts as 1.
		app.tapTile(home, module);
		AppHarness.waitFor("the configuration", () -> app.servers.backOffice.counter("get_module_config", String.valueOf(module)) == 2);
		// Waiting for the loading dialog to close ensures the request has finished before the
		// check below, which would otherwise pass only because nothing has started yet.
		AppHarness.waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		// getNextStartedActivity takes the next queued start, so null proves the second tap
		// started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Data sources the media player was asked to play. */
	private final List<DataSource> played = new ArrayList<>();

	@Before
	public void setUp() {
		// These fields are static and outlive a test in the same JVM, so a group left open by one
		// test would show as open in the next.
		CategoriesProgram.groupPosition = -1;
		CategoriesProgram.childPosition = -1;
		// Each data source given to the shadow player is appended to played and reported as
		// playable, with a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	// J19 Interactive
	//============================================================================================

	@Test
	public void interactiveListsSavedEventsByCampaignOpensAndDeletesOne() {
		ModulesActivity home = home();
		// Nothing is stored yet, so the tap brings up a dialog with a message instead of the
		// events list.
		app.tapTile(home, 101);
		app.next(home);
		assertEquals("Todavía no tienes contenidos guardados en Logros", message(ShadowDialog.getLatestDialog()));

		// Three events are stored under father 101, and the list groups them under their
		// campaigns.
		save(1021, 1001, 1002);
		app.tapTile(home, 101);
		EventsContainer container = (EventsContainer) app.next(home);
		ListView list = (ListView) container.findViewById(R.id.section_list_view);
		// Worked example: three events in two campaigns give three rows; a campaign header appears
		// only on the first row of each campaign, so row 1 holds just its event.
		assertEquals(Arrays.asList("text: Capítulo 1", "text: Foto del plató"), head(AppHarness.row(list, 0), 2));
		assertEquals("text: Vídeo del capítulo", AppHarness.texts(AppHarness.row(list, 1)).get(0));
		assertEquals(Arrays.asList("text: Capítulo 2", "text: Encuesta: plantilla 1"), head(AppHarness.row(list, 2), 2));

		// event() clicks the row's event view, not its header, which opens the picture event
		// screen.
		event(list, 0).performClick();
		AppHarness.started(container, TWPictureViewController.class);

		// Asked before deleting: "No" keeps the event, "Sí" deletes it.
		event(list, 1).performLongClick();
		button(DialogInterface.BUTTON_NEGATIVE);
		// The count comes from the SDK's store, so it shows the negative button deleted nothing.
		assertEquals(3, InterAppTionSDK.findEventsWithFatherId(101).size());
		event(list, 1).performLongClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, InterAppTionSDK.findEventsWithFatherId(101).size());
		// The adapter drops from 3 rows to 2, so the list is rebuilt after the delete and not only
		// the stored data.
		assertEquals(2, list.getAdapter().getCount());

		// A saved event whose campaign the data no longer holds sorts under an empty section.
		InterAppTionSDK.getEventById(1002).campaignRef = 99;
		// Writing the changed event back stores the unknown campaign reference, which the list
		// reads on the next tap.
		save(1002);
		app.tapTile(home, 101);
		list = (ListView) app.next(home).findViewById(R.id.section_list_view);
		// The event with the empty section now sorts first, and the remaining campaign's header
		// moves to row 1.
		assertEquals("text: Vídeo del capítulo", AppHarness.texts(AppHarness.row(list, 0)).get(0));
		assertEquals(Arrays.asList("text: Capítulo 1", "text: Foto del plató"), head(AppHarness.row(list, 1), 2));
	}

	@Test
	public void interactiveCategoriesOpenTheirCategoriesOrEvents() {
		ModulesActivity home = home();
		// Both events are stored so the chapters have content to list.
		save(1053, 1054);
		app.tapTile(home, 102);
		CategoriesProgram chapters = (CategoriesProgram) app.next(home);
		ListView list = AppHarness.list(chapters);
		assertEquals(Arrays.asList("text: Capítulo 1"), AppHarness.texts(AppHarness.row(list, 0)));
		assertEquals(Arrays.asList("text: Capítulo 2"), AppHarness.texts(AppHarness.row(list, 1)));

		// A chapter holding events opens them, one holding a category opens its list: a program.
		list.performItemClick(AppHarness.row(list, 0), 0, 0);
		Intent events = AppHarness.started(chapters, EventsContainer.class);
		assertEquals(EventsContainer.class.getName(), events.getComponent().getClassName());
		assertEquals(501, events.getIntExtra("fatherId", 0));
		// The second chapter holds a category, so another CategoriesProgram opens and the back
		// office is told that category 502 was viewed.
		list.performItemClick(AppHarness.row(list, 1), 1, 1);
		CategoriesProgram programs = (CategoriesProgram) app.next(chapters);
		AppHarness.waitFor("the chapter's view", () -> app.servers.backOffice.counter("json_visualizado_categoria", "502") == 1);

		// The program screen uses an expandable list; its first group row shows the group name and
		// a subtitle.
		ExpandableListView groups = (ExpandableListView) AppHarness.list(programs);
		assertEquals(Arrays.asList("text: Entrevistas", "text: Entrevistas del capítulo 2"), AppHarness.texts(AppHarness.row(groups, 0)));
		// Expanding the group reports a view of category 503, and its child event shows up as row
		// 1.
		groups.performItemClick(AppHarness.row(groups, 0), 0, 0);
		AppHarness.waitFor("the program's view", () -> app.servers.backOffice.counter("json_visualizado_categoria", "503") == 1);
		assertEquals("text: Detrás de las cámaras", AppHarness.texts(AppHarness.row(groups, 1)).get(0));
		AppHarness.row(groups, 1).performClick();
		AppHarness.started(programs, TWPictureViewController.class);
	}

	@Test
	public void programListKeepsItsOpenGroupAndDeletesAfterAsking() {
		ModulesActivity home = home();
		save(1054);
		app.tapTile(home, 102);
		CategoriesProgram chapters = (CategoriesProgram) app.next(home);
		AppHarness.list(chapters).performItemClick(AppHarness.row(AppHarness.list(chapters), 0), 0, 0);
		CategoriesProgram programs = (CategoriesProgram) app.next(chapters);
		ExpandableListView groups = (ExpandableListView) AppHarness.list(programs);
		groups.performItemClick(AppHarness.row(groups, 0), 0, 0);
		AppHarness.row(groups, 1).performClick();
		AppHarness.started(programs, TWPictureViewController.class);

		// Back from the event, the list is built anew with its group open.
		app.controller(programs).pause().resume();
		AppHarness.idle();
		groups = (ExpandableListView) AppHarness.list(programs);
		assertTrue(groups.isGroupExpanded(0));

		// The delete icon on the event row asks first, and the negative answer keeps the event
		// under 503.
		AppHarness.row(groups, 1).findViewById(R.id.imageDelete).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("¿Desea borrar el contenido?", message(ask));
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, InterAppTionSDK.findEventsWithFatherId(503).size());
		AppHarness.row(groups, 1).findViewById(R.id.imageDelete).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		// The positive answer deletes the event locally and reports the delete to the back office
		// for event 1054.
		AppHarness.waitFor("the delete reported", () -> app.servers.backOffice.counter("json_elimina_evento", "1054") == 1);
		assertEquals(0, InterAppTionSDK.findEventsWithFatherId(503).size());
		// Once its last event is gone, the program screen finishes.
		assertTrue(programs.isFinishing());
	}

	@Test
	public void programListShowsItsRowsWhenTheirPicturesCannotBeRead() throws Exception {
		ModulesActivity home = home();
		save(1054);
		// Downloads must finish before the files are damaged, or a later download could replace
		// them.
		AppHarness.waitForDownloads();
		// The program's icon is not there and the event's thumbnail is no image.
		File icon = new File(InterAppTionSDK.findCategoriesWithFatherId(502).get(0).iconFile.getFolderContentForFile());
		// listFiles returns null when the folder is missing, so an empty array stands in to keep
		// the loop from failing.
		for (File f : icon.listFiles() == null ? new File[0] : icon.listFiles()) assertTrue(f.delete());
		File[] thumbnail = new File(InterAppTionSDK.getEventById(1054).eventThumbnailFile.getFolderContentForFile()).listFiles();
		assertTrue(thumbnail.length > 0);
		// Text bytes overwrite each thumbnail, so decoding it as a picture fails.
		for (File f : thumbnail) java.nio.file.Files.write(f.toPath(), "no image".getBytes());

		app.tapTile(home, 102);
		CategoriesProgram chapters = (CategoriesProgram) app.next(home);
		AppHarness.list(chapters).performItemClick(AppHarness.row(AppHarness.list(chapters), 0), 0, 0);
		ExpandableListView groups = (ExpandableListView) AppHarness.list((CategoriesProgram) app.next(chapters));
		// The rows still show their texts even though neither picture can be read.
		assertEquals("text: Entrevistas", AppHarness.texts(AppHarness.row(groups, 0)).get(0));
		groups.performItemClick(AppHarness.row(groups, 0), 0, 0);
		assertEquals("text: Detrás de las cámaras", AppHarness.texts(AppHarness.row(groups, 1)).get(0));
	}

	// J20 Social
	//============================================================================================

	@Test
	public void socialSignsInShowsTheWallRefreshesAndPosts() throws Exception {
		ModulesActivity home = home();
		app.tapTile(home, 103);
		ModuleSocial social = (ModuleSocial) app.next(home);
		// The title shows the configured hashtags joined by a comma.
		assertEquals("#LogOut,#LogOutTV", ((TextView) social.findViewById(R.id.tweetsTitle)).getText().toString());

		// Not signed in yet: Twitter's page in WebActivity, which hands back the verifier.
		Intent signIn = AppHarness.started(social, WebActivity.class);
		// The sign-in intent captured from the social screen is started as a real WebActivity so
		// that its result can be handed back.
		WebActivity web = (WebActivity) app.start(signIn);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertEquals(signIn.getStringExtra("URL"), shadowOf(page).getLastLoadedUrl());
		assertNull(app.browse(page));
		assertTrue(web.isFinishing());
		// The web screen's result intent goes back to the social screen as the result of its
		// sign-in request, which then fetches the tweets.
		shadowOf(social).receiveResult(signIn, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		AppHarness.waitFor("the tweets", () -> social.adapter.getCount() == 3);
		ListView list = (ListView) social.findViewById(android.R.id.list);
		// Row 0 is the refresh header, so the first tweet is at row 1.
		assertEquals("text: logout_tv", AppHarness.texts(AppHarness.row(list, 1)).get(0));
		assertTrue(AppHarness.texts(AppHarness.row(list, 1)).contains("text: Gracias por ver #LogOut"));

		// Too long a tweet is refused; a fitting one is posted with the hashtags.
		char[] tooLong = new char[125];
		// Worked example: typed text may use 122 characters, that is 140 less 18 for a space and
		// the 17-character hashtags, so 125 characters leave -3, and the 13 characters of "Gran
		// capítulo" leave 109.
		Arrays.fill(tooLong, 'a');
		app.type(social, R.id.tweetTextBox, new String(tooLong));
		app.click(social, R.id.tweetSendButton);
		// The refused tweet shows the negative remainder in its toast and sends nothing.
		assertEquals("Tweet demasiado largo: -3", ShadowToast.getTextOfLatestToast());
		app.type(social, R.id.tweetTextBox, "Gran capítulo");
		assertEquals("109", ((TextView) social.findViewById(R.id.tweetCharacterCount)).getText().toString());
		app.click(social, R.id.tweetSendButton);
		// The success toast text is matched exactly as the app writes it.
		AppHarness.waitFor("the post", () -> "Tweeet publicado correctamente".equals(ShadowToast.getTextOfLatestToast()));

		// Pulling the list (its header) down refreshes the wall, with the new tweet on top.
		TextView header = (TextView) AppHarness.row(list, 0);
		// Clicking the header starts a refresh, and the header reads "Cargando..." until it ends.
		header.performClick();
		assertEquals("Cargando...", header.getText().toString());
		AppHarness.waitFor("the refreshed tweets", () -> !"Cargando...".equals(header.getText().toString())
				&& social.adapter.getCount() == 4);
		// The posted tweet has a space and the hashtags added and now sits first, under the
		// header.
		assertTrue(AppHarness.texts(AppHarness.row(list, 1)).contains("text: Gran capítulo #LogOut,#LogOutTV"));

		// Twitter unreachable: a failed search closes the wall, and a failed post keeps its text.
		StandIns.stop();
		// With the servers stopped, the failed search finishes the social screen.
		header.performClick();
		AppHarness.waitFor("the failed search", social::isFinishing);
		// The toast count taken here shows that the failed post below adds no toast.
		int toasts = ShadowToast.shownToastCount();
		app.type(social, R.id.tweetTextBox, "Otro capítulo");
		app.click(social, R.id.tweetSendButton);
		AppHarness.waitFor("the failed post", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The unsent text stays in the box so it can be sent again.
		assertEquals("Otro capítulo", ((TextView) social.findViewById(R.id.tweetTextBox)).getText().toString());
	}

	// J21 HTML
	//============================================================================================

	@Test
	public void htmlModuleShowsItsZipPageWhoseLinksOpenModulesPlaySoundsAndVideosAndGoBack() throws Exception {
		ModulesActivity home = home();
		app.tapTile(home, 104);
		ModuleWebView html = (ModuleWebView) app.next(home);
		WebView page = (WebView) html.findViewById(R.id.webView);
		// The page loads only after the module's zip is unpacked in the background, so the test
		// polls for it.
		AppHarness.waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
		String index = shadowOf(page).getLastLoadedUrl();
		// The page is index.html inside the module's unpacked folder, given as a file URL.
		assertTrue(index, index.startsWith("file://") && index.endsWith("/2030/index.html"));
		assertTrue(new File(index.substring(7)).isFile());
		// Relative sound names in the links resolve against this folder.
		String folder = index.substring(7).replace("index.html", "");

		// A playsound link plays the named file from the page's folder.
		click(page, "playsound://sonido.wav");
		assertEquals(Arrays.asList(DataSource.toDataSource(folder + "sonido.wav")), played);
		// A sound that cannot be played is skipped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(folder + "falta.wav"), new java.io.IOException("missing"));
		// The shadow player fails on this source, and the screen must stay open.
		click(page, "playsound://falta.wav");
		assertFalse(html.isFinishing());

		// A video plays inside the page; back closes it and not the page.
		click(page, "http://127.0.0.1:8100/contenido/evento_video.mp4");
		assertEquals(View.VISIBLE, html.findViewById(R.id.videoContainer).getVisibility());
		// Back first closes the video, so the page stays.
		html.onBackPressed();
		assertEquals(View.GONE, html.findViewById(R.id.videoContainer).getVisibility());
		assertFalse(html.isFinishing());

		// Any other link loads in the page.
		click(page, "http://127.0.0.1:8100/contenido/paginas/programa.html");
		assertEquals("http://127.0.0.1:8100/contenido/paginas/programa.html", shadowOf(page).getLastLoadedUrl());

		// A link to a module leaves the page, then opens that module.
		click(page, "openmodule://110");
		assertTrue(html.isFinishing());
		// Only after the page is destroyed does the next started screen appear, showing that the
		// module opens once the page has gone.
		app.controller(html).pause().stop().destroy();
		assertTrue(app.next(home) instanceof ModulePerfiles);

		app.tapTile(home, 104);
		html = (ModuleWebView) app.next(home);
		// A back link finishes the screen.
		click((WebView) html.findViewById(R.id.webView), "back:");
		assertTrue(html.isFinishing());

		// A module whose file is a URL shows that page at once.
		app.editCatalogue("modulos/104.json", "\"Type\": 5,\n   \"Url\": \"{base}contenido/modulo_html.zip\"",
				"\"Type\": 4,\n   \"Url\": \"{base}contenido/paginas/programa.html\"");
		// With Type 4 the Url is loaded directly, with no zip to unpack.
		app.tapTile(home, 104);
		html = (ModuleWebView) app.next(home);
		assertEquals("http://127.0.0.1:8100/contenido/paginas/programa.html",
				shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// J22 Wiki, J23 Contacts
	//============================================================================================

	@Test
	public void wikiListsItsEntriesByTitleAndShowsOneWithItsLineBreaks() {
		ModulesActivity home = home();
		app.tapTile(home, 105);
		ModuleWiki wiki = (ModuleWiki) app.next(home);
		ListView list = (ListView) wiki.findViewById(R.id.contactosList);
		// Entries are listed sorted by title, whatever their order in the configuration.
		assertEquals(Arrays.asList("text: El plató", "text: Leo", "text: Marta"), texts(list));

		// The third row opens its entry's detail screen.
		list.performItemClick(AppHarness.row(list, 2), 2, 2);
		ModuleWikiDetalle detail = (ModuleWikiDetalle) app.next(wiki);
		assertEquals("Marta", ((TextView) detail.findViewById(R.id.wikiTittle)).getText().toString());
		// Line breaks in the entry's text are kept in the detail view.
		assertEquals("Presenta LogOut.\nLe encantan los concursos.", ((TextView) detail.findViewById(R.id.wikiDescription)).getText().toString());

		// Restored in a new process, before its list: the screen closes.
		ModuleWiki.wikis.clear();
		// The detail screen reads its entry from the static list, so with that list empty it
		// finishes as soon as it starts.
		assertTrue(app.start(detail.getIntent()).isFinishing());
	}

	@Test
	public void contactsListsMaskedPicturesByNameAndShowsOne() {
		ModulesActivity home = home();
		app.tapTile(home, 110);
		ModulePerfiles contacts = (ModulePerfiles) app.next(home);
		ListView list = (ListView) contacts.findViewById(R.id.contactosList);
		// Contacts are listed sorted by name.
		assertEquals(Arrays.asList("text: Leo", "text: Marta", "text: Sara"), texts(list));
		ImageView picture = (ImageView) AppHarness.row(list, 0).findViewById(R.id.perfilPreviewImage);
		// Pictures are applied in the background, so the test polls until the masked bitmap is
		// set.
		AppHarness.waitFor("the masked picture", () -> isMasked(picture));

		list.performItemClick(AppHarness.row(list, 0), 0, 0);
		ModulePerfilesDetalle detail = (ModulePerfilesDetalle) app.next(contacts);
		assertEquals("Leo", ((TextView) detail.findViewById(R.id.perfilTitle)).getText().toString());
		assertEquals("El reportero.", ((TextView) detail.findViewById(R.id.perfilDescription)).getText().toString());
		AppHarness.waitFor("the masked picture", () -> isMasked((ImageView) detail.findViewById(R.id.perfilImage)));

		// Restored in a new process, before its list: the screen closes.
		ModulePerfiles.perfiles.clear();
		// As with the wiki, the detail screen finishes when the static list it reads from is
		// empty.
		assertTrue(app.start(detail.getIntent()).isFinishing());
	}

	// J24, J25 Easy share
	//============================================================================================

	@Test
	public void easyShareListsTheEventsThatPassTheirConditionsAndOpensOne() throws Exception {
		// The second event asks for a tag the user hasn't got.
		app.editCatalogue("modulos/106.json", "\"Condition\": \"\",\n  \"EventParent\": \"0\",\n  \"Parent\": {\n   \"Type\": \"0\",\n   \"Reference\": \"0\"\n  },\n  \"File\": {\n   \"Url\": \"{base}contenido/paginas",
				"\"Condition\": \"premium\",\n  \"EventParent\": \"0\",\n  \"Parent\": {\n   \"Type\": \"0\",\n   \"Reference\": \"0\"\n  },\n  \"File\": {\n   \"Url\": \"{base}contenido/paginas");
		// The catalogue was edited before login so that the configuration fetched on the tap
		// already carries the new condition.
		ModulesActivity home = home();
		app.tapTile(home, 106);
		ModuleEasyShare share = (ModuleEasyShare) app.next(home);
		ListView list = (ListView) share.findViewById(R.id.listViewEventos);
		// Only one of the two events passes its condition, so the list has one row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Foto para compartir", ((TextView) AppHarness.row(list, 0).findViewById(R.id.perfilTitleLabel)).getText().toString());

		list.performItemClick(AppHarness.row(list, 0), 0, 0);
		AppHarness.started(share, TWPictureViewController.class);
		// The picked event is handed to the event screen through the SDK's event to dispatch.
		assertEquals(1101, InterAppTionSDK.getEventToDispatch()._id);
	}

	@Test
	public void easyShareEventOpensItsEventScreenOnlyWhenItsConditionHolds() throws Exception {
		ModulesActivity home = home();
		// This module leads straight to one event, so the tap opens its event screen with no list.
		app.tapTile(home, 109);
		AppHarness.started(home, TWPictureViewController.class);
		assertEquals(1103, InterAppTionSDK.getEventToDispatch()._id);

		// With a condition the user does not meet, the next tap fetches the configuration but
		// opens nothing.
		app.editCatalogue("modulos/109.json", "\"Condition\": \"\"", "\"Condition\": \"premium\"");
		assertSecondTapOpensNothing(home, 109);
	}

	// J26 Coaching
	//============================================================================================

	@Test
	public void coachingPlacesCoachesShowsPercentagesAndCountsAVote() {
		ModulesActivity home = home();
		app.tapTile(home, 107);
		ModuleCoach coach = (ModuleCoach) app.next(home);
		// Three coach slots are filled from the configuration and the fourth stays empty.
		for (int id : new int[] {R.id.coach1, R.id.coach2, R.id.coach3}) {
			assertNotNull(((ImageView) coach.findViewById(id)).getDrawable());
		}
		assertNull(((ImageView) coach.findViewById(R.id.coach4)).getDrawable());

		// Tapping a coach fetches its stats and shows them in a ModuleCoachDialog, so the test
		// waits for it.
		coach.findViewById(R.id.coach2).performClick();
		Dialog stats = waitForDialog(ModuleCoachDialog.class);
		// Before any vote, each answer reads 0%.
		assertEquals(Arrays.asList("text: ¿Te gustó el capítulo?", "button: Sí", "text: 0%", "button: No", "text: 0%",
				"button: Un poco", "text: 0%"), AppHarness.texts(stats.findViewById(R.id.coachDialogTitle).getRootView()));
		// The audio's folder is there already, its file not yet.
		new File(ApplicationUtils.getModuleFilesPath() + "2404").mkdirs();
		// Picking an answer sends the vote and closes the dialog.
		AppHarness.clickText(stats.getWindow().getDecorView(), "Sí");
		assertFalse(stats.isShowing());
		AppHarness.waitFor("the vote", () -> app.servers.backOffice.votes(2, 4) == 1);
		// The answer's audio is downloaded into the folder made above and then played from there.
		assertEquals(Arrays.asList(DataSource.toDataSource(ApplicationUtils.getModuleFilesPath() + "2404/2404.wav")), played);
		assertTrue(new File(ApplicationUtils.getModuleFilesPath() + "2404/2404.wav").isFile());

		// After one vote for that answer, its share reads 100%.
		coach.findViewById(R.id.coach2).performClick();
		stats = waitForDialog(ModuleCoachDialog.class);
		assertTrue(AppHarness.texts(stats.findViewById(R.id.coachDialogTitle).getRootView()).contains("text: 100%"));
		stats.dismiss();

		// Offline: no request, the dialog at once with the counts known here (coach 3 shares
		// stats 1 and 2 with coach 1).
		coach.findViewById(R.id.coach1).performClick();
		// A vote through coach 1 is needed first so that the counts shared with coach 3 exist
		// locally.
		AppHarness.clickText(waitForDialog(ModuleCoachDialog.class).getWindow().getDecorView(), "Marta");
		AppHarness.waitFor("the vote", () -> app.servers.backOffice.votes(1, 1) == 1);
		app.setOnline(false);
		coach.findViewById(R.id.coach3).performClick();
		// Offline, the dialog opens at once without a request, so it is read without waiting.
		stats = ShadowDialog.getLatestDialog();
		assertTrue(stats instanceof ModuleCoachDialog);
		assertEquals(Arrays.asList("text: ¿Quién es más divertido?", "button: Marta", "text: 0%", "button: Leo", "text: 0%"),
				AppHarness.texts(stats.findViewById(R.id.coachDialogTitle).getRootView()));
	}

	// J27 Collection, J28 News
	//============================================================================================

	@Test
	public void collectionFillsTheSlotsOfSavedEventsAndTellsOfEmptyOnes() {
		ModulesActivity home = home();
		save(1051, 1052);
		app.tapTile(home, 108);
		ModuleColeccion collection = (ModuleColeccion) app.next(home);
		assertEquals("Consigue los cromos del capítulo", ((TextView) collection.findViewById(R.id.collectionTitle)).getText().toString());
		GridView grid = (GridView) collection.findViewById(R.id.gridView1);
		// The grid gets its adapter after background work, so the test polls for it.
		AppHarness.waitFor("the grid", () -> grid.getAdapter() != null);
		// Worked example: six slots and two stored events leave four empty slots, and only those
		// show their numbers, 3 to 6.
		assertEquals(6, grid.getAdapter().getCount());
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < 6; i++) numbers.addAll(AppHarness.texts(AppHarness.row(grid, i)));
		assertEquals(Arrays.asList("text: 3", "text: 4", "text: 5", "text: 6"), numbers);

		// An empty slot only shows a toast.
		AppHarness.row(grid, 2).findViewById(R.id.grid_item_image).performClick();
		assertEquals("no dispone de dicho evento aún", ShadowToast.getTextOfLatestToast());
		// A filled slot opens the stored event behind it, here 1052.
		AppHarness.row(grid, 1).findViewById(R.id.grid_item_image).performClick();
		AppHarness.started(collection, TWPictureViewController.class);
		assertEquals(1052, InterAppTionSDK.getEventToDispatch()._id);
	}

	@Test
	public void newsShowsItsTitleImageAndText() throws Exception {
		ModulesActivity home = home();
		app.tapTile(home, 111);
		ModuleNews news = (ModuleNews) app.next(home);
		assertEquals("Noticias", ((TextView) news.findViewById(R.id.newsTitle)).getText().toString());
		assertEquals("LogOut vuelve el lunes con un capítulo nuevo.", ((TextView) news.findViewById(R.id.newsDescription)).getText().toString());
		// The image is shown as a bitmap once it has loaded.
		assertTrue(((ImageView) news.findViewById(R.id.newsImage)).getDrawable() instanceof BitmapDrawable);

		// A configuration without its entry opens nothing.
		app.editCatalogue("modulos/111.json", "{\n  \"tittle\": \"LogOut vuelve el lunes con un capítulo nuevo.\"\n }", "");
		// The entry is removed from the catalogue, so the next tap fetches a configuration with
		// nothing to show.
		assertSecondTapOpensNothing(home, 111);
	}

	// The configuration: fetched, cached, read from the cache
	//============================================================================================

	@Test
	public void configurationIsCachedAndReadFromTheCacheWhenTheBackOfficeDoesNotAnswer() throws Exception {
		// The catalogue is changed before login, so the home screen is built from the edited
		// entry.
		app.editCatalogue("json_eventos2.json", "\"Position\": 3,\n   \"Internet\": \"0\",\n   \"Image\": 2025,\n   \"Type\": 1",
				"\"Position\": 3,\n   \"Internet\": \"0\",\n   \"Image\": 2025,\n   \"Type\": 3");
		ModulesActivity home = home();
		// The menu handler opens the wiki module directly, passing the module's name in the
		// intent.
		home.onWiki(null);
		ModuleWiki wiki = (ModuleWiki) app.next(home);
		assertEquals("Wiki", wiki.getIntent().getStringExtra("moduleName"));
		// The fetched configuration is written to the module's cache file, which the offline case
		// below reads.
		assertTrue(ApplicationUtils.readFile(ApplicationUtils.getModuloConfigPath() + "201/config.txt").contains("El plató"));

		// A type with no screen only says so.
		home.onMensajes(null);
		// No screen starts for this module type; only a toast is shown.
		assertEquals("Esta sección no está disponible", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With the servers stopped, the wiki can be built only from the cached configuration.
		StandIns.stop();
		home.onWiki(null);
		wiki = (ModuleWiki) app.next(home);
		// The cached configuration still gives three entries.
		assertEquals(3, ((ListView) wiki.findViewById(R.id.contactosList)).getAdapter().getCount());

		// Never fetched, nothing cached: the user is told.
		app.tapTile(home, 110);
		// This tile was never fetched in this test and has no cache, so the failed request ends in
		// this toast.
		AppHarness.waitFor("the message", () -> "No se pudo contactar con el servidor".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// Helpers
	//============================================================================================

	/** Ana logs in and reaches the home screen (the harness marks the tutorial seen). */
	private ModulesActivity home() {
		// Logs in with the harness and returns the home screen reached after login.
		return app.home("ana@mail.example", "ana123");
	}

	/** Stores events as the event screens do when they are shown. */
	private static void save(int... ids) {
		// Stores each event in the SDK's store as an event screen would when it shows it, so the
		// list screens find them.
		for (int id : ids) InterAppTionSDK.getInstance(null).writeEventToSQL(InterAppTionSDK.getEventById(id));
	}

	/** The event of a row of a list of saved events (under its campaign's header). */
	private static View event(ListView list, int position) {
		// Child 0 of a row is the campaign header area; child 1 is the event's own view.
		return ((android.view.ViewGroup) AppHarness.row(list, position)).getChildAt(1);
	}

	/**
	 * Collects the texts of every row of the list, in row order.
	 */
	private static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(AppHarness.texts(AppHarness.row(list, i)));
		return texts;
	}

	/**
	 * Returns the row's first n texts and throws if the row has fewer.
	 */
	private static List<String> head(View row, int n) {
		return AppHarness.texts(row).subList(0, n);
	}

	/**
	 * The app's web client must claim the link by returning true; idling then runs what it queued
	 * on the main looper.
	 */
	private static void click(WebView page, String url) {
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		AppHarness.idle();
	}

	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs the work the button posted, such as the delete, before the test checks it.
		AppHarness.idle();
	}

	/**
	 * Reads the dialog's standard message view.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Polls until the latest dialog is of the given type and showing, since these dialogs appear
	 * after background work.
	 */
	private static Dialog waitForDialog(Class<? extends Dialog> type) {
		AppHarness.waitFor("a " + type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** A picture cut by the round mask: a square bitmap, clear in its corner, opaque in its middle. */
	private static boolean isMasked(ImageView view) {
		// Until a bitmap is set, the picture counts as not masked.
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		android.graphics.Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Only a mutable bitmap with equal sides passes; pixel values are not checked.
		return bitmap.isMutable() && bitmap.getWidth() == bitmap.getHeight();
	}
}
